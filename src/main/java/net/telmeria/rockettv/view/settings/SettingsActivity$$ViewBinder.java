/*
 * Connects SettingsActivity's view fields and click handlers to the views of an inflated layout.
 * bind looks up each id in source through the finder, casts the view to the field's type and
 * stores it on target. For the rows that act as buttons, it installs a DebouncingOnClickListener
 * that calls the matching target method. One local view variable is reused for every lookup, so
 * each listener has to be set right after its own lookup. unbind later clears the same fields but
 * leaves the listeners on the views.
 */
package net.telmeria.rockettv.view.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

/**
 * T is bounded to SettingsActivity so the assignments and handler calls below can reach its
 * package-private fields and public methods from this package. The binder keeps no state of its
 * own, so one instance can bind any number of targets.
 */
public class SettingsActivity$$ViewBinder<T extends net.telmeria.rockettv.view.settings.SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_header_account_info, "field 'accountInfoHeaderTV'");
    // castView converts the found view to the field's declared type, here a TextView. If the
    // layout uses a different widget under this id, the failure happens at bind time instead of at
    // first use.
    target.accountInfoHeaderTV = finder.castView(view, R.id.settings_header_account_info, "field 'accountInfoHeaderTV'");
    // This row is both stored in usernameItemView and given a click handler, which is why the
    // description names a field and a method.
    view = finder.findRequiredView(source, R.id.settings_item_username, "field 'usernameItemView' and method 'onUserNameClicked'");
    target.usernameItemView = finder.castView(view, R.id.settings_item_username, "field 'usernameItemView'");
    // The listener goes on the row found two lines above and must be set before view is reassigned
    // below. onResume toggles this row's clickable flag, which decides whether taps reach the
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserNameClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_username_title, "field 'usernameTitleTV'");
    target.usernameTitleTV = finder.castView(view, R.id.settings_username_title, "field 'usernameTitleTV'");
    view = finder.findRequiredView(source, R.id.settings_username_value, "field 'usernameValueTV'");
    target.usernameValueTV = finder.castView(view, R.id.settings_username_value, "field 'usernameValueTV'");
    view = finder.findRequiredView(source, R.id.settings_username_arrow, "field 'usernameArrowIV'");
    target.usernameArrowIV = finder.castView(view, R.id.settings_username_arrow, "field 'usernameArrowIV'");
    view = finder.findRequiredView(source, R.id.settings_tenant_title, "field 'tenantTitleTV'");
    target.tenantTitleTV = finder.castView(view, R.id.settings_tenant_title, "field 'tenantTitleTV'");
    view = finder.findRequiredView(source, R.id.settings_tenant_value, "field 'tenantValueTV'");
    target.tenantValueTV = finder.castView(view, R.id.settings_tenant_value, "field 'tenantValueTV'");
    // Kept as a field because SettingsActivity hides or shows the whole account-settings block
    // through this one view.
    view = finder.findRequiredView(source, R.id.settings_section_account_settings, "field 'accountSettingsSectionHolder'");
    target.accountSettingsSectionHolder = finder.castView(view, R.id.settings_section_account_settings, "field 'accountSettingsSectionHolder'");
    view = finder.findRequiredView(source, R.id.settings_header_account_settings, "field 'accountSettingsHeaderTV'");
    target.accountSettingsHeaderTV = finder.castView(view, R.id.settings_header_account_settings, "field 'accountSettingsHeaderTV'");
    view = finder.findRequiredView(source, R.id.settings_subscriptions_title, "field 'subscriptionsTitleTV'");
    target.subscriptionsTitleTV = finder.castView(view, R.id.settings_subscriptions_title, "field 'subscriptionsTitleTV'");
    view = finder.findRequiredView(source, R.id.settings_on_demand_title, "field 'onDemandTitleTV'");
    target.onDemandTitleTV = finder.castView(view, R.id.settings_on_demand_title, "field 'onDemandTitleTV'");
    view = finder.findRequiredView(source, R.id.settings_header_app_settings, "field 'appSettingsHeaderTV'");
    target.appSettingsHeaderTV = finder.castView(view, R.id.settings_header_app_settings, "field 'appSettingsHeaderTV'");
    view = finder.findRequiredView(source, R.id.settings_lang_title, "field 'langTitleTV'");
    target.langTitleTV = finder.castView(view, R.id.settings_lang_title, "field 'langTitleTV'");
    view = finder.findRequiredView(source, R.id.settings_lang_value, "field 'langValueTV'");
    target.langValueTV = finder.castView(view, R.id.settings_lang_value, "field 'langValueTV'");
    // Unlike the later clickable rows, this one also needs a field, because SettingsActivity
    // enables or disables it from the session state.
    view = finder.findRequiredView(source, R.id.settings_item_parental_control, "field 'parentalControlItemView' and method 'onParentalControlClicked'");
    target.parentalControlItemView = finder.castView(view, R.id.settings_item_parental_control, "field 'parentalControlItemView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onParentalControlClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_parental_control_title, "field 'parentalControlTitleTV'");
    target.parentalControlTitleTV = finder.castView(view, R.id.settings_parental_control_title, "field 'parentalControlTitleTV'");
    view = finder.findRequiredView(source, R.id.settings_parental_control_value, "field 'parentalControlValueTV'");
    target.parentalControlValueTV = finder.castView(view, R.id.settings_parental_control_value, "field 'parentalControlValueTV'");
    view = finder.findRequiredView(source, R.id.settings_version_title, "field 'versionTitleTV'");
    target.versionTitleTV = finder.castView(view, R.id.settings_version_title, "field 'versionTitleTV'");
    view = finder.findRequiredView(source, R.id.settings_version_value, "field 'versionValueTV'");
    target.versionValueTV = finder.castView(view, R.id.settings_version_value, "field 'versionValueTV'");
    view = finder.findRequiredView(source, R.id.settings_header_support, "field 'supportHeaderTV'");
    target.supportHeaderTV = finder.castView(view, R.id.settings_header_support, "field 'supportHeaderTV'");
    view = finder.findRequiredView(source, R.id.settings_email_title, "field 'emailTitleTV'");
    target.emailTitleTV = finder.castView(view, R.id.settings_email_title, "field 'emailTitleTV'");
    view = finder.findRequiredView(source, R.id.settings_email_value, "field 'emailValueTV'");
    target.emailValueTV = finder.castView(view, R.id.settings_email_value, "field 'emailValueTV'");
    view = finder.findRequiredView(source, R.id.settings_section_logout, "field 'logoutSectionView'");
    target.logoutSectionView = finder.castView(view, R.id.settings_section_logout, "field 'logoutSectionView'");
    view = finder.findRequiredView(source, R.id.settings_logout_title, "field 'logoutTitleTV'");
    target.logoutTitleTV = finder.castView(view, R.id.settings_logout_title, "field 'logoutTitleTV'");
    // From here on the rows get no field on target; they are looked up only to attach a handler,
    // so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.settings_item_logout, "method 'onLogoutClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogoutClicked();
      }
    });
    // Each of these lookups still requires its id, so removing a row from the layout also means
    // removing its @OnClick handler in SettingsActivity.
    view = finder.findRequiredView(source, R.id.settings_item_subscriptions, "method 'onSubscriptionsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_item_on_demand, "method 'onOnDemandClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnDemandClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_item_email, "method 'onEmailClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_item_version, "method 'onVersionClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVersionClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_item_lang, "method 'onLangClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLangClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.accountInfoHeaderTV = null;
    target.usernameItemView = null;
    target.usernameTitleTV = null;
    target.usernameValueTV = null;
    target.usernameArrowIV = null;
    target.tenantTitleTV = null;
    target.tenantValueTV = null;
    target.accountSettingsSectionHolder = null;
    target.accountSettingsHeaderTV = null;
    target.subscriptionsTitleTV = null;
    target.onDemandTitleTV = null;
    target.appSettingsHeaderTV = null;
    target.langTitleTV = null;
    target.langValueTV = null;
    target.parentalControlItemView = null;
    target.parentalControlTitleTV = null;
    target.parentalControlValueTV = null;
    target.versionTitleTV = null;
    target.versionValueTV = null;
    target.supportHeaderTV = null;
    target.emailTitleTV = null;
    target.emailValueTV = null;
    target.logoutSectionView = null;
    target.logoutTitleTV = null;
  }
}
