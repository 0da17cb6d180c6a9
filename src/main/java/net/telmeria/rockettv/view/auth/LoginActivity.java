/*
 * Runs the login screen: it takes the tenant list from ConfigManager or loads it, lets the user
 * pick a tenant and enter an ID and PIN, then signs in, continues as guest or opens PIN recovery.
 * When the chosen tenant differs from the active one, it first loads that tenant's app config and
 * stores the requested action in pendingAction, which onSuccess resumes when LOAD_APP_CONFIG
 * returns. Sign-in continues through AUTH, ADD_DEVICE and user data loading, whose completion
 * arrives as a local broadcast that opens home. The ID, PIN and tenant title are saved in the
 * "USER_CREDENTIALS_STORE" preferences and restored on the next start.
 */
package net.telmeria.rockettv.view.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.RocketTVApplication;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model2.Promo;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.SyncScheduler;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;

public class LoginActivity extends BaseActivity implements ResponseListener {

    @Bind(R.id.input_account_id)
    EditText accountIDET;
    @Bind(R.id.input_account_password)
    EditText accountPinET;
    @Bind(R.id.select_operator_spinner)
    Spinner selectTenantSP;
    @Bind(R.id.login_prod_tenants_holder)
    LinearLayout productionTenantsHolder;
    @Bind(R.id.login_vk_button)
    ImageView vkTenantButton;
    @Bind(R.id.login_telmeria_button)
    ImageView telmeriaTenantButton;
    @Bind(R.id.validation_error_textview)
    TextView validationMessageTV;
    @Bind(R.id.login_button)
    TextView loginButton;
    @Bind(R.id.forget_pin_label)
    TextView forgotPinButton;
    @Bind(R.id.guest_login_label)
    TextView loginAsGuestButton;
    @Bind(R.id.login_select_operator)
    TextView selectOperatorTV;

    /**
     * Built once in setupTenantSpinner; it reads the tenants field directly rather than keeping
     * its own copy.
     */
    private TenantAdapter tenantAdapter;
    /**
     * Kept in step with the spinner: every lookup uses selectTenantSP.getSelectedItemPosition() as
     * an index into this list.
     */
    private List<Promo> tenants;
    private ProgressDialog progressDialog;
    /**
     * Assigned in init before setupTenantSpinner, because restoreTenantSelection reads the saved
     * tenant title from it.
     */
    private SharedPreferences credentialsPrefs;
    /**
     * Refers to a different ProgressBar in production and in other builds; handleTenantsLoaded
     * hides it and onFailure for LOAD_TENANTS_LIST shows it.
     */
    private ProgressBar loadingIndicator;
    /**
     * True only when opened through createLogoutIntent; it changes what the back button does.
     */
    private boolean isLogoutScreen;
    // Action resumed once the tenant config is loaded: 0 login, 1 guest, 2 forgot PIN, -1 none
    private int pendingAction = -1;

    /**
     * Marks the screen with the "SCREEN_OPENED_LOGOUT" extra, which init copies into
     * isLogoutScreen.
     */
    public static Intent createLogoutIntent(Activity from) {
        Intent intent = new Intent(from, LoginActivity.class);
        intent.putExtra("SCREEN_OPENED_LOGOUT", true);
        return intent;
    }

