/*
 * Extends CaptionStyle with a char transparency level fixed in the constructor; the getColor and
 * getDisplayMode overrides just return the base values, so only the extra getter adds anything.
 */
package com.drataza.lvmediaplayer;

public final class TransparentCaptionStyle extends CaptionStyle {
    private char transparencyLevel;

    public TransparentCaptionStyle(byte displayMode, int color, char transparencyLevel) {
        super(displayMode, color);
        this.transparencyLevel = transparencyLevel;
    }

    @Override
    public final int getColor() {
        return super.getColor();
    }

    @Override
    public final byte getDisplayMode() {
        return super.getDisplayMode();
    }

    public final char getTransparencyLevel() {
        return this.transparencyLevel;
    }
}
