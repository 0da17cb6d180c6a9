/*
 * Keeps one English string plus a lazily created map of translations from locale code to text.
 */
package net.telmeria.rockettv.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A text in English plus its translations keyed by locale code.
 */
public class LocalizedText implements Serializable {

    private String englishText;
    private HashMap<String, String> translations;

    public String getEnglishText() {
        return englishText;
    }

    public void setEnglishText(String englishText) {
        this.englishText = englishText;
    }

    public void putTranslation(String locale, String text) {
        // The map is created on the first put, so an instance with no translations holds no map at
        // all.
        if (translations == null) {
            translations = new HashMap<>();
        }
        // A second put for the same code replaces the earlier text.
        translations.put(locale, text);
    }

    /**
     * The text for a locale code, or null when there is none.
     */
    public String getTranslation(String code) {
        // Null means either no map yet, no entry for the code, or an entry stored as null. The
        // three cases look the same to the caller.
        return translations != null ? translations.get(code) : null;
    }
}
