/*
 * Holds the five cue settings, which are fixed in the constructor; the getters only return them
 * and never compute or change anything.
 */
package com.drataza.lvmediaplayer;

/**
 * WebVTT/DVB cue settings of a subtitle, filled by the native core: size, position and line in
 * percent, whether the line snaps to text lines, and the alignment (0/3 left, 2/4 right).
 */
public class LVSubtitleSettingsAttributes {
    private final int size;
    private final int position;
    private final boolean snapToLine;
    private final int line;
    private final int alignType;

    public LVSubtitleSettingsAttributes(int size, int position, boolean snapToLine, int line, int alignType) {
        this.size = size;
        this.position = position;
        this.snapToLine = snapToLine;
        this.line = line;
        this.alignType = alignType;
    }

    public int getSize() {
        return size;
    }

    public int getPosition() {
        return position;
    }

    public boolean getSnapToLine() {
        return snapToLine;
    }

    /**
     * Read together with getSnapToLine(), which says whether this value counts text lines or is a
     * percentage.
     */
    public int getLine() {
        return line;
    }

    public int getAlignType() {
        return alignType;
    }
}
