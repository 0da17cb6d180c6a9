/*
 * Holds a display mode and color fixed at construction; there are no setters, so subclasses read
 * them only through the getters.
 */
package com.drataza.lvmediaplayer;

/**
 * Value object describing caption rendering style: display mode and color.
 */
public class CaptionStyle {
    private byte displayMode;
    private int color;

    public CaptionStyle(byte displayMode, int color) {
        this.displayMode = displayMode;
        this.color = color;
    }

    public int getColor() { return color; }

    public byte getDisplayMode() { return displayMode; }
}
