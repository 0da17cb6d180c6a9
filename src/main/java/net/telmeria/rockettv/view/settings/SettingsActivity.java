/*
 * Builds the settings screen as sections for account info, account settings, app settings, support
 * and logout, filled from the session, configuration and localization singletons. init writes the
 * fixed translated labels once. onResume refreshes every value that depends on login state or on
 * choices made in the screens this one opens, so those changes appear on return. Row clicks start
 * those screens, run an update check, compose a support email or log out.
 */
package net.telmeria.rockettv.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.Locale;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model2.Promo;
import net.telmeria.rockettv.util.AppUpdateDialog;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.base.BaseActivity;

public class SettingsActivity extends BaseActivity {

    /**
     * These fields stay package-private so the binder in the same package can assign them. Every
     * setup method writes to them, so they must be bound before init or onResume runs.
     */
    @Bind(R.id.settings_header_account_info)
    TextView accountInfoHeaderTV;

    @Bind(R.id.settings_item_username)
    LinearLayout usernameItemView;
    @Bind(R.id.settings_username_title)
    TextView usernameTitleTV;
    @Bind(R.id.settings_username_value)
    TextView usernameValueTV;
    @Bind(R.id.settings_username_arrow)
    ImageView usernameArrowIV;

    @Bind(R.id.settings_tenant_title)
    TextView tenantTitleTV;
    @Bind(R.id.settings_tenant_value)
    TextView tenantValueTV;

    @Bind(R.id.settings_section_account_settings)
    LinearLayout accountSettingsSectionHolder;
    @Bind(R.id.settings_header_account_settings)
    TextView accountSettingsHeaderTV;
    @Bind(R.id.settings_subscriptions_title)
    TextView subscriptionsTitleTV;
    @Bind(R.id.settings_on_demand_title)
    TextView onDemandTitleTV;

    @Bind(R.id.settings_header_app_settings)
    TextView appSettingsHeaderTV;
    @Bind(R.id.settings_lang_title)
    TextView langTitleTV;
    @Bind(R.id.settings_lang_value)
    TextView langValueTV;
    @Bind(R.id.settings_item_parental_control)
    LinearLayout parentalControlItemView;
    @Bind(R.id.settings_parental_control_title)
    TextView parentalControlTitleTV;
    @Bind(R.id.settings_parental_control_value)
    TextView parentalControlValueTV;
    @Bind(R.id.settings_version_title)
    TextView versionTitleTV;
    @Bind(R.id.settings_version_value)
    TextView versionValueTV;

    @Bind(R.id.settings_header_support)
    TextView supportHeaderTV;

    @Bind(R.id.settings_email_title)
    TextView emailTitleTV;
    @Bind(R.id.settings_email_value)
    TextView emailValueTV;

    @Bind(R.id.settings_section_logout)
    LinearLayout logoutSectionView;
    @Bind(R.id.settings_logout_title)
    TextView logoutTitleTV;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(translateRes(R.string.settings_title));
        setupAccountInfoSection();
        setupAccountSettingsSection();
        setupAppSettingsSection();
        setupSupportSection();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SessionManager sessionManager = SessionManager.getInstance();

        // A logged-in user sees the profile's token as the value and cannot tap the row. Otherwise
        // the row shows a sign-in prompt and the arrow and becomes clickable, so onUserNameClicked
        // can open login. Both branches set all three properties, because the screen is resumed
        // repeatedly and the previous state would otherwise stay.
        if (sessionManager.isLoggedIn()) {
            usernameValueTV.setText(sessionManager.getUserProfile().getToken());
            usernameArrowIV.setVisibility(View.GONE);
            usernameItemView.setClickable(false);
        } else {
            usernameValueTV.setText(translateRes(R.string.settings_account_id_sign_in));
            usernameArrowIV.setVisibility(View.VISIBLE);
            usernameItemView.setClickable(true);
        }

        // With no selected tenant, the value view keeps whatever text it already had.
        Promo selectedTenant = ConfigManager.getInstance().getSelectedTenant();
        if (selectedTenant != null)
            tenantValueTV.setText(localizer.localize(selectedTenant.getPrimaryImage()));

        // The section is set up again here, so a login or logout made elsewhere is reflected when
        // the screen comes back.
        setupAccountSettingsSection();

