/*
 * Application entry point that stores the base context in a static field during onCreate and
 * exposes it to other code. initComponents must run after onCreate has set that context. It brings
 * up the app's singletons in a fixed order, with local data store autosave switched off so that
 * their writes reach the file once at the end.
 */
package net.telmeria.rockettv;

import android.app.Application;
import android.content.Context;

import java.io.File;

import net.telmeria.http.client.HttpClientFactory;
import net.telmeria.rockettv.api.AppConstants;
import net.telmeria.rockettv.api.LocalDataStore;
import net.telmeria.rockettv.analytics.AnalyticsManager;
import net.telmeria.rockettv.epg.ProgramDatabase;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.api.log.RemoteLogger;
import net.telmeria.rockettv.session.BookmarkCache;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.MovieManager;
import net.telmeria.rockettv.session.PromotionsRepository;
import net.telmeria.rockettv.session.RewindRepository;
import net.telmeria.rockettv.session.SearchRepository;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.session.WatchlistManager;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.PubNubManager;
import net.telmeria.rockettv.view.UiUtils;

public class RocketTVApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        if (AppUtils.isProductionBuild()) {
        }
        super.onCreate();

        // Any code that reads getAppContext, including LocalDataStore's constructor, gets null
        // until this line runs.
        appContext = getBaseContext();

        UiUtils.initScreenMetrics(appContext);
    }


    public static void initComponents() {
        ProgramDatabase.getInstance().init(appContext);

        LocalDataStore dataStore = LocalDataStore.getInstance();
        // Suspends per-put file writes during startup; the saveToFile call below writes once and
        // turns autosave back on.
        dataStore.disableAutoSave();
        createCacheDatabase();
        Localization.getInstance().attach(appContext);
        AppConstants.getInstance().load(appContext);
        ConfigManager.getInstance();
        MovieManager.getInstance();
        ChannelCache.getInstance();
        // These calls are made only for their side effects; the returned values are dropped.
        PromotionsRepository.isSessionExpired();
        SessionManager.getInstance();
        RewindRepository.isSessionExpired();
        WatchlistManager.getInstance();
        SubscriptionsRepository.isSessionExpired();
        SearchRepository.isSessionExpired();
        BookmarkCache.getInstance();
        PubNubManager.getInstance();

        // Reads the remote logger settings from ConfigManager.
        RemoteLogger.init(appContext, ConfigManager.getInstance().getRemoteLoggerConfig());
        dataStore.saveToFile();

        AnalyticsManager.getInstance().start(appContext);
    }

    private static void createCacheDatabase() {
        // The HTTP client's cache file is placed in the app cache directory.
        File staticCache = new File(getAppContext().getCacheDir(), "ROCKETTV_CACHE.db");
        HttpClientFactory.getDispatcher().enableCache(staticCache, Logger.getInstance());
    }

    public static Context getAppContext() {
        return appContext;
    }

}
