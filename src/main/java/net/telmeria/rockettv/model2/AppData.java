/*
 * Holds the whole parsed tenant configuration as one mutable bean, with one field per
 * configuration area and a plain getter and setter for each. Nothing is checked or copied: each
 * setter stores the reference it is given, and each getter returns that same object, so changes
 * made through a getter are seen by every holder. Every field stays null until its setter runs, so
 * readers must handle a part that was never set. Unlike most model2 types, AppData does not
 * implement Serializable.
 */
package net.telmeria.rockettv.model2;

import net.telmeria.logging.LoggerConfig;
import net.telmeria.rockettv.model.StringTable;
import net.telmeria.rockettv.update.UpdateInfo;
import java.util.HashMap;

/**
 * The tenant configuration as parsed: translations (tabs), image URLs (labels), the API servers
 * (lookup), the screens (layout), DRM (paging), analytics (resolver), the latest version, the app
 * settings, messaging (menu) and the remote logger (account).
 */
public class AppData {

    /**
     * The StringTable array is stored as given, so a caller that edits the array also changes what
     * getTabs returns.
     */
    private StringTable[] tabs;
    /**
     * The labels map is stored by reference, so later puts on the caller's map show up here too.
     */
    private HashMap<String, String> labels;
    private LookupTable lookup;
    private Layout layout;
    private Paging paging;
    private Resolver resolver;
    private UpdateInfo updateInfo;
    private AppSettings settings;
    private Menu2 menu;
    /**
     * Typed as the logging library's LoggerConfig rather than a model2 class, so this part comes
     * already shaped for that library.
     */
    private LoggerConfig account;

    public StringTable[] getTabs() {
        return tabs;
    }

    public void setTabs(StringTable[] tabs) {
        this.tabs = tabs;
    }

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public void setLabels(HashMap<String, String> labels) {
        this.labels = labels;
    }

    public LookupTable getLookup() {
        return lookup;
    }

    public void setLookup(LookupTable lookup) {
        this.lookup = lookup;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public Resolver getResolver() {
        return resolver;
    }

    public void setResolver(Resolver resolver) {
        this.resolver = resolver;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public AppSettings getSettings() {
        return settings;
    }

    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    public Menu2 getMenu() {
        return menu;
    }

    public void setMenu(Menu2 menu) {
        this.menu = menu;
    }

    public LoggerConfig getAccount() {
        return account;
    }

    public void setAccount(LoggerConfig account) {
        this.account = account;
    }
}