        // Only EN gets the English label; any other language value shows the Arabic one.
        if (Localization.getInstance().getLanguage() == Localization.Language.EN)
            langValueTV.setText(translateRes(R.string.settings_app_settings_lang_en));
        else
            langValueTV.setText(translateRes(R.string.settings_app_settings_lang_ar));

        // The parental-control row is disabled only when isLoggedOut is true, the same test
        // setupAccountSettingsSection uses. The logout section below tests isLoggedIn instead.
        parentalControlValueTV.setText(sessionManager.getParentalControl().getRating().toString());
        UiUtils.setViewEnabled(parentalControlItemView, !sessionManager.isLoggedOut());

        // The logout title is written only when the section is shown, since it is hidden in the
        // other branch.
        if (sessionManager.isLoggedIn()) {
            logoutTitleTV.setText(translateRes(R.string.settings_logout));
            logoutSectionView.setVisibility(View.VISIBLE);
        } else
            logoutSectionView.setVisibility(View.GONE);
    }

    protected boolean shouldShowBackButton() {
        return false;
    }

    @OnClick(R.id.settings_item_username)
    public void onUserNameClicked() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @OnClick(R.id.settings_item_subscriptions)
    public void onSubscriptionsClicked() {
        startActivity(new Intent(this, SettingsSubscriptionsActivity.class));
    }


    @OnClick(R.id.settings_item_on_demand)
    public void onOnDemandClicked() {
        startActivity(new Intent(this, SettingsOnDemandActivity.class));
    }


    @OnClick(R.id.settings_item_lang)
    public void onLangClicked() {
        startActivity(new Intent(this, SettingsLanguageActivity.class));
    }

    @OnClick(R.id.settings_item_parental_control)
    public void onParentalControlClicked() {
        startActivity(new Intent(this, SettingsParentalControlsActivity.class));
    }

    @OnClick(R.id.settings_item_version)
    public void onVersionClicked() {
        AppUpdateDialog.checkForUpdate(this, true, null);
    }

    @OnClick(R.id.settings_item_email)
    public void onEmailClicked() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ConfigManager.getInstance().getTrialEmail()});
        intent.putExtra(Intent.EXTRA_SUBJECT, translateRes(R.string.settings_support_email_subject));
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, ""));
    }

    @OnClick(R.id.settings_item_logout)
    public void onLogoutClicked() {
        UiUtils.logoutAndOpenLogin(this);
        finish();
    }

    private void setupAppSettingsSection() {
        appSettingsHeaderTV.setText(translateRes(R.string.settings_app_settings));
        langTitleTV.setText(translateRes(R.string.settings_app_settings_lang));
        parentalControlTitleTV.setText(translateRes(R.string.settings_app_settings_parental_control));
        versionTitleTV.setText(translateRes(R.string.settings_app_settings_version));
        versionValueTV.setText(getVersionLabel());
    }

    private String getVersionLabel() {
        // Produces the label shown by the version row, for example "1.0.9 (100)". Locale.ENGLISH
        // keeps the number in ASCII digits whatever the device locale is.
        return String.format(Locale.ENGLISH, "%s (%d)", "1.0.9", Integer.valueOf(100));
    }

    private void setupSupportSection() {
        supportHeaderTV.setText(translateRes(R.string.settings_support_contact));
        emailTitleTV.setText(translateRes(R.string.settings_support_email));
        // The address is read once when the screen is built and is not refreshed in onResume.
        emailValueTV.setText(ConfigManager.getInstance().getTrialEmail());
    }

    private void setupAccountInfoSection() {
        accountInfoHeaderTV.setText(translateRes(R.string.settings_account_info));
        usernameTitleTV.setText(translateRes(R.string.settings_account_id));
        tenantTitleTV.setText(translateRes(R.string.settings_tenant));
    }

    private void setupAccountSettingsSection() {
        // Called from both init and onResume. While the section is hidden its header and titles
        // are not written; they are filled on the first pass where it is visible, and later
        // visible passes rewrite the same text.
        if (SessionManager.getInstance().isLoggedOut()) {
            accountSettingsSectionHolder.setVisibility(View.GONE);
        } else {
            accountSettingsSectionHolder.setVisibility(View.VISIBLE);
            accountSettingsHeaderTV.setText(translateRes(R.string.settings_account_settings));
            subscriptionsTitleTV.setText(translateRes(R.string.settings_account_settings_subscriptions));
            onDemandTitleTV.setText(translateRes(R.string.settings_account_settings_on_demand));
        }
    }
}
