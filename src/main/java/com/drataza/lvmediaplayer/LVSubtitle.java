/*
 * Holds one subtitle cue: its text, an integer type and format code, optional per-character
 * attributes and optional settings attributes. Both constructors set the type to Type_Unknown and
 * the settings to null. The text helpers turn mText into HTML or into plain text for display.
 */
package com.drataza.lvmediaplayer;

import android.text.Html;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

// ----------------------------------------------------------------------------
// LVSubtitle.java :
//
// Represents a subtitle.
// ----------------------------------------------------------------------------

public class LVSubtitle {

    /**
     * Type codes, kept in the int field mSubType.
     */
    public static final byte Type_Unknown = 0;
    public static final byte Type_SUB_FILE = 1;
    public static final byte Type_CC_CEA608 = 2;
    public static final byte Type_WEBVTT = 3;
    public static final byte Type_SMPTE = 4;
    public static final byte Type_DVB = 5;
    public static final byte Type_TTML = 6;

    /**
     * Format codes, passed to the three-argument constructor.
     */
    public static final byte Format_Unknown = 0;
    public static final byte Format_ASCII = 1;
    public static final byte Format_UTF8 = 2;
    public static final byte Format_UTF16 = 3;

    private final static String TAG = "LVSubtitle";

    private int mSubType;
    private int mSubtitleFormat;
    private String mText;
    private byte[] mRAWText;
    private LVSubtitleSettingsAttributes mSubSettingsAttributes; //Text attributes for WebVTT/DVB subtitles
    private LVSubtitleCharAttributes mSubCharArrayAttributes[];
    private boolean mbMustBeDisplayed;

    /**
     * The format is stored as given and is not checked against the Format_ constants.
     */
    public LVSubtitle(String text, LVSubtitleCharAttributes charArray[], int format) {
        mText = text;
        mSubType = Type_Unknown;
        mSubtitleFormat = format;
        mSubCharArrayAttributes = charArray;
        mSubSettingsAttributes = null;
        mbMustBeDisplayed = false;
    }

    public LVSubtitle(String text) {
        mText = text;
        mSubType = Type_Unknown;
        mSubtitleFormat = Format_Unknown;
        mSubCharArrayAttributes = null;
        mSubSettingsAttributes = null;
        mbMustBeDisplayed = false;
    }

    public int getType() {
        return mSubType;
    }

    public LVSubtitleCharAttributes [] getCharArrayAttributes() {
        return mSubCharArrayAttributes;
    }

    public int getFormat() {
        return mSubtitleFormat;
    }

    public byte[] getRAWText() {
        return mRAWText;
    }

    public LVSubtitleSettingsAttributes getSettingsAttributes() {
        // Settings are returned only for WebVTT or DVB cues; any other type gets null.
        return mSubType == Type_WEBVTT || mSubType == Type_DVB ? mSubSettingsAttributes : null;
    }

    public String getText() {
        return mText;
    }

    /**
     * "\r\n" is replaced first so a Windows line break becomes one <br>, not two: "a\r\nb" gives
     * "<p>a<br>b</p>". Other markup in the text passes through unchanged.
     */
    public String getTextHtml() {
        String replacedText = mText;
        replacedText = replacedText.replaceAll("\r\n", "<br>");
        replacedText = replacedText.replaceAll("\n", "<br>");
        replacedText = replacedText.replaceAll("\r", "<br>");
        return "<p>" + replacedText + "</p>";
    }

    /**
     * Spaces become &nbsp; so HTML parsing keeps runs of spaces, and newlines become <br /> so
     * they survive parsing. Html.fromHtml then drops the tags and decodes entities, giving plain
     * text with non-breaking spaces.
     */
    public String getTextPlanned() {
        String textTmp = mText.replace(" ", "&nbsp;");
        textTmp = textTmp.replace("\n", "<br />");
        Spanned span = Html.fromHtml(textTmp);
        String text = span.toString();
        return text;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * An unknown charset name throws UnsupportedEncodingException and leaves mText unchanged.
     */
    public void setText(byte[] text, String charsetName) throws UnsupportedEncodingException {
        mText = new String(text, charsetName);
    }
}
