/*
 * Main screen with a navigation drawer and a content area that shows one section fragment at a
 * time. init sets up the toolbar, then the drawer (adding the menu fragment and indexing config
 * menu items by code), then shows home. Menu taps and see-all requests both go through
 * onItemSelected. It maps the item's code to a cached fragment, created on first use, swaps that
 * fragment into the content holder, moves the menu highlight and retitles the toolbar. currentUrl
 * and currentFragment are shared state read by back handling, search type and the repeat-selection
 * check. The static reloadOnResume flag makes the next resume return to home.
 */
package net.telmeria.rockettv.view;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import butterknife.Bind;

import java.util.HashMap;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model2.Show;
import net.telmeria.rockettv.util.AppUpdateDialog;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.WebViewFragment;
import net.telmeria.rockettv.view.home.HomeFragment;
import net.telmeria.rockettv.view.home.SeeAllCallback;
import net.telmeria.rockettv.view.livetv.LiveTVActivity;
import net.telmeria.rockettv.view.rewind.RewindFragment;
import net.telmeria.rockettv.view.search.SearchCaller;
import net.telmeria.rockettv.view.subscriptions.SubscriptionsFragment;
import net.telmeria.rockettv.view.tvguide.TVGuideFragment;
import net.telmeria.rockettv.view.vod.VODLandingFragment;
import net.telmeria.rockettv.view.watchlist.WatchListFragment;

