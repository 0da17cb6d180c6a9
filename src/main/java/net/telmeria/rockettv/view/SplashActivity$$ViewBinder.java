/*
 * Binds SplashActivity's progress bar field to the splash_loading view, throwing if it is absent,
 * and clears the field on unbind.
 */
package net.telmeria.rockettv.view;

import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_loading, "field 'splashLoadingView'");
    target.splashLoadingView = finder.castView(view, R.id.splash_loading, "field 'splashLoadingView'");
  }

  @Override
  public void unbind(T target) {
    target.splashLoadingView = null;
  }
}
