/*
 * Describes one subtitle track offered to the player: its name, language, type and sub-type codes,
 * and whether it is selected. "default" stands in for a missing name or language.
 */
package com.drataza.lvmediaplayer;

public class LVSubtitleTrack {

    /**
     * Sub-type codes, stored in subtitleSubType.
     */
    public static final byte 	SubType_Unknown = 0;
    public static final byte 	SubType_Chapter = 1;
    public static final byte 	SubType_Narrative = 2;
    public static final byte 	SubType_ClosedCaption = 3;	
    public static final byte 	SubType_MediaDescription = 4; 

    private String name = null;
    private String language = null;
    private int subtitleType = 0; 
    private boolean selected = false;
    private int subtitleSubType = 0;

    /**
     * The subType argument fills subtitleType, and subtitleSubType fills the sub-type.
     */
    public LVSubtitleTrack(String name, String language, int subType, boolean selected, int subtitleSubType) {
        this.name = name;
        this.language = language;
	this.subtitleType = subType;
        this.selected = selected;
	this.subtitleSubType = subtitleSubType;
    }

    public int getSubtitleType() {
	return subtitleType;
    }
    
    public int getSubtitleSubType() {
	return subtitleSubType;
    }

    public String getLanguage() {
        // A null language is reported as "default".
        return (null != language) ? language : "default";
    }

    public String getName() {
        return (null != name) ? name : "default";
    }
    
    public boolean IsSelected() {
        return selected;
    }
}
