/*
 * Screen for requesting a forgotten PIN. The user enters an account id, and the send button checks
 * it is not empty, then passes it to SessionManager with this activity as the response listener.
 * The listener callbacks manage a progress dialog and the result. A response without an error
 * shows a confirmation dialog naming the account, and closing it finishes the screen. An error is
 * shown through UiUtils.
 */
package net.telmeria.rockettv.view.auth;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;

public class ForgotPinActivity extends BaseActivity implements ResponseListener {

    @Bind(R.id.input_account_id) EditText accountIDET;
    @Bind(R.id.validation_error_textview) TextView validationMessageTV;
    @Bind(R.id.forgot_pin_message) TextView forgotPinMessage;
    @Bind(R.id.send_button) TextView sendButton;
    @Bind(R.id.forgot_pin_cancel) TextView cancelButton;

    private ProgressDialog progressDialog;

    @Override protected int getLayoutResId() {
        return R.layout.activity_forgot_pin;
    }

    @Override protected void init(Bundle savedInstanceState) {
        // set all texts
        forgotPinMessage.setText(translateRes(R.string.forgot_pin_message));
        sendButton.setText(translateRes(R.string.forgot_pin_send_button));
        cancelButton.setText(translateRes(R.string.forgot_pin_cancel_button));
        accountIDET.setHint(translateRes(R.string.forgot_pin_account_id));
        // The validation text embeds the field's hint, so it must be built after the hint is set
        // on the line above.
        validationMessageTV.setText(translateFormat(R.string.forgot_pin_validation_message, accountIDET.getHint()));
    }

    @OnClick(R.id.send_button) public void onSendButtonClicked() {
        if (validateInput()) {
            validationMessageTV.setVisibility(View.INVISIBLE);
            // The text is sent as typed. validateInput rejects only an empty field, so input of
            // spaces alone passes.
            SessionManager.getInstance().requestForgotPin(this.accountIDET.getText().toString(), this);
        }
    }

    @OnClick(R.id.forgot_pin_cancel) public void onCancelButtonClicked() {
        finish();
    }

    /**
     * An empty field gets focus and a shake animation, and the validation message fades in. The
     * message is hidden again only by a later valid send or by onFailure.
     */
    private boolean validateInput() {
        boolean isValid = true;
        if (accountIDET.getText().toString().isEmpty()) {
            isValid = false;
            this.accountIDET.requestFocus();
            this.accountIDET.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
        if (!isValid) {
            validationMessageTV.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            validationMessageTV.setVisibility(View.VISIBLE);
        }
        return isValid;
    }

    @Override public void onFailure(ApiEndpoint api) {
        validationMessageTV.setVisibility(View.INVISIBLE);
        // Shows an indeterminate dialog and stores it in progressDialog, which onSuccess dismisses
        // when it is set.
        progressDialog = new ProgressDialog(ForgotPinActivity.this, R.style.AlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(translateRes(R.string.forgot_pin_loading));
        progressDialog.show();
    }

    @Override public void onSuccess(ApiEndpoint api, Object responseData, ApiError error) {

        // progressDialog stays null if onFailure never ran, so it is checked before dismissing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (error == null) {
            // Formats with the app's current locale. The account id is read from the field again,
            // so it shows what the field holds when the response arrives.
            String dialogMessage = String.format(
                Localization.getCurrentLocale(),
                translateRes(R.string.forgot_pin_dialog_message),
                this.accountIDET.getText().toString()
            );

            new AlertDialog.Builder(this).setTitle(translateRes(R.string.forgot_pin_dialog_title_successful))
                                         .setMessage(dialogMessage)
                                         .setPositiveButton(translateRes(R.string.forgot_pin_dialog_ok_button),
                                             new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int whichButton) {
                                                     // Tapping OK ends the screen.
                                                     finish();
                                                 }
                                             })
                                         .show();
        } else {
            UiUtils.showError(error, ForgotPinActivity.this);
        }
    }
}
