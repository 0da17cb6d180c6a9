// Stand-in for a class of the Youbora analytics library that no registry serves: the base of a
// player plugin. It holds the options (the bundled Options, merged with the app's), the player it
// monitors and the getters a subclass overrides to read that player, and hands the subclass's
// *Handler calls to its ViewManager, which sends the events.
package com.npaw.youbora.plugins;

import com.npaw.youbora.youboralib.data.Options;
import com.npaw.youbora.youboralib.managers.ViewManager;

import java.util.Map;

public class PluginGeneric {

    protected String pluginName;
    protected String pluginVersion;
    protected Object player;

    private final Options options = new Options();
    private final ViewManager viewManager;

    public PluginGeneric(Map<String, Object> options) {
        if (options != null) {
            this.options.setOptions(options);
        }
        init();
        viewManager = new ViewManager(this);
    }

    /** Runs in the constructor, before the ViewManager exists: a subclass names itself here. */
    protected void init() {
        pluginName = "Generic";
        pluginVersion = "1.0-Generic";
    }

    public Map<String, Object> getOptions() { return options; }

    public String getPluginVersion() { return pluginVersion; }

    /** With no player there is nothing to read: the events still go, and the playhead isn't read. */
    public void startMonitoring(Object player) {
        this.player = player;
        if (player != null) {
            viewManager.startMonitoring();
        }
    }

    /** Ends the view that is going on and stops reading the playhead. */
    public void stopMonitoring() {
        viewManager.sendStop();
        viewManager.stopMonitoring();
    }

    public void enableBufferMonitor() { viewManager.enableBufferMonitor(); }

    public void enableSeekMonitor() { viewManager.enableSeekMonitor(); }

    // What a subclass reads from its player; null means not known (the "media" options, if set, win).

    public String getResource() { return null; }

    public String getTitle() { return null; }

    public String getRendition() { return null; }

    public String getPlayerVersion() { return null; }

    public Double getMediaDuration() { return null; }

    public Double getPlayhead() { return null; }

    public Double getThroughput() { return null; }

    public Double getBitrate() { return null; }

    public Boolean getIsLive() { return null; }

    // What a subclass reports about its player.

    public void playHandler() { viewManager.sendStart(); }

    public void joinHandler() { viewManager.sendJoin(); }

    public void pauseHandler() { viewManager.sendPause(); }

    public void resumeHandler() { viewManager.sendResume(); }

    public void seekingHandler() { viewManager.sendSeeking(); }

    public void seekedHandler() { viewManager.sendSeeked(); }

    public void bufferingHandler() { viewManager.sendBuffering(); }

    public void bufferedHandler() { viewManager.sendBuffered(); }

    public void ignoringAdHandler() { viewManager.sendIgnoringAd(); }

    public void ignoredAdHandler() { viewManager.sendIgnoredAd(); }

    public void endedHandler() { viewManager.sendStop(); }

    public void errorHandler(String message) { viewManager.sendError(message, null); }

    public void errorHandler(String message, String code) { viewManager.sendError(message, code); }
}
