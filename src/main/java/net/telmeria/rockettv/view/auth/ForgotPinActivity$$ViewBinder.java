/*
 * Connects ForgotPinActivity's annotated fields to the views in its layout, and routes the send
 * and cancel clicks to its handler methods. bind must run before the activity uses those fields.
 * unbind clears them again.
 */
package net.telmeria.rockettv.view.auth;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

public class ForgotPinActivity$$ViewBinder<T extends net.telmeria.rockettv.view.auth.ForgotPinActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is not in the
    // layout. So every id bound here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.input_account_id, "field 'accountIDET'");
    target.accountIDET = finder.castView(view, R.id.input_account_id, "field 'accountIDET'");
    view = finder.findRequiredView(source, R.id.validation_error_textview, "field 'validationMessageTV'");
    target.validationMessageTV = finder.castView(view, R.id.validation_error_textview, "field 'validationMessageTV'");
    view = finder.findRequiredView(source, R.id.forgot_pin_message, "field 'forgotPinMessage'");
    target.forgotPinMessage = finder.castView(view, R.id.forgot_pin_message, "field 'forgotPinMessage'");
    view = finder.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onSendButtonClicked'");
    target.sendButton = finder.castView(view, R.id.send_button, "field 'sendButton'");
    // The debouncing listener drops clicks that follow the first too quickly, so a fast double tap
    // does not call onSendButtonClicked twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onSendButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.forgot_pin_cancel, "field 'cancelButton' and method 'onCancelButtonClicked'");
    target.cancelButton = finder.castView(view, R.id.forgot_pin_cancel, "field 'cancelButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onCancelButtonClicked();
        }
      });
  }

  /**
   * Nulls every bound field so the activity stops holding its views after teardown.
   */
  @Override public void unbind(T target) {
    target.accountIDET = null;
    target.validationMessageTV = null;
    target.forgotPinMessage = null;
    target.sendButton = null;
    target.cancelButton = null;
  }
}
