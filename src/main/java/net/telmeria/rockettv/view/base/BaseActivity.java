/*
 * Gives the app's screens a shared activity lifecycle. A fixed onCreate applies the saved locale,
 * picks the orientation, inflates the subclass layout and binds views, then hands off to the
 * subclass through init. While the activity is started it listens for local global-event
 * broadcasts and passes each one to GlobalEvents.handleEvent with itself as the target. It also
 * builds the optional search action view and tags outgoing search and voice-search intents with
 * the caller's SearchCaller. It clears the search field whenever the activity stops or the field
 * loses focus.
 */
package net.telmeria.rockettv.view.base;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.SplashActivity;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.search.SearchCaller;
import net.telmeria.rockettv.view.search.SearchResultsActivity;

public abstract class BaseActivity extends AppCompatActivity implements View.OnFocusChangeListener {

    private SearchView searchView;
    private MenuItem searchMenuItem;
    protected Localization localizer;
    private BroadcastReceiver globalEventReceiver;
    private IntentFilter globalEventFilter;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Logger.logDebug("RocketTV_Log", getClass().getSimpleName() + " Opened");
        // Runs before the locale is applied and before super.onCreate, so whatever a subclass
        // prepares here is in place for both.
        onBeforeCreate();

        // Apply locale to Context as early as possible
        if(!(this instanceof SplashActivity))
            Localization.getInstance().applyLocale();

        // Follow the locale's layout direction
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);

        super.onCreate(savedInstanceState);

        localizer = Localization.getInstance();

        // Set orientation
        if (getScreenOrientation() == -1) {
            // A value of -1, the default from getScreenOrientation, means the subclass has no
            // fixed choice: tablets get landscape and all other devices get portrait.
            if (UiUtils.isTablet) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(getScreenOrientation());
        }

        // Inflate View
        setContentView(getLayoutResId());
        // Binding comes after setContentView and before init, so @Bind fields are already filled
        // when the subclass's init runs.
        ButterKnife.bind(this);

        init(savedInstanceState);

        // The receiver is only created here; onStart registers it and onStop unregisters it, so
        // global events reach this activity only while it is started.
        globalEventFilter = new IntentFilter("INTENT_ACTION_GLOBAL_EVENT");
        globalEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GlobalEvents.handleEvent(intent, BaseActivity.this);
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(globalEventReceiver, globalEventFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Kill the process when the screen state is not ready
        if(!UiUtils.screenReady) {
            finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        } else {
            // On a normal resume the locale is applied again, except on SplashActivity.
            if(!(this instanceof SplashActivity))
                Localization.getInstance().applyLocale();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        clearSearch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(globalEventReceiver);
    }

    @Override
    protected void onDestroy() {
        // Views are unbound and references dropped before super.onDestroy; the receiver was
        // already unregistered in onStop.
        ButterKnife.unbind(this);
        localizer = null;
        searchView = null;
        searchMenuItem = null;
        globalEventReceiver = null;
        globalEventFilter = null;
        super.onDestroy();
    }

    protected abstract int getLayoutResId();

    protected int getScreenOrientation() {
        return -1;
    }

    /**
     * Returning false skips the search menu; searchView and searchMenuItem then stay null and
     * clearSearch does nothing.
     */
    protected boolean hasSearchMenu() {
        return true;
    }

    protected abstract void init(Bundle savedInstanceState);

    public void onBeforeCreate() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Change locale if language changed
        if (localizer != null && localizer.getLanguage() != null) {
            // Reapplies only when the new primary language differs from the chosen language's
            // code. API 24 and later read the first entry of getLocales, and older versions read
            // the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!newConfig.getLocales().get(0).getLanguage().equals(localizer.getLanguage().getCode())) {
                    Localization.getInstance().applyLocale();
                }
            } else {
                if (newConfig.locale != null && (!newConfig.locale.getLanguage().equals(localizer.getLanguage().getCode()))) {
                    Localization.getInstance().applyLocale();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (hasSearchMenu()) {
            getMenuInflater().inflate(R.menu.menu_search, menu);

            searchMenuItem = menu.findItem(R.id.menu_item_search);
            searchMenuItem.setTitle(translateRes(R.string.common_action_search));
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Search submissions go to SearchResultsActivity, and registering this activity as the
            // focus listener lets onFocusChange collapse the field when it loses focus.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(SearchResultsActivity.getComponentName(this)));
            searchView.setOnQueryTextFocusChangeListener(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The Up button finishes with the shared-element return transition rather than
            // navigating to a parent.
            case android.R.id.home:
                supportFinishAfterTransition();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    protected String translate(String key) {
        return localizer.translate(key);
    }

    protected String translateRes(int key) {
        return localizer.getString(key);
    }

    protected String translateFormat(int key, Object... args) {
        // The translated resource serves as the format template; for example, a template with one
        // %s and the argument "News" yields the template with News in place of %s.
        return String.format(translateRes(key), args);
    }

    @Override
    public void startActivity(Intent intent) {

        // A search intent carries the caller type as an extra, while a voice-recognition intent
        // instead leaves it in the static SearchResultsActivity.pendingCaller field.
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            intent.putExtra("SEARCH_CALLER_CLASS_NAME", getSearchType());
        } else if ("android.speech.action.RECOGNIZE_SPEECH".equals(intent.getAction())) {
            SearchResultsActivity.pendingCaller = getSearchType();
        }

        super.startActivity(intent);
    }

    protected SearchCaller getSearchType() {
        return SearchCaller.NON;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            clearSearch();
        }
    }

    private void clearSearch() {
        if (searchMenuItem != null) {
            searchMenuItem.collapseActionView();
        }
        if (searchView != null) {
            // Passing false empties the query without submitting a search.
            searchView.setQuery("", false);
        }
    }
}
