/*
 * Holds the fixed properties of one audio track: its name, its language, and whether it is
 * selected or the default. The constructor sets every value once, and the getters only read them.
 */
package com.drataza.lvmediaplayer;

public class LVAudioTrack 
{
	private String trackName = null;
	private String language = null;
	private boolean selected = false;
	private boolean isDefault =false;
	
	/*
	 * Class to represent an Audio Track.
	 * <p>
	 * @method LVAudioTrack
	 * @param String name of the audio track.
	 * @param String language of the audio track.
	 * @param boolean whether this is a selected audiotrack.
	 * @param boolean whether this is a default audiotrack.
	 */ 
	public LVAudioTrack(String TrackName, String Language, boolean Selected, boolean Default) 
	{
		// Null name or language values are stored as given and replaced only when read.
		trackName = TrackName;
		language = Language;
		selected = Selected;
		isDefault=Default;
	}

	/*
	 * Returns if an audio track is a default track.
	 * <p>
	 * @method IsDefault
	 * @return boolean
	 */
    public boolean IsDefault() 
    {
		return isDefault;
	}
    
    /*
	 * Returns if an audio track is a selected track.
	 * <p>
	 * @method IsSelected
	 * @return boolean
	 */
    public boolean IsSelected() {
		return selected;
	}
    
    /*
	 * Returns the language of an audio track.
	 * <p>
	 * @method getLanguage
	 * @return String
	 */
    public String getLanguage() 
    {
		// A null language reads as "default", so callers never get null, but they cannot tell a
		// missing language from one that is really named "default".
		if (language != null) {
			return language;
		} else {
			return "default";
		}
	}
    
    /*
	 * Returns the name of an audio track.
	 * <p>
	 * @method getName
	 * @return String
	 */
    public String getName() {
		// Like getLanguage, a null name is reported as "default".
		if (trackName != null) {
			return trackName;
		} else {
			return "default";
		}
	}

}
