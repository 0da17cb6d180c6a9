/*
 * Empties the cached program catalogue in the program database and the local data store. It then
 * turns off auto-save, re-runs init on each session singleton so it rebuilds its state from the
 * emptied store, and writes the store to file once at the end.
 */
package net.telmeria.rockettv.session;

import net.telmeria.rockettv.api.LocalDataStore;
import net.telmeria.rockettv.epg.ProgramDatabase;

// Central place to remove all cached (RAM, DB) program catalogue
public class CacheClearer {

    public static void clearAll() {
        ProgramDatabase.getInstance().clearPrograms();

        LocalDataStore.getInstance().clear();
        // Auto-save is off while the managers re-initialise, and the single saveToFile at the end
        // persists the result.
        LocalDataStore.getInstance().disableAutoSave();

        ChannelCache.getInstance().init();
        MovieManager.getInstance().init();
        PromotionsRepository.isSessionExpired().init();
        RewindRepository.isSessionExpired().init();
        SearchRepository.isSessionExpired().init();
        SubscriptionsRepository.isSessionExpired().init();
        SessionManager.getInstance().init();
        WatchlistManager.getInstance().init();
        BookmarkCache.getInstance().init();

        LocalDataStore.getInstance().saveToFile();
    }
}
