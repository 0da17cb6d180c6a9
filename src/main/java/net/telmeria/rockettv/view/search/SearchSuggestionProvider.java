package net.telmeria.rockettv.view.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent-suggestions provider for search. The authority string and mode 1 must match the values
 * used in saveRecentQuery.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public SearchSuggestionProvider() {
        setupSuggestions("net.telmeria.rockettv.view.search.SearchSuggestionProvider", 1);
    }
}
