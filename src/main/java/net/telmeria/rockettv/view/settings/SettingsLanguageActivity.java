/*
 * Lets the user choose English or Arabic. init labels the screen and marks the current language by
 * colouring its title blue and checking its radio button. Tapping the other row asks for
 * confirmation. On OK, the new language is stored through Localization and
 * UiUtils.openMainActivityCleared is called.
 */
package net.telmeria.rockettv.view.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;

public class SettingsLanguageActivity extends BaseActivity {

    @Bind(R.id.lang_select_label)
    TextView selectLangHeader;
    @Bind(R.id.lang_item_english_title)
    TextView langEnTitle;
    @Bind(R.id.lang_item_english_button)
    RadioButton langEnButton;
    @Bind(R.id.lang_item_arabic_title)
    TextView langArTitle;
    @Bind(R.id.lang_item_arabic_button)
    RadioButton langArButton;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_language;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(translateRes(R.string.settings_app_settings_lang));

        selectLangHeader.setText(translateRes(R.string.settings_lang_select));
        langEnTitle.setText(translateRes(R.string.settings_app_settings_lang_en));
        langArTitle.setText(translateRes(R.string.settings_app_settings_lang_ar));

        // The branch is chosen by isArabic, while the click handlers compare getLanguage with EN
        // or AR, so any language that is not Arabic shows English as selected. Both branches set
        // all four properties, so the two rows never both look selected.
        if (localizer.isArabic()) {
            langArTitle.setTextColor(ContextCompat.getColor(this, R.color.colorBlue));
            langArButton.setChecked(true);
            langEnTitle.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            langEnButton.setChecked(false);
        } else {
            langArTitle.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
            langArButton.setChecked(false);
            langEnTitle.setTextColor(ContextCompat.getColor(this, R.color.colorBlue));
            langEnButton.setChecked(true);
        }
    }

    protected boolean shouldShowBackButton() {
        return false;
    }

    @OnClick(R.id.lang_item_english)
    public void onEnglishRowClicked() {
        if (localizer.getLanguage() != Localization.Language.EN)
            showLanguageConfirmDialog(Localization.Language.EN);
    }

    @OnClick(R.id.lang_item_arabic)
    public void onArabicRowClicked() {
        if (localizer.getLanguage() != Localization.Language.AR)
            showLanguageConfirmDialog(Localization.Language.AR);
    }

    private void showLanguageConfirmDialog(final Localization.Language language) {
        // language is final so the anonymous listener can capture it. The setting changes only
        // from the OK button. The cancel button has a null listener, so it just dismisses the
        // dialog and leaves the language and radio buttons as they were.
        new AlertDialog.Builder(this)
                .setMessage(translateRes(R.string.settings_lang_select_confirm_message))
                .setPositiveButton(translateRes(R.string.settings_lang_select_confirm_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Localization.getInstance().setLanguage(language);
                        UiUtils.openMainActivityCleared();
                    }
                })
                .setNegativeButton(translateRes(R.string.settings_lang_select_confirm_cancel), null)
                .show();
    }

}
