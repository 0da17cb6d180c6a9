/*
 * Where a search starts from; decides the results screen's first filter.
 */
package net.telmeria.rockettv.view.search;

public enum SearchCaller {
    NON,
    VOD_OR_LIVE,
    REWIND,
    CREW
}
