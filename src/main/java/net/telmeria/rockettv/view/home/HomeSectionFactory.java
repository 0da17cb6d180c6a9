/*
 * Maps a section Program to its fragment and to its container view id by matching the start of the
 * section title. Both methods test the prefixes in the same order, and the first match wins, so
 * they agree on what kind a title is. A new kind must be added to both.
 */
package net.telmeria.rockettv.view.home;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.home.carousel.MovieCarouselFragment;
import net.telmeria.rockettv.view.home.carousel.TvSeriesCarouselFragment;
import net.telmeria.rockettv.view.home.miniepg.MiniEPGFragment;
import net.telmeria.rockettv.view.home.promotions.HomePromotionsFragment;

/**
 * Helper class for {@link HomeFragment} for fragment creation based on the section name.
 */

public class HomeSectionFactory {

    public static BaseFragment createSectionFragment(Program sectionConfig) {
        // Example: a title starting with MOVIES_CAROUSEL gives a MovieCarouselFragment. An
        // unmatched title gives null, which HomeFragment skips. The promotions fragment is built
        // without the config.
        return sectionConfig.getTitle().startsWith("PROMOTIONS") ? HomePromotionsFragment.newInstance()
                : sectionConfig.getTitle().startsWith("MINI_EPG") ? MiniEPGFragment.newInstance(sectionConfig)
                : sectionConfig.getTitle().startsWith("WATCHLIST_CAROUSEL") ? WatchlistCarouselFragment.newInstance(sectionConfig)
                : sectionConfig.getTitle().startsWith("REWIND_CAROUSEL") ? RewindCarouselFragment.newInstance(sectionConfig)
                : sectionConfig.getTitle().startsWith("MOVIES_CAROUSEL") ? MovieCarouselFragment.newInstance(sectionConfig)
                : sectionConfig.getTitle().startsWith("TVSERIES_CAROUSEL") ? TvSeriesCarouselFragment.newSeriesInstance(sectionConfig)
                : null;
    }

    public static int getSectionViewId(Program sectionConfig) {
        // HomeFragment adds each fragment to the container with this id, so sections shown
        // together need distinct ids. Movie carousels are split further by title suffix; for
        // example, MOVIES_CAROUSEL_FEATURED gets home_section_featured.
        return sectionConfig.getTitle().startsWith("PROMOTIONS") ? R.id.home_section_promotion
                : sectionConfig.getTitle().startsWith("MINI_EPG") ? R.id.home_section_mini_epg
                : sectionConfig.getTitle().startsWith("WATCHLIST_CAROUSEL") ? R.id.home_section_watchlist
                : sectionConfig.getTitle().startsWith("REWIND_CAROUSEL") ? R.id.home_section_rewind
                : sectionConfig.getTitle().startsWith("MOVIES_CAROUSEL") ?
                (sectionConfig.getTitle().endsWith("PREMIER") ? R.id.home_section_premier
                        : sectionConfig.getTitle().endsWith("NEW_RELEASES") ? R.id.home_section_new_releases
                        : sectionConfig.getTitle().endsWith("FEATURED") ? R.id.home_section_featured
                        : sectionConfig.getDuration())
                : sectionConfig.getDuration();
    }


}
