package net.telmeria.rockettv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

import net.telmeria.rockettv.api.LocalDataStore;
import net.telmeria.rockettv.model.LocalizedText;
import net.telmeria.rockettv.model.StringTable;

public class Localization {

    public enum Language {

        EN("en"),
        AR("ar");

        private String code;

        Language(String value) {
            this.code = value;
        }

        public String getCode() {
            return code;
        }

        /**
         * Unknown codes fall back to English. A null code throws in the switch.
         */
        public static Language fromCode(String code) {
            switch (code) {
                case "ar":
                    return AR;
                case "en":
                default:
                    return EN;
            }
        }
    }

    private static Localization instance;
    private Context context;
    private Language language;
    private Locale locale;


    private HashMap<String, StringTable> translations;
    private LocalDataStore storage;

    /**
     * Lazy singleton; attach must be called before language-dependent lookups that need context.
     */
    public static Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    /**
     * Translation tables persist in local storage; an empty map is stored on first run.
     */
    private Localization() {
        storage = LocalDataStore.getInstance();
        translations = (HashMap<String, StringTable>) storage.get("APP_TRANSLATIONS_KEY");
        if (translations == null) {
            translations = new HashMap<>();
            storage.put("APP_TRANSLATIONS_KEY", translations);
        }
    }

    /**
     * Context is needed before loadDefaultLanguage, which reads the device locale on first run.
     */
    public void attach(Context appContext) {
        this.context = appContext;

        // Load default language and apply it
        loadDefaultLanguage();
        setLanguage(this.language);
    }

    private void loadDefaultLanguage() {
        String savedDefaultLanguage = storage.getString("APP_DEFAULT_LANG_KEY");
        // The first run stores the raw device language code, which may be neither en nor ar;
        // fromCode maps it to English.
        if (TextUtils.isEmpty(savedDefaultLanguage)) {
            String code = context.getResources().getConfiguration().locale.getLanguage();
            this.language = Language.fromCode(code);
            storage.putString("APP_DEFAULT_LANG_KEY", code);
        } else {
            this.language = Language.fromCode(savedDefaultLanguage);
        }
    }

    /**
     * Tables are keyed by name, which is matched against language codes on lookup. A later table
     * with the same name replaces the earlier one.
     */
    public void addTranslations(StringTable... tables) {
        if (tables != null) {
            for (StringTable table : tables) {
                translations.put(table.getTableName(), table);
            }
        }
        if (this.translations != null) {
            storage.put("APP_TRANSLATIONS_KEY", this.translations);
        }
    }

    public void setLanguage(Language language) {
        this.language = language;
        storage.putString("APP_DEFAULT_LANG_KEY", language.getCode());
        applyLocale();
    }

