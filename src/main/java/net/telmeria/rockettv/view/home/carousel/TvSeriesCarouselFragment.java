/*
 * Reuses the movie carousel for TV series and changes only three things: where the list is loaded
 * from, no banner, and the details screen opened on tap. The adapter, layout and item updates all
 * come from MovieCarouselFragment.
 */
package net.telmeria.rockettv.view.home.carousel;

import android.os.Bundle;

import net.telmeria.rockettv.session.TvSeriesRepository;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.tvseries.TvSeriesDetailsActivity;

/**
 * Carousel Fragment to display a list of TV series
 */
public class TvSeriesCarouselFragment extends MovieCarouselFragment {

    /**
     * A separate name is needed because calling the static newInstance would create a
     * MovieCarouselFragment.
     */
    public static TvSeriesCarouselFragment newSeriesInstance(Program sectionConfig) {
        TvSeriesCarouselFragment fragment = new TvSeriesCarouselFragment();
        Bundle args = new Bundle();
        args.putSerializable(SECTION_CONFIG, sectionConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadSection(ApiSource source) {
        // Series are loaded through the object returned by TvSeriesRepository.isSessionExpired(),
        // with this fragment as the response callback.
        TvSeriesRepository.isSessionExpired().loadTvSeriesAll(source, this);
    }

    @Override
    protected boolean hasBanner() {
        // With no banner, showBanner and the banner click path are not used for series.
        return false;
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder itemHolder) {
        // The cast requires every item in the adapter to be a SeriesItem; any other item type
        // throws ClassCastException.
        SeriesItem item = (SeriesItem) adapter.getItem(position);
        startActivity(TvSeriesDetailsActivity.createIntent(getActivity(),
                item.getTitle()));
    }
}
