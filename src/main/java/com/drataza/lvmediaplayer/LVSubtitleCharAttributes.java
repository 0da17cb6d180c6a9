/*
 * Presents two caption-style objects through flat getters. Each getter delegates to the foreground
 * or background style passed to the constructor, so a null style throws NullPointerException only
 * when one of its getters is called. Nothing is copied, so the values are read from the style
 * objects at call time.
 */
package com.drataza.lvmediaplayer;

/**
 * Style of one subtitle character, filled by the native core: the foreground (text) style and the
 * background style. Font style bits: 1 underline, 2 italic, 4 bold, 8 strike.
 */
public class LVSubtitleCharAttributes {
    private final FontCaptionStyle foreground;
    private final TransparentCaptionStyle background;

    public LVSubtitleCharAttributes(FontCaptionStyle foreground, TransparentCaptionStyle background) {
        this.foreground = foreground;
        this.background = background;
    }

    public byte getForegroundDisplayMode() {
        return foreground.getDisplayMode();
    }

    public int getForegroundColor() {
        return foreground.getColor();
    }

    /**
     * The bits can combine. For example, 6 (2 | 4) means italic and bold, and 9 (1 | 8) means
     * underline and strike.
     */
    public byte getForegroundFontStyle() {
        return foreground.getFontStyle();
    }

    public byte getBackgoundDisplayMode() {
        return background.getDisplayMode();
    }

    public int getBackgoundColor() {
        return background.getColor();
    }

    public char getBackgoundTransparencyLevel() {
        return background.getTransparencyLevel();
    }
}