    public void applyLocale() {
        Configuration config = context.getResources().getConfiguration();
        // forLanguageTag exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.locale = Locale.forLanguageTag(language.getCode());
        }
        else {
            this.locale = new Locale(language.getCode());
        }
        Locale.setDefault(locale);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(new LocaleList(locale));
        } else {
            config.setLocale(locale);
        }
        // Layout direction follows the locale, so Arabic switches to right to left.
        config.setLayoutDirection(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public boolean isArabic() {
        return this.language == Language.AR;
    }

    public Language getLanguage() {
        return this.language;
    }

    /**
     * A missing translation falls back to the English text; a null input gives null.
     */
    public String localize(LocalizedText text) {
        if (text == null) {
            return null;
        }
        String translation = text.getTranslation(language.getCode());
        return translation != null ? translation : text.getEnglishText();
    }

    /**
     * Return a translated value for a given string resource.
     * Lookup is done first locally on {@code StringTable} if available
     * If not found, the value from the app resources is returned
     * An empty string is returned if no context is attached
     *
     * @param stringResourceId the resource id to lookup
     * @return the translated value
     */
    public String getString(int stringResourceId) {
        String lookupString = "";
        if (context != null) {
            String resourceName = context.getResources().getResourceEntryName(stringResourceId);

            // Lookup bundle locally
            StringTable bundle = getTranslationBundle();
            if (bundle != null) {
                lookupString = bundle.lookup(resourceName);
                // An empty local string counts as found and is returned.
                if (lookupString != null)
                    return lookupString;
            }

            // Not found locally, use the app resources
            lookupString = context.getString(stringResourceId);
        }
        return lookupString;
    }

    /**
     * Gets the currency symbol from a currency code.
     *
     * @param currencyCode currency code
     *
     * @return Currency symbol
     */
    public String getCurrencySymbol(String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) {
            return "";
        }
        String key = "currency_" + currencyCode;
        String value = translate(key);
        // A result equal to the key means there is no translation, so the code itself is returned.
        if (!TextUtils.isEmpty(value) && !value.equals(key)) {
            return value;
        }
        return currencyCode;
    }

    /**
     * Return a translated value for a given key.
     * First lookup is done on {@code StringTable} if available
     * If not found, a value will be looked up in the resources file
     * In the end, the string identifier will be returned if no translation is found anywhere
     *
     * @param stringIdentifier the key lookup
     * @return the translated value or the key if no translation was found
     */
    public String translate(String stringIdentifier) {
        // Order is local table, then app string resources, then the key itself, so the result is
        // never null. A null context throws when the table lacks the key.
        String lookupString = null;

        // Lookup bundle locally
        StringTable bundle = getTranslationBundle();
        if (bundle != null) {
            lookupString = bundle.lookup(stringIdentifier);
        }

        // Lookup resources
        if (lookupString == null) {
            final int resId = context.getResources().getIdentifier(stringIdentifier, "string", context.getPackageName());
            if (resId != 0) {
                lookupString = context.getString(resId);
            }
        }

        // Still not found return the resource identifier value
        if (lookupString == null) {
            lookupString = stringIdentifier;
        }
        return lookupString;
    }

    /**
     * Translate a given error code to localized message.
     *
     * @param errorCode the server error code passed
     * @return a translated error message
     */
    public String getErrorMessage(String errorCode) {
        String key = "err_msg_" + errorCode;
        String message = translate(key);

        // If this error has not been translated, a generic message will be displayed
        if (message == null || message.equals(key)) {
            message = translate("err_msg_general");
        }
        // With a code, "{code}" is filled in. With a null code, the "({code})" part is removed.
        // For example, code 42 turns "Error ({code})" into "Error (42)".
        return !TextUtils.isEmpty(message) && errorCode != null ? message.replace("{code}", errorCode) : message.replace("({code})", "");
    }

    /**
     * Translate a given error code to a localized message title.
     *
     * @param errorCode the server error code passed
     * @return a translated error message title, or null if none exists
     */
    public String getErrorTitle(String errorCode) {
        String key = "err_title_" + errorCode;
        String title = translate(key);

        // If this error has not been translated, no title is returned
        if (title == null || title.equals(key)) {
            title = null;
        }
        return title;
    }

    private StringTable getTranslationBundle() {
        if (this.language == null) {
            loadDefaultLanguage();
        }
        if (translations != null)
            return translations.get(this.language.getCode());
        else
            return null;
    }

    public static String formatNumber(int number) {
        return formatNumber(number, 0);
    }

    public static String formatNumber(long number, int pad) {
        // Pads of 1 or less use the current locale's digits. Larger pads use the default locale.
        // For example, pad 3 turns 7 into "007".
        if (pad <= 1) {
            return String.format(getCurrentLocale(), "%d", number);
        }
        else {
            return String.format("%0" + pad + "d", number);
        }
    }

    public static String formatDecimal(double number) {
        // Two decimals with grouping. The value is cast to float first, so large values lose
        // precision.
        return String.format(getCurrentLocale(), "%1$,.2f", (float) number);
    }
    
    /**
     * The attached locale is used when it exists, otherwise the JVM default.
     */
    public static Locale getCurrentLocale() {
        Locale loc = Localization.getInstance().locale;
        if (loc == null) {
            loc = Locale.getDefault();
        }
        return loc;
    }
    
}
