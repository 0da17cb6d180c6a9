/*
 * Turns decoded subtitles into something displayable. applyStyledText paints attributed-text
 * subtitles character by character onto a TextView using colour, style and background spans.
 * convertToHtml builds a SubtitleCue of HTML, inline CSS and a CSS class for image, TTML, WebVTT
 * and other text subtitles. Image cues, whether SMPTE ones or TTML ones holding an SMPTE image,
 * share convertImageSubtitle. It wraps the base64 payload in an img tag and positions it from the
 * tts:origin and tts:extent attributes. No state is kept between calls.
 */
package com.drataza.lvmediaplayer.subtitle;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.drataza.lvmediaplayer.LVSubtitle;
import com.drataza.lvmediaplayer.LVSubtitleCharAttributes;
import com.drataza.lvmediaplayer.LVSubtitleSettingsAttributes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DebugLog {
    /**
     * Captures two values, each with a % or px unit; the origin values become the left and top of
     * an image cue.
     */
    private static final Pattern originPattern = Pattern.compile("tts:origin=\"([0-9]+(?:%|px)) ([0-9]+(?:%|px))\"",
            Pattern.DOTALL);
    /**
     * The extent values become width and height, so tts:extent="80% 20%" gives width 80% and
     * height 20%.
     */
    private static final Pattern extentPattern = Pattern.compile("tts:extent=\"([0-9]+(?:%|px)) ([0-9]+(?:%|px))\"",
            Pattern.DOTALL);

    // subtitle types
    private static final int ATTRIBUTED_TEXT = 2;
    private static final int TEXT_WEBVTT = 3;
    private static final int IMAGE_SMPTE = 4;
    private static final int TEXT_TTML = 6;

    // color channel masks
    private static final int RED_MASK = 0xff0000;
    private static final int GREEN_MASK = 0xff00;
    private static final int BLUE_MASK = 0xff;

    // font style bits of the character attributes
    private static final int UNDERLINE = 1;
    private static final int ITALIC = 2;
    private static final int BOLD = 4;
    private static final int STRIKE = 8;

    /**
     * A null subtitle leaves the view untouched, while null text or any type other than attributed
     * text clears it.
     */
    public static void applyStyledText(LVSubtitle subtitle, TextView textView) {
        if (subtitle != null) {
            String text = subtitle.getTextPlanned();
            if (text != null) {
                if (ATTRIBUTED_TEXT == subtitle.getType()) {
                    LVSubtitleCharAttributes[] charAttrs = subtitle.getCharArrayAttributes();
                    SpannableString s = new SpannableString(text);
                    // ii indexes the attribute array and advances only for styled characters, so
                    // whitespace control characters such as newlines are skipped without using up
                    // an attribute; once the array is null or exhausted, the remaining characters
                    // stay unstyled.
                    int ii = 0;
                    for (int ix = 0; ix < text.length(); ++ix) {
                        if (Character.isWhitespace(text.charAt(ix))
                                && Character.CONTROL == Character.getType(text.charAt(ix)))
                            continue;
                        if (charAttrs == null) {
                            continue;
                        }
                        if (ii >= charAttrs.length) {
                            continue;
                        }
                        byte mode = charAttrs[ii].getForegroundDisplayMode();
                        int color = charAttrs[ii].getForegroundColor();
                        // Splits an RGB value into channels, so 0x336699 gives red 51, green 102
                        // and blue 153, and any bits above the low 24 are ignored.
                        int red = (color & RED_MASK) >> 16;
                        int green = (color & GREEN_MASK) >> 8;
                        int blue = (color & BLUE_MASK);
                        int alpha;
                        // Foreground display mode 0 makes the character fully transparent, 1 makes
                        // it fully opaque, and any other value makes it half transparent.
                        switch (mode) {
                            case 0:
                                alpha = 0;
                                break;
                            case 1:
                                alpha = 255;
                                break;
                            default:
                                alpha = 128;
                                break;
                        }
                        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.argb(alpha, red, green, blue));
                        s.setSpan(fcs, ix, ix + 1, 256);

                        // Bold sets Typeface.BOLD and italic adds Typeface.ITALIC, so both bits
                        // together give 3, which is Typeface.BOLD_ITALIC.
                        int style = Typeface.NORMAL;
                        if ((charAttrs[ii].getForegroundFontStyle() & BOLD) == BOLD) {
                            style = Typeface.BOLD;
                        }
                        if ((charAttrs[ii].getForegroundFontStyle() & ITALIC) == ITALIC) {
                            style += Typeface.ITALIC;
                        }
                        StyleSpan ss = new StyleSpan(style);
                        s.setSpan(ss, ix, ix + 1, 256);

                        // The STRIKE and UNDERLINE bits of the same font style select
                        // strikethrough and underline spans for this one character.
                        s.setSpan(
                                (charAttrs[ii].getForegroundFontStyle() & STRIKE) == STRIKE ?
                                        new StrikethroughSpan() : null,
                                ix, ix + 1, 256);

                        s.setSpan(
                                (charAttrs[ii].getForegroundFontStyle() & UNDERLINE) == UNDERLINE ?
                                        new UnderlineSpan() : null,
                                ix, ix + 1, 256);

                        mode = charAttrs[ii].getBackgoundDisplayMode();
                        color = charAttrs[ii].getBackgoundColor();
                        char alphaAttrib = charAttrs[ii].getBackgoundTransparencyLevel();
                        red = (color & RED_MASK) >> 16;
                        green = (color & GREEN_MASK) >> 8;
                        blue = (color & BLUE_MASK);

                        // Only bit 0 of the background mode shows the background; the transparency
                        // level is capped at 255 and inverted, so level 64 gives alpha 191 and
                        // level 300 gives 0.
                        if ((mode & 0x01) == 0x01) {
                            alpha = 255 - (alphaAttrib > 255 ? 255 : alphaAttrib);
                        } else {
                            alpha = 0;  // transparent
                        }
                        BackgroundColorSpan bcs = new BackgroundColorSpan(Color.argb(alpha, red, green, blue));
                        s.setSpan(bcs, ix, ix + 1, 256);
                        ii++;
                    }
                    // The text is set in monospace, stretched horizontally by 1.3 and shown
                    // without a shadow, and then the spannable is applied.
                    textView.setTypeface(Typeface.MONOSPACE);
                    textView.setTextScaleX(1.3f);
                    textView.setShadowLayer(0, 0, 0, 0);
                    textView.setText(s);
                } else {
                    textView.setText(null);
                }
            } else {
                textView.setText(null);
            }
        }
    }

    /**
     * Returns null only for a null subtitle; every other case fills html, style and cssClass.
     */
    public static SubtitleCue convertToHtml(LVSubtitle subtitle) {
        SubtitleCue sc = null;
        if (subtitle != null) {
            switch (subtitle.getType()) {
                case IMAGE_SMPTE:
                    sc = convertImageSubtitle(subtitle);
                    break;
                case TEXT_TTML:
                    // a TTML cue may carry an SMPTE image instead of text
                    String smpteLine = subtitle.getText();
                    // The raw getText value is searched because convertImageSubtitle parses that
                    // same value.
                    if (smpteLine.contains("<smpte:image")) {
                        sc = convertImageSubtitle(subtitle);
                    } else {
                        sc = new SubtitleCue();
                        sc.html = subtitle.getTextHtml();
                        sc.style = "";
                        sc.cssClass = "text-sub text-ttml";
                    }
                    break;
                case TEXT_WEBVTT:
                    sc = new SubtitleCue();
                    sc.html = subtitle.getTextHtml();
                    LVSubtitleSettingsAttributes settings = subtitle.getSettingsAttributes();

                    StringBuilder sb = new StringBuilder();
                    // Width is the cue size when the cue is full width or fits from its position,
                    // otherwise it is clipped at the right edge: position 30 with size 80 would
                    // reach 110, so the width becomes 70%.
                    if ((settings.getSize() == 100)
                            || ((settings.getPosition() + settings.getSize()) <= 100)) {
                        sb.append("width: ").append(settings.getSize()).append("%; ");
                    } else {
                        sb.append("width: ").append(100 - settings.getPosition()).append("%; ");
                    }

                    // A full-width cue gets no left offset.
                    if (settings.getSize() < 100) {
                        sb.append("left: ").append(settings.getPosition()).append("%; ");
                    }

                    if (!settings.getSnapToLine()) {
                        if (settings.getLine() < 50) {
                            sb.append("top: ").append(settings.getLine()).append("%; ").append("bottom: ").append("auto").append("; ");
                        } else {
                            sb.append("bottom: ").append(100 - settings.getLine()).append("%; ");
                        }
                    } else {
                        sb.append("top: auto; bottom: 0px; ");
                    }

                    // Align types 0 and 3 map to left and types 2 and 4 to right, each with
                    // matching flex alignment; any other value, such as 1, adds no alignment
                    // rules.
                    switch (settings.getAlignType()) {
                        case 0:
                        case 3:
                            sb.append("text-align: left; ");
                            sb.append("justify-content: flex-start");
                            break;
                        case 2:
                        case 4:
                            sb.append("text-align: right; ");
                            sb.append("justify-content: flex-end");
                            break;
                        default:
                            break;
                    }
                    sc.style = sb.toString();
                    sc.cssClass = "text-sub text-webvtt";

                    break;
                // Every other type is shown as HTML text with the SRT class and no inline style.
                default:
                    sc = new SubtitleCue();
                    sc.html = subtitle.getTextHtml();
                    sc.style = "";
                    sc.cssClass = "text-sub text-srt";
                    break;
            }
        }
        return sc;
    }


    private static SubtitleCue convertImageSubtitle(LVSubtitle subtitle) {
        SubtitleCue sc;
        sc = new SubtitleCue();
        final String startHtml = "<img width=\"100%\" height=\"100%\" src=\"data:image/png;base64,";
        final String endHtml = "\" >";
        String base64StartString = "ase64";// matching for both base64 & Base64
        // For <smpte:image encoding="Base64">ABC</smpte:image>, the steps below leave ABC: first
        // the text from the base64 marker on, then the text after the next '>', then the text
        // before the next '<'.
        String imageSubTitle = subtitle.getText();
        // get base 64 string
        String base64ImageSubstitle = imageSubTitle.substring(imageSubTitle.indexOf(base64StartString));
        // get only image string without tags
        base64ImageSubstitle = base64ImageSubstitle.substring(base64ImageSubstitle.indexOf(">") + 1);
        // split with < char and get only image string
        base64ImageSubstitle = base64ImageSubstitle.split("<")[0];
        // keep the payload inside the src attribute
        base64ImageSubstitle = base64ImageSubstitle.replace("&", "&amp;").replace("\"", "&quot;");
        StringBuilder html = new StringBuilder();
        html.append(startHtml);
        html.append(base64ImageSubstitle);
        html.append(endHtml);
        sc.html = html.toString();
        // The defaults cover the whole area from 0,0; each pattern that matches overrides its
        // pair, and only its first match is used.
        PositionInfo pos = new PositionInfo();
        Matcher extentMatcher = extentPattern.matcher(subtitle.getText());
        if (extentMatcher.find()) {
            pos.width = extentMatcher.group(1);
            pos.height = extentMatcher.group(2);
        }
        Matcher originMatcher = originPattern.matcher(subtitle.getText());
        if (originMatcher.find()) {
            pos.left = originMatcher.group(1);
            pos.top = originMatcher.group(2);
        }
        StringBuilder style = new StringBuilder();
        // Matched values keep their own units, so the style reads like top: 10%; left: 5%; width:
        // 80%; height: 20%.
        style.append("top: ").append(pos.top).append("; ");
        style.append("left: ").append(pos.left).append("; ");
        style.append("width: ").append(pos.width).append("; ");
        style.append("height: ").append(pos.height);
        sc.style = style.toString();
        sc.cssClass = "img-smpte";
        return sc;
    }

    /**
     * Result of convertToHtml, holding inline CSS, HTML markup and class names; cssClass starts
     * empty.
     */
    public static final class SubtitleCue {
        public String style;
        public String html;
        public String cssClass = "";
    }

    /**
     * Position strings for an image cue, defaulting to the top-left corner with full width and
     * full height.
     */
    private static final class PositionInfo {
        String top;
        String left;
        String width;
        String height;

        private PositionInfo() {
            this.top = "0";
            this.left = "0";
            this.width = "100%";
            this.height = "100%";
        }
    }
}