    /**
     * Writes empty strings instead of removing the keys; init reads both keys with an empty
     * default, so either way the fields start empty. The saved tenant title is left untouched.
     */
    public static void clearSavedCredentials() {
        SessionManager.getInstance().clearUserProfile();
        SharedPreferences sp = RocketTVApplication.getAppContext().getSharedPreferences("USER_CREDENTIALS_STORE", MODE_PRIVATE);
        SharedPreferences.Editor credentialsPrefsEditor = sp.edit();
        credentialsPrefsEditor.putString("USER_CREDENTIALS_ID", "");
        credentialsPrefsEditor.putString("USER_CREDENTIALS_PIN", "");
        credentialsPrefsEditor.apply();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    /**
     * The order matters: the tenant list and credentialsPrefs must be set before
     * setupTenantSpinner, whose selection step reads both, and the field hints must be set before
     * the validation message is built from them.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // Production builds hide all three tenant controls and use the tenants_loading_login
        // indicator; other builds show only the spinner and use tenants_loading_spinner.
        if (AppUtils.isProductionBuild()) {
            loadingIndicator = (ProgressBar) findViewById(R.id.tenants_loading_login);
            selectTenantSP.setVisibility(View.GONE);
            productionTenantsHolder.setVisibility(View.GONE);
            selectOperatorTV.setVisibility(View.GONE);
        } else {
            loadingIndicator = (ProgressBar) findViewById(R.id.tenants_loading_spinner);
            productionTenantsHolder.setVisibility(View.GONE);
            selectOperatorTV.setVisibility(View.GONE);
            selectTenantSP.setVisibility(View.VISIBLE);
        }

        // Background syncing stays stopped on this screen; loadUserData starts it again once a
        // user or guest session begins.
        SyncScheduler.getInstance().stop();
        tenants = ConfigManager.getInstance().getTenantsList();
        accountIDET.setHint(translateRes(R.string.login_account_id));
        accountPinET.setHint(translateRes(R.string.login_account_pin));
        // For Localization.Language.AR the PIN text is right-aligned; for any other language it is
        // left-aligned.
        if (localizer.getLanguage() == Localization.Language.AR) {
            accountPinET.setGravity(Gravity.RIGHT);
        } else {
            accountPinET.setGravity(Gravity.LEFT);
        }
        loginButton.setText(translateRes(R.string.login_button));
        forgotPinButton.setText(translateRes(R.string.login_forgot_pin_button));
        loginAsGuestButton.setText(translateRes(R.string.login_guest_button));
        selectOperatorTV.setText(translateRes(R.string.login_select_operator));

        // With no cached tenants, an empty list is installed so the adapter and size checks have
        // something to read, the action buttons are disabled, and loadTenants requests the list;
        // it arrives in onSuccess as LOAD_TENANTS_LIST.
        if (AppUtils.isCollectionEmpty(tenants)) {
            tenants = new ArrayList<>();
            setButtonsEnabled(false);
            loadTenants();

        }

        validationMessageTV.setText(translateFormat(R.string.login_validation_message, accountIDET.getHint(), accountPinET.getHint()));
        credentialsPrefs = getSharedPreferences("USER_CREDENTIALS_STORE", MODE_PRIVATE);

        // The profile's token fills the ID field and its device id fills the PIN field; the saved
        // preferences are used only when that profile value is empty.
        Account account = SessionManager.getInstance().getUserProfile();
        if (!TextUtils.isEmpty(account.getToken())) {
            accountIDET.setText(account.getToken());
        } else {
            accountIDET.setText(credentialsPrefs.getString("USER_CREDENTIALS_ID", ""));
        }

        if (!TextUtils.isEmpty(account.getDeviceId())) {
            accountPinET.setText(account.getDeviceId());
        } else {
            accountPinET.setText(credentialsPrefs.getString("USER_CREDENTIALS_PIN", ""));
        }

        setupTenantSpinner();

        // Created once and reused; later steps switch its message between the signing-in and
        // loading-data texts.
        progressDialog = new ProgressDialog(this, R.style.AlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(translateRes(R.string.login_dialog_signing_in));

        isLogoutScreen = getIntent().getBooleanExtra("SCREEN_OPENED_LOGOUT", false);
    }

    /**
     * Toggles the three action buttons and productionTenantsHolder together, so no action can
     * start while init waits for the tenant list.
     */
    private void setButtonsEnabled(boolean enabled) {
        UiUtils.setViewEnabled(loginButton, enabled);
        UiUtils.setViewEnabled(loginAsGuestButton, enabled);
        UiUtils.setViewEnabled(forgotPinButton, enabled);
        UiUtils.setViewGroupEnabled(productionTenantsHolder, enabled, false);
    }

    @Override
    protected void onStop() {
        // The channels receiver is registered only by loadUserData(true); removing it here stops a
        // completion broadcast from reaching a stopped screen.
        unregisterChannelsReceiver();
        super.onStop();
    }

    private void setupTenantSpinner() {
        tenantAdapter = new TenantAdapter();
        selectTenantSP.setAdapter(tenantAdapter);
        // Touching the spinner hides the soft keyboard opened for the PIN field; returning false
        // lets the spinner still handle the touch and open its list.
        selectTenantSP.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(accountPinET.getWindowToken(), 0);
                return false;
            }
        });
        // Runs now with the cached list and again from handleTenantsLoaded once a fetched list
        // arrives.
        restoreTenantSelection();
    }

    @Override
    public void onBackPressed() {
        // On the logout screen back does not leave; it shows a dialog, and dismissing that dialog
        // opens home.
        if (isLogoutScreen) {
            UiUtils.showSimpleDialog(null, translateRes(R.string.login_back_button_dialog_message_continue_guest),
                    translateRes(R.string.login_back_button_dialog_dismiss), this, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            openHome();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.login_button)
    public void onLoginButtonPressed() {
        if (validateInputs()) {
            // A tenant whose getMessage() contains the literal "yyyyyyy" is refused with a dialog
            // and no request is sent.
            if (tenants.get(selectTenantSP.getSelectedItemPosition()).getMessage().contains("yyyyyyy")) {
                UiUtils.showSimpleDialog(null, "This Tenant is not supported yet, please select another tenant", "Dismiss", this);
            } else {
                // When a switch is needed, the config loads first and login runs later from
                // onSuccess as pending action 0; otherwise login starts now and the config reload
                // gets no listener, so only the login reports back.
                if (isTenantSwitchNeeded()) {
                    loadTenantConfig(0);
                } else {
                    SessionManager.getInstance().login(accountIDET.getText().toString(), accountPinET.getText().toString(), this);
                    loadTenantConfig(-1);
                }
            }
        }
    }

    @OnClick(R.id.guest_login_label)
    public void onGuestLoginButtonPressed() {
        // Ends any current session before continuing as guest.
        SessionManager.getInstance().logout();

        if (isTenantSwitchNeeded()) {
            loadTenantConfig(1);
        } else {
            // Without a switch, data loading starts without the dialog or channels receiver, and
            // home opens at once without waiting for any result.
            loadUserData(false);
            loadTenantConfig(-1);
            openHome();
        }
    }

    @OnClick(R.id.forget_pin_label)
    public void onForgotPinButtonPressed() {
        if (isTenantSwitchNeeded()) {
            // Pending action 2 opens ForgotPinActivity only after the new tenant's config has
            // loaded.
            loadTenantConfig(2);
        } else {
            progressDialog.dismiss();
            startActivity(new Intent(this, ForgotPinActivity.class));
        }
    }

    @OnClick(R.id.login_vk_button)
    public void onVKButtonClicked() {
        // Selects the first tenant titled "464" and refreshes the button states; if no tenant has
        // that title, nothing changes.
        for (int i = 0; i < tenants.size(); i++) {
            Promo tenant = tenants.get(i);
            if (tenant.getTitle().equals("464")) {
                selectTenantSP.setSelection(i);
                updateTenantUi();
                break;
            }
        }
    }

    @OnClick(R.id.login_telmeria_button)
    public void onTelmeriaButtonClicked() {
        // Works like onVKButtonClicked, for the tenant titled "461".
        for (int i = 0; i < tenants.size(); i++) {
            Promo tenant = tenants.get(i);
            if (tenant.getTitle().equals("461")) {
                selectTenantSP.setSelection(i);
                updateTenantUi();
                break;
            }
        }
    }

    private boolean validateInputs() {
        boolean valid = true;

        // The PIN is checked before the ID, so when both are empty the ID field ends up focused;
        // each empty field shakes and the shared message fades in.
        if (accountPinET.getText().toString().isEmpty()) {
            accountPinET.requestFocus();
            accountPinET.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            valid = false;
        }

        if (accountIDET.getText().toString().isEmpty()) {
            accountIDET.requestFocus();
            accountIDET.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            valid = false;
        }

        if (!valid) {
            validationMessageTV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            validationMessageTV.setVisibility(View.VISIBLE);
        }

        return valid;
    }

    /**
     * Indexes tenants by spinner position, so the list must be non-empty; init disables the
     * callers while it waits for an empty list to load. A null active tenant always counts as a
     * switch.
     */
    private boolean isTenantSwitchNeeded() {
        Promo currentTenant = ConfigManager.getInstance().getSelectedTenant();
        Promo selectedTenant = tenants.get(selectTenantSP.getSelectedItemPosition());
        return currentTenant == null || !currentTenant.getTitle().equals(selectedTenant.getTitle());
    }

    /**
     * For -1 the config is requested with a null listener instead of this activity; any other
     * value is kept in the field so onSuccess can resume it.
     */
    private void loadTenantConfig(int pendingAction) {
        this.pendingAction = pendingAction;
        Promo selectedTenant = tenants.get(selectTenantSP.getSelectedItemPosition());
        ResponseListener listener;
        if (pendingAction == -1) {
            listener = null;
        } else {
            listener = this;
        }
        ConfigManager.getInstance().loadAppConfig(selectedTenant, listener);
    }

    private void loadTenants() {
        ConfigManager.getInstance().loadTenants(this);
    }

    /**
     * With showLoading, the dialog switches to the loading-data text unless it is already showing,
     * and the channels receiver is registered so completion arrives by broadcast; without it, only
     * syncing starts.
     */
    private void loadUserData(boolean showLoading) {
        if (showLoading) {
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage(translateRes(R.string.login_dialog_loading_data));
                progressDialog.show();
            }

            registerChannelsReceiver();
        }

        SyncScheduler.getInstance().start();
    }

    private void registerChannelsReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(channelsReceiver,
                new IntentFilter("INTENT_ACTION_LOAD_USER_CHANNELS_COMPLETED"));
    }

    private void unregisterChannelsReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(channelsReceiver);
    }

    private void openHome() {
        UiUtils.navigateToMain(this);
    }

    /**
     * Shows progress UI for the request type: the tenant loading indicator, the sign-in dialog
     * with the validation message hidden, or the loading-data dialog if none is showing yet. Other
     * types do nothing.
     */
    @Override
    public void onFailure(ApiEndpoint type) {
        switch (type) {
            case LOAD_TENANTS_LIST:
                loadingIndicator.setVisibility(View.VISIBLE);
                break;
            case AUTH:
                validationMessageTV.setVisibility(View.INVISIBLE);
                progressDialog.show();
                break;
            case LOAD_APP_CONFIG:
                if (!progressDialog.isShowing()) {
                    progressDialog.setMessage(translateRes(R.string.login_dialog_loading_data));
                    progressDialog.show();
                }
                break;
        }
    }

    @Override
    public void onSuccess(ApiEndpoint type, Object response, ApiError error) {
        switch (type) {
            case LOAD_TENANTS_LIST:
                handleTenantsLoaded(response, error);
                break;
            case AUTH:
                handleAuthResult(error);
                break;
            case LOAD_APP_CONFIG:
                // A config error closes the dialog and shows the error; the pending action is not
                // resumed.
                if (error != null) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    UiUtils.showError(error, this);
                } else {
                    // Login reads the fields now, not when the button was pressed, so any edit
                    // made while the config loaded is what gets sent.
                    switch (pendingAction) {
                        case 0:
                            SessionManager.getInstance().login(accountIDET.getText().toString(),
                                    accountPinET.getText().toString(), this);
                            break;
                        case 1:
                            loadUserData(true);
                            break;
                        case 2:
                            progressDialog.dismiss();
                            startActivity(new Intent(this, ForgotPinActivity.class));
                            break;
                    }
                    // The title ConfigManager now reports as selected is saved so
                    // restoreTenantSelection can find it on the next start.
                    SharedPreferences.Editor credentialsPrefsEditor = credentialsPrefs.edit();
                    credentialsPrefsEditor.putString("USER_CREDENTIALS_SELECTED_TENANT",
                            ConfigManager.getInstance().getSelectedTenant().getTitle());
                    credentialsPrefsEditor.apply();
                }
                break;
            case ADD_DEVICE:
                handleAddDeviceResult(error);
                break;
        }
    }

    /**
     * On success it saves the profile's token as the ID, its device id as the PIN, and the active
     * tenant title. If isOptionEnabledForTenant() is true, the profile status code is shown and
     * the session is logged out instead of continuing. On error the dialog closes and the error is
     * shown.
     */
    private void handleAuthResult(ApiError error) {
        if (error == null) {
            SharedPreferences.Editor credentialsPrefsEditor = credentialsPrefs.edit();
            credentialsPrefsEditor.putString("USER_CREDENTIALS_ID",
                    SessionManager.getInstance().getUserProfile().getToken());
            credentialsPrefsEditor.putString("USER_CREDENTIALS_PIN",
                    SessionManager.getInstance().getUserProfile().getDeviceId());
            credentialsPrefsEditor.putString("USER_CREDENTIALS_SELECTED_TENANT",
                    ConfigManager.getInstance().getSelectedTenant().getTitle());
            credentialsPrefsEditor.apply();
            if (ConfigManager.getInstance().isOptionEnabledForTenant()) {
                UiUtils.showErrorCode(SessionManager.getInstance().getUserProfile().getStatus().getCode(), this, null);
                // Logout user
                SessionManager.getInstance().logout();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else {
                // addDevice is passed this listener. An ADD_DEVICE result then continues to
                // loadUserData(true).
                SessionManager.getInstance().addDevice(this);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            UiUtils.showError(error, this);
        }
    }

    /**
     * Success continues to loadUserData(true), which waits for the channels broadcast; failure
     * also logs out the session that AUTH opened.
     */
    private void handleAddDeviceResult(ApiError error) {
        if (error == null) {
            loadUserData(true);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            UiUtils.showError(error, this);
            SessionManager.getInstance().logout();
        }
    }

    /**
     * The indicator is hidden in both cases. On error, the screen closes after the dialog only
     * when the code equals "NETWORK_ERROR_CODE"; any other error leaves the user here with the
     * buttons still disabled.
     */
    private void handleTenantsLoaded(Object response, final ApiError error) {
        loadingIndicator.setVisibility(View.GONE);
        if (error == null) {
            // Unchecked cast: for LOAD_TENANTS_LIST the response is taken to be a List of Promo.
            tenants = (List<Promo>) response;
            setButtonsEnabled(true);
            // Buttons are re-enabled before the selection is restored, and restoreTenantSelection
            // then refreshes the tenant button states.
            tenantAdapter.notifyDataSetChanged();
            restoreTenantSelection();
        } else {
            UiUtils.showError(error, this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(error.getCode().equals("NETWORK_ERROR_CODE")) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Receives "INTENT_ACTION_LOAD_USER_CHANNELS_COMPLETED": it closes the dialog, then opens home
     * when the "INTENT_EXTRA_ERROR" extra is absent, or shows that error. Any exception is printed
     * and not rethrown.
     */
    private final BroadcastReceiver channelsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                ApiError error = (ApiError) intent.getSerializableExtra("INTENT_EXTRA_ERROR");
                if (error == null) {
                    openHome();
                } else {
                    UiUtils.showError(error, LoginActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Priority order is: the "461" tenant when isProductionBuild, then the currently active tenant,
     * then the last saved title, then the last entry with getDismissed() true. For example, with
     * saved "464" and no active tenant, the "464" index wins. If nothing matches, the spinner
     * keeps its position.
     */
    private void restoreTenantSelection() {
        int telmeriaTenantIndex = -1;
        int selectedTenantIndex = -1;
        int savedTenantIndex = -1;
        int defaultTenantIndex = -1;
        Promo selectedTenant = ConfigManager.getInstance().getSelectedTenant();
        String savedTenant = credentialsPrefs.getString("USER_CREDENTIALS_SELECTED_TENANT", "");

        // Every index keeps the last match, because later entries overwrite earlier ones; for
        // example, titles "461", "464", "464" with saved "464" give savedTenantIndex 2.
        for (int i = 0; i < tenants.size(); i++) {
            Promo tenant = tenants.get(i);
            // Checked only in production builds, so other builds go straight to the active tenant.
            if (AppUtils.isProductionBuild() && tenant.getTitle().equals("461")) {
                telmeriaTenantIndex = i;
            }

            if (selectedTenant != null && tenant.getTitle().equals(selectedTenant.getTitle())) {
                selectedTenantIndex = i;
            }

            if (tenant.getTitle().equals(savedTenant)) {
                savedTenantIndex = i;
            }

            if (tenant.getDismissed()) {
                defaultTenantIndex = i;
            }
        }
        if (telmeriaTenantIndex != -1) {
            selectTenantSP.setSelection(telmeriaTenantIndex);
        } else if (selectedTenantIndex != -1) {
            selectTenantSP.setSelection(selectedTenantIndex);
        } else if (savedTenantIndex != -1) {
            selectTenantSP.setSelection(savedTenantIndex);
        } else if (defaultTenantIndex != -1) {
            selectTenantSP.setSelection(defaultTenantIndex);
        }
        // Called even when no index matched, so the button states follow whatever the spinner
        // already shows.
        updateTenantUi();
    }

    private void updateTenantUi() {
        // Guarded because an empty spinner reports an invalid position of -1, which cannot index
        // the list.
        if (!AppUtils.isCollectionEmpty(tenants)) {
            Promo promo = tenants.get(selectTenantSP.getSelectedItemPosition());
            // In production, the image button matching the selected title is marked selected and
            // the login button is enabled: "461" selects telmeriaTenantButton and clears
            // vkTenantButton, and any title other than "461" or "464" clears both. The guest
            // button is shown in both builds.
            if (AppUtils.isProductionBuild()) {
                boolean isVk = promo.getTitle().equals("464");
                boolean isTelmeria = promo.getTitle().equals("461");
                loginAsGuestButton.setVisibility(View.VISIBLE);
                vkTenantButton.setSelected(isVk);
                telmeriaTenantButton.setSelected(isTelmeria);
                UiUtils.setViewEnabled(loginButton, true);
            } else {
                loginAsGuestButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ArrayAdapter holds the list it was constructed with; getCount and getTenant read the outer
     * tenants field instead, so the adapter follows when handleTenantsLoaded replaces that field.
     */
    private class TenantAdapter extends ArrayAdapter {
        public TenantAdapter() {
            super(LoginActivity.this, android.R.layout.simple_spinner_item, tenants);
        }

        public Object getItem(int position) {
            return getTenant(position);
        }

        /**
         * The closed spinner shows a new label each time, with white text set to the localized
         * getPrimaryImage() value of the tenant.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = (TextView) getLayoutInflater().inflate(
                    android.R.layout.simple_spinner_item, parent, false);
            Promo tenant = getTenant(position);
            label.setText(localizer.localize(tenant.getPrimaryImage()));
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_white));
            return label;
        }

        /**
         * The drop-down rows use the same label text, with the platform drop-down layout and its
         * default colors.
         */
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView label = (TextView) getLayoutInflater().inflate(
                    android.R.layout.simple_spinner_dropdown_item, parent, false);
            Promo tenant = getTenant(position);
            label.setText(localizer.localize(tenant.getPrimaryImage()));
            return label;
        }

        public int getCount() {
            return tenants.size();
        }

        public Promo getTenant(int position) {
            return tenants.get(position);
        }
    }
}
