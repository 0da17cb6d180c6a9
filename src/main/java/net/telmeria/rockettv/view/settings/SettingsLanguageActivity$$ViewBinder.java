/*
 * Connects SettingsLanguageActivity's five view fields to the layout and makes the English and
 * Arabic rows call the activity's row handlers. Lookups use findRequiredView, so a missing id
 * fails the bind with a message naming the field or method. unbind nulls the same five fields and
 * leaves the row listeners in place.
 */
package net.telmeria.rockettv.view.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

/**
 * Bounded to SettingsLanguageActivity so it can write the package-private fields and call the
 * public row handlers.
 */
public class SettingsLanguageActivity$$ViewBinder<T extends net.telmeria.rockettv.view.settings.SettingsLanguageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lang_select_label, "field 'selectLangHeader'");
    target.selectLangHeader = finder.castView(view, R.id.lang_select_label, "field 'selectLangHeader'");
    view = finder.findRequiredView(source, R.id.lang_item_english_title, "field 'langEnTitle'");
    target.langEnTitle = finder.castView(view, R.id.lang_item_english_title, "field 'langEnTitle'");
    view = finder.findRequiredView(source, R.id.lang_item_english_button, "field 'langEnButton'");
    target.langEnButton = finder.castView(view, R.id.lang_item_english_button, "field 'langEnButton'");
    view = finder.findRequiredView(source, R.id.lang_item_arabic_title, "field 'langArTitle'");
    target.langArTitle = finder.castView(view, R.id.lang_item_arabic_title, "field 'langArTitle'");
    view = finder.findRequiredView(source, R.id.lang_item_arabic_button, "field 'langArButton'");
    target.langArButton = finder.castView(view, R.id.lang_item_arabic_button, "field 'langArButton'");
    // Clicks are handled on the whole rows. The radio buttons themselves get no listener here, and
    // their checked state is set only in init.
    view = finder.findRequiredView(source, R.id.lang_item_english, "method 'onEnglishRowClicked'");
    // Debounced, so a fast double tap calls onEnglishRowClicked once, which helps keep a second
    // confirm dialog from stacking up.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnglishRowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.lang_item_arabic, "method 'onArabicRowClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArabicRowClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.selectLangHeader = null;
    target.langEnTitle = null;
    target.langEnButton = null;
    target.langArTitle = null;
    target.langArButton = null;
  }
}
