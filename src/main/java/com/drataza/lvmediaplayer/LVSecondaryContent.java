package com.drataza.lvmediaplayer;

/**
 * A secondary content handed to the native core by LVMediaPlayer.addSecondaryContent(); the core
 * reads it, the Java side only passes it on.
 */
public class LVSecondaryContent {
}
