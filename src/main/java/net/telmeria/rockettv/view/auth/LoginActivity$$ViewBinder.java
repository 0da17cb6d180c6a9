/*
 * Binds LoginActivity's views and click handlers for Butter Knife. bind locates each view by id in
 * source through finder, casts it into the matching field on target, and attaches a click listener
 * to five of those views that calls the target's handler method. unbind clears the same eleven
 * fields. bind must run after the target's layout is in place, because every lookup here is
 * required and fails if its id is absent.
 */
package net.telmeria.rockettv.view.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

/**
 * The generic T lets one binder serve LoginActivity or any subclass, since bind only writes fields
 * and calls methods declared on LoginActivity.
 */
public class LoginActivity$$ViewBinder<T extends net.telmeria.rockettv.view.auth.LoginActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when source has no view with this id,
        // so every id bound here must exist in the layout.
        view = finder.findRequiredView(source, R.id.login_select_operator, "field 'selectOperatorTV'");
        // castView casts the found view to the field's declared type; a layout view of another
        // class fails here, and the error uses the same description.
        target.selectOperatorTV = finder.castView(view, R.id.login_select_operator, "field 'selectOperatorTV'");
        view = finder.findRequiredView(source, R.id.input_account_id, "field 'accountIDET'");
        target.accountIDET = finder.castView(view, R.id.input_account_id, "field 'accountIDET'");
        view = finder.findRequiredView(source, R.id.input_account_password, "field 'accountPinET'");
        target.accountPinET = finder.castView(view, R.id.input_account_password, "field 'accountPinET'");
        view = finder.findRequiredView(source, R.id.select_operator_spinner, "field 'selectTenantSP'");
        target.selectTenantSP = finder.castView(view, R.id.select_operator_spinner, "field 'selectTenantSP'");
        view = finder.findRequiredView(source, R.id.login_prod_tenants_holder, "field 'productionTenantsHolder'");
        target.productionTenantsHolder = finder.castView(view, R.id.login_prod_tenants_holder, "field 'productionTenantsHolder'");
        // The description names both the field and the click method, because this one lookup
        // supplies both.
        view = finder.findRequiredView(source, R.id.login_vk_button, "field 'vkTenantButton' and method 'onVKButtonClicked'");
        target.vkTenantButton = finder.castView(view, R.id.login_vk_button, "field 'vkTenantButton'");
        // DebouncingOnClickListener passes a click on only when no other debounced click is still
        // pending, so a fast double tap does not start the action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onVKButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.login_telmeria_button, "field 'telmeriaTenantButton' and method 'onTelmeriaButtonClicked'");
        target.telmeriaTenantButton = finder.castView(view, R.id.login_telmeria_button, "field 'telmeriaTenantButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTelmeriaButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.validation_error_textview, "field 'validationMessageTV'");
        target.validationMessageTV = finder.castView(view, R.id.validation_error_textview, "field 'validationMessageTV'");
        view = finder.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onLoginButtonPressed'");
        target.loginButton = finder.castView(view, R.id.login_button, "field 'loginButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLoginButtonPressed();
            }
        });
        view = finder.findRequiredView(source, R.id.forget_pin_label, "field 'forgotPinButton' and method 'onForgotPinButtonPressed'");
        target.forgotPinButton = finder.castView(view, R.id.forget_pin_label, "field 'forgotPinButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onForgotPinButtonPressed();
            }
        });
        view = finder.findRequiredView(source, R.id.guest_login_label, "field 'loginAsGuestButton' and method 'onGuestLoginButtonPressed'");
        target.loginAsGuestButton = finder.castView(view, R.id.guest_login_label, "field 'loginAsGuestButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGuestLoginButtonPressed();
            }
        });
    }

    /**
     * Nulls the eleven fields that bind set; the click listeners stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.selectOperatorTV = null;
        target.accountIDET = null;
        target.accountPinET = null;
        target.selectTenantSP = null;
        target.productionTenantsHolder = null;
        target.vkTenantButton = null;
        target.telmeriaTenantButton = null;
        target.validationMessageTV = null;
        target.loginButton = null;
        target.forgotPinButton = null;
        target.loginAsGuestButton = null;
    }
}
