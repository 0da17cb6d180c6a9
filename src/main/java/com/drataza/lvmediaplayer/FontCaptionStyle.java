/*
 * Adds a font style byte to the inherited display mode and color; the overridden getters only
 * delegate to CaptionStyle, so they behave exactly like the base.
 */
package com.drataza.lvmediaplayer;

public final class FontCaptionStyle extends CaptionStyle {
    private byte fontStyle;

    public FontCaptionStyle(byte displayMode, int color, byte fontStyle) {
        super(displayMode, color);
        this.fontStyle = fontStyle;
    }

    @Override
    public final int getColor() {
        return super.getColor();
    }

    @Override
    public final byte getDisplayMode() {
        return super.getDisplayMode();
    }

    public final byte getFontStyle() {
        return this.fontStyle;
    }
}
