/*
 * Connects NavigationMenuFragment's fields and click handlers to views in the source. The welcome
 * text is both a field and a click target that opens the account menu. The settings row is stored
 * uncast, the menu list is cast to its field type, and the settings section only gets a click
 * handler. unbind nulls the three fields but leaves the click listeners set on their views.
 */
package net.telmeria.rockettv.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

public class NavigationMenuFragment$$ViewBinder<T extends NavigationMenuFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.welcome_user_textview, "field 'welcomeUserTV' and method 'onAccountNameClicked'");
    target.welcomeUserTV = finder.castView(view, R.id.welcome_user_textview, "field 'welcomeUserTV'");
    // DebouncingOnClickListener ignores further clicks until the main thread has run a posted
    // reset, so a quick double tap opens the menu only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountNameClicked();
      }
    });
    // settingsRow is kept as a plain View; its title and icon are found inside it in initViews.
    view = finder.findRequiredView(source, R.id.settings_row, "field 'settingsRow'");
    target.settingsRow = view;
    view = finder.findRequiredView(source, R.id.navigation_menu_list, "field 'navigationList'");
    target.navigationList = finder.castView(view, R.id.navigation_menu_list, "field 'navigationList'");
    view = finder.findRequiredView(source, R.id.settings_section, "method 'onSettingsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.welcomeUserTV = null;
    target.settingsRow = null;
    target.navigationList = null;
  }
}
