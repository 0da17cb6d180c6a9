/*
 * Connects the activity's four @Bind fields to their views. bind finds each view by id in the
 * source and casts it to the field's type, and unbind sets the same four fields back to null.
 * findRequiredView fails on a missing id and names the field in its error, so bind needs the
 * layout that holds all four ids.
 */
package net.telmeria.rockettv.view.settings;

import android.view.View;

import net.telmeria.rockettv.R;

public class SettingsParentalControlsActivity$$ViewBinder<T extends SettingsParentalControlsActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.parental_control_level, "field 'parentalControlLevelTV'");
    target.parentalControlLevelTV = finder.castView(view, R.id.parental_control_level, "field 'parentalControlLevelTV'");
    view = finder.findRequiredView(source, R.id.parental_control_selected_level_desc, "field 'parentalControlSelectedLevelTV'");
    target.parentalControlSelectedLevelTV = finder.castView(view, R.id.parental_control_selected_level_desc, "field 'parentalControlSelectedLevelTV'");
    view = finder.findRequiredView(source, R.id.parental_control_levels_seekbar, "field 'levelsSeekBar'");
    target.levelsSeekBar = finder.castView(view, R.id.parental_control_levels_seekbar, "field 'levelsSeekBar'");
    view = finder.findRequiredView(source, R.id.parental_control_levels_labels, "field 'levelsLabelsHolder'");
    target.levelsLabelsHolder = finder.castView(view, R.id.parental_control_levels_labels, "field 'levelsLabelsHolder'");
  }

  /**
   * After this the fields are null and must not be used until bind runs again.
   */
  @Override public void unbind(T target) {
    target.parentalControlLevelTV = null;
    target.parentalControlSelectedLevelTV = null;
    target.levelsSeekBar = null;
    target.levelsLabelsHolder = null;
  }
}