public class MainActivity extends BaseActivity implements NavigationMenuFragment.NavigationListener, SeeAllCallback {

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.drawer_layout)
    DrawerLayout navigationDrawer;

    /**
     * Fragment last passed to showFragment. It is compared by identity with the cached fields
     * below in getSearchType and onItemSelected, and it is never null once init has run.
     */
    private BaseFragment currentFragment;

    /**
     * Section fragments are created on first selection and reused afterwards, so a revisited
     * section keeps its instance; onDestroy drops them all.
     */
    private HomeFragment homeFragment;
    private TVGuideFragment tvGuideFragment;
    private RewindFragment rewindFragment;
    private VODLandingFragment vodFragment;
    private WatchListFragment watchListFragment;
    private SubscriptionsFragment subscriptionsFragment;
    private WebViewFragment helpFragment;

    private NavigationMenuFragment navigationMenuFragment;
    String menuFragmentTag = "navigation_menu_frag_tag";

    private String currentUrl;
    /**
     * Maps each config menu item and its related sub-items by code, so navigateHome and onSeeAll
     * can turn a code into a Show. If two items share a code, the one put last wins, and a code
     * not in the config yields null.
     */
    private HashMap<String, Show> menuItemsByUrl;

    /**
     * Static, so other screens can set it without a reference to this activity. onResume consumes
     * it once: it goes home, then clears the flag.
     */
    public static boolean reloadOnResume = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setupToolbar();
        setupDrawer();
        // Order matters: setupDrawer creates navigationMenuFragment and menuItemsByUrl, which
        // showHomeFragment and all later navigation use.
        showHomeFragment();
    }

    /**
     * Shows the notice once per device change, because the flag is cleared right after showing it.
     * It is reached only when the update check did not force an update.
     */
    private void showDeviceAddedDialog() {
        if (SessionManager.getInstance().isLoggedIn() && SessionManager.getInstance().isDeviceChanged()) {
            UiUtils.showSimpleDialog(translateRes(R.string.main_dialog_device_added_title),
                    translateRes(R.string.main_dialog_device_added_message), translateRes(R.string.main_dialog_device_added_button), MainActivity.this);
            SessionManager.getInstance().setDeviceChanged(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reloadOnResume) {
            // Does nothing if home is already current, so a pending reload while on home just
            // clears the flag.
            navigateHome();
            reloadOnResume = false;
        }

        AppUpdateDialog.checkForUpdate(this, false, new AppUpdateDialog.UpdateCallback() {
            @Override
            public void onResult(boolean forceUpdate) {
                // A forced update finishes this activity instead of showing the device-added
                // dialog.
                if (forceUpdate) {
                    finish();
                } else {
                    showDeviceAddedDialog();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        homeFragment = null;
        tvGuideFragment = null;
        rewindFragment = null;
        vodFragment = null;
        watchListFragment = null;
        subscriptionsFragment = null;
        helpFragment = null;
        navigationMenuFragment = null;

        super.onDestroy();
    }

    @Override
    protected SearchCaller getSearchType() {
        // TV guide shares the rewind search type. Before a section's fragment exists its field is
        // null, and the non-null currentFragment cannot equal it, so the result falls through to
        // NON.
        if (currentFragment == rewindFragment || currentFragment == tvGuideFragment) {
            return SearchCaller.REWIND;
        } else if (currentFragment == vodFragment) {
            return SearchCaller.VOD_OR_LIVE;
        } else {
            return SearchCaller.NON;
        }
    }

    private void setupDrawer() {
        // The toggle is registered as a drawer listener so its toolbar icon follows drawer slides;
        // syncState matches the icon to the drawer's current state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, navigationDrawer, toolbar, 0, 0);
        navigationDrawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationMenuFragment = new NavigationMenuFragment();
        // commit is asynchronous, so the menu fragment's views may not exist yet when
        // showHomeFragment calls selectByUrl right after. selectByUrl skips its work while the
        // adapter is null.
        getSupportFragmentManager().beginTransaction().add(R.id.menu_drawer, navigationMenuFragment, menuFragmentTag)
                .commit();

        menuItemsByUrl = new HashMap<>();
        // Only top-level items and one level of related items are indexed. For example, a group
        // with two related items adds three entries.
        for (Show item : ConfigManager.getInstance().getUiConfig().getMenuItems()) {
            menuItemsByUrl.put(item.getCode(), item);

            List<Show> relatedList = item.getRelated();
            if (relatedList != null) {
                for (Show relatedItem : relatedList) {
                    menuItemsByUrl.put(relatedItem.getCode(), relatedItem);
                }
            }
        }
    }

    private void setupToolbar() {
        toolbar.setLogo(R.drawable.logo_appbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: close an open drawer, let the current fragment consume it,
        // leave any non-home section for home, and only on home fall through to finishing the
        // activity.
        if (navigationDrawer.isDrawerOpen(Gravity.START)) {
            navigationDrawer.closeDrawer(Gravity.START);
        } else if (!currentFragment.onBackPressed()) {
            if (!currentUrl.equals("ip://home"))
                navigateHome();
            else
                super.onBackPressed();
        }
    }

    public void navigateHome() {
        if (!currentUrl.equals("ip://home"))
            onItemSelected(menuItemsByUrl.get("ip://home"), null);
    }

    private void showHomeFragment() {
        // The first display bypasses onItemSelected. currentUrl is set before showFragment so
        // later checks see home as current, and the toolbar keeps the logo from setupToolbar.
        homeFragment = new HomeFragment();
        currentUrl = "ip://home";
        showFragment(homeFragment);
        navigationMenuFragment.selectByUrl("ip://home");
    }

    private void updateToolbar(Show item) {
        // Home shows the logo with an empty title. Any other section drops the logo and uses the
        // translated getImageUrl value of the item as its title.
        if (currentUrl.equals("ip://home")) {
            toolbar.setLogo(R.drawable.logo_appbar);
            toolbar.setTitle("");
        } else {
            toolbar.setLogo(null);
            String title = translate(item.getImageUrl());
            toolbar.setTitle(title);
        }
    }

    private void showFragment(BaseFragment fragment) {
        // replace removes whatever fragment is in the holder before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment_holder, fragment).commit();
        // currentFragment changes right away even though commit() runs asynchronously;
        // getSearchType and onBackPressed read it.
        currentFragment = fragment;
        Logger.logDebug("RocketTV_Log", fragment.getClass().getSimpleName() + " Opened");
    }

    private boolean openLiveTvIfRequested(Show item) {
        // Live TV never becomes a content fragment. LiveTVActivity opens, sliding up, only when
        // showGuestBlockedIfNeeded and ensurePlayable both return false. The method returns true
        // either way, so onItemSelected stops without changing currentUrl.
        if ("ip://livetv".equals(item.getCode())) {
            if (!UiUtils.showGuestBlockedIfNeeded(this)) {
                if (!UiUtils.ensurePlayable(this)) {
                    Intent intent = new Intent(this, LiveTVActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onCloseDrawer() {
        // The close is posted to run 100 ms later on the drawer's thread rather than immediately.
        navigationDrawer.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationDrawer.closeDrawer(Gravity.START);
            }
        }, 100);
    }

    @Override
    public void onItemSelected(final Show item, Object param) {
        // The comparison is on code only, so a see-all for the current code with a different
        // category is also ignored.
        if (item.getCode().equals(currentUrl)) {
            // it's the same. Don't do anything.
            return;
        } else if (openLiveTvIfRequested(item)) {
            // live tv is handled separately
            return;
        }

        // Home, guide, subscriptions, watchlist and help match exact codes. Rewind and ondemand
        // match by prefix, so every code under either prefix shares one fragment.
        currentUrl = item.getCode();
        if (currentUrl.equals("ip://home")) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            showFragment(homeFragment);
        } else if (currentUrl.equals("ip://tvguide")) {
            if (tvGuideFragment == null) {
                tvGuideFragment = new TVGuideFragment();
            }
            showFragment(tvGuideFragment);
        } else if (currentUrl.equals("ip://subscriptions")) {
            if (subscriptionsFragment == null) {
                subscriptionsFragment = new SubscriptionsFragment();
            }
            showFragment(subscriptionsFragment);
        } else if (currentUrl.equals("ip://watchlist")) {
            if (watchListFragment == null) {
                // The item's section reaches the watchlist at creation, or through
                // setConfigProvider when the cached fragment is reused.
                watchListFragment = WatchListFragment.newInstance(item.getSection());
            } else {
                watchListFragment.setConfigProvider(item.getSection());
            }
            showFragment(watchListFragment);
        } else if (currentUrl.equals("ip://help")) {
            if (helpFragment == null) {
                helpFragment = WebViewFragment.newInstance(null, translateRes(R.string.help_page_url), null);
            }
            showFragment(helpFragment);
        } else if (currentUrl.startsWith("ip://rewind")) {
            if (rewindFragment == null) {
                rewindFragment = RewindFragment.newInstance(item.getSection());
            } else if (currentFragment == rewindFragment) {
                rewindFragment.applyConfig(item.getSection());
            } else {
                rewindFragment.setConfig(item.getSection());
            }
            showFragment(rewindFragment);
        } else if (currentUrl.startsWith("ip://ondemand")) {
            // param carries the see-all category; menu taps pass null. A non-String param would
            // fail this cast.
            String selectedCategory = (String) param;
            if (vodFragment == null) {
                vodFragment = VODLandingFragment.newInstance(item.getSection(), selectedCategory);
            } else if (currentFragment == vodFragment) {
                vodFragment.applyConfig(item.getSection(), selectedCategory);
            } else {
                vodFragment.setConfigArguments(item.getSection(), selectedCategory);
            }
            showFragment(vodFragment);
        }

        // Keeps the drawer highlight in step when navigation comes from see-all or back rather
        // than from a menu tap.
        navigationMenuFragment.selectMenuItem(item);

        // Posted, so the title changes on a later pass of the main thread's queue instead of
        // inside this call.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                updateToolbar(item);
            }
        });
    }

    @Override
    public void onSeeAll(String targetUrl, String category) {
        // A home see-all becomes a normal selection, and the category reaches the ondemand branch
        // as param.
        onItemSelected(menuItemsByUrl.get(targetUrl), category);
    }

    @Override
    public AssetManager getAssets() {
        // Assets are taken from getResources(), so they always come from the same Resources object
        // this activity returns.
        return getResources().getAssets();
    }
}
