/*
 * Shows a modal dialog that asks for a PIN and tells a PinResultListener whether it was entered
 * correctly. show() builds this builder, which reads the expected PIN (the user profile's device
 * id) and inflates the layout. show() then creates and shows the AlertDialog and keeps it in a
 * static field. Each keystroke reaches onTextChanged, which compares the input once its length
 * matches. A match reports true and dismisses that stored dialog; a mismatch clears the field and
 * shakes it. The cancel button reports false.
 */
package net.telmeria.rockettv.view.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import me.philio.pinentry.PinEntryView;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.util.Localization;

public class PinEntryDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener, TextWatcher{

    /**
     * The PIN input view; this builder is registered on it as its TextWatcher, so every edit
     * reaches onTextChanged.
     */
    private PinEntryView pinView;
    private String expectedPin;
    /**
     * Static, so it holds the dialog created by the latest show() call, and onTextChanged
     * dismisses whichever dialog that is; show() must have run before a correct PIN can be
     * accepted.
     */
    private static AlertDialog dialog;

    public interface PinResultListener {
        void onResult(boolean correctPinEntered);
    }

    private PinResultListener listener;
    private Localization localizer;

    /**
     * Private, so a dialog is only opened through show(), which also creates the dialog that the
     * static field holds.
     */
    private PinEntryDialog(Context context) {
        super(context);
        localizer = Localization.getInstance();
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        // The expected PIN is read once, when the builder is made, so a later change to the
        // profile does not affect an open dialog.
        expectedPin = SessionManager.getInstance().getUserProfile().getDeviceId();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_request_pin, null);
        setView(view);
        setTitle(localizer.getString(R.string.parental_control_pin_title));
        ((TextView) view.findViewById(R.id.dialog_pin_text)).setText(localizer.getString(R.string.parental_control_pin_desc));
        pinView = (PinEntryView) view.findViewById(R.id.dialog_pin_view);
        pinView.addTextChangedListener(this);
        // Back presses and outside taps cannot close it, so only a correct PIN or the cancel
        // button ends it.
        setCancelable(false);
        setNegativeButton(localizer.getString(R.string.parental_control_pin_cancel), this);
    }


    public void setListener(PinResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button has this listener, so a cancel reports false; with no listener
        // set, the result is dropped.
        if (which == DialogInterface.BUTTON_NEGATIVE && listener != null) {
            listener.onResult(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    // The PIN is checked once as many characters as the expected PIN have been entered.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With an expected PIN of "1234", the comparison runs only when the fourth character
        // arrives. An empty expected PIN means no input is ever checked, which leaves cancel as
        // the only way out.
        if (!TextUtils.isEmpty(s)
                && !TextUtils.isEmpty(expectedPin)
                && s.length() == expectedPin.length()) {

            if (expectedPin.equals(pinView.getText().toString())) {

                if (listener != null) {
                    listener.onResult(true);
                }

                dialog.dismiss();
            } else {

                // Posted so that clearing the text happens after the current text-change callback
                // returns, not while it is still being dispatched.
                pinView.post(new Runnable() {
                    @Override
                    public void run() {
                        pinView.clearText();
                        pinView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
                    }
                });
            }
        }
    }

    public static void show(Context context, PinResultListener listener) {
        PinEntryDialog dialogBuilder = new PinEntryDialog(context);
        dialogBuilder.setListener(listener);
        dialog = dialogBuilder.create();
        // Asks for the soft keyboard to be visible as soon as the dialog appears, so the user can
        // type straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

}
