package net.telmeria.rockettv.view.search;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.SearchRecentSuggestions;

/**
 * Implementation of SearchRecentSuggestions that limits the number of recent queries stored.
 */

public class SearchHistoryLimited extends SearchRecentSuggestions {
    private int historyLimit;

    public SearchHistoryLimited(Context context, String providerAuthority, int recentSuggestionsMode, int maxHistoryRecords) {
        super(context, providerAuthority, recentSuggestionsMode);
        this.historyLimit = maxHistoryRecords;
    }

    @Override
    protected void truncateHistory(ContentResolver cr, int maxEntries) {
        // 'maxEntries' is ignored because we always want to enforce
        // the limit passed to the constructor (stored in 'historyLimit').
        super.truncateHistory(cr, historyLimit);
    }
}
