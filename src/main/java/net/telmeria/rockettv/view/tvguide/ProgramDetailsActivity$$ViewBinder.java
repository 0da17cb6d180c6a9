/*
 * Copies each view the program details screen needs out of the inflated layout into the activity's
 * fields, and clears those fields again when unbound. bind looks up fifteen views by resource id,
 * casts each one to its field's type and assigns it. The same watch-now bar view is both stored
 * and given the click listener that calls onWatchNowClicked. bind has to run before the activity
 * touches any of these fields, and unbind nulls exactly the fields that bind set.
 */
package net.telmeria.rockettv.view.tvguide;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.view.watchlist.WatchlistButton;

public class ProgramDetailsActivity$$ViewBinder<T extends ProgramDetailsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each cast below must use the view found
        // directly before it.
        View view;
        // The quoted description is only used when Butterknife reports an error, if the id is
        // missing from the layout or the view is not of the field's type.
        view = finder.findRequiredView(source, R.id.program_details_header, "field 'headerView'");
        target.headerView = (FrameLayout) finder.castView(view, R.id.program_details_header, "field 'headerView'");
        view = finder.findRequiredView(source, R.id.program_details_banner, "field 'programBanner'");
        target.programBanner = (ImageView) finder.castView(view, R.id.program_details_banner, "field 'programBanner'");
        view = finder.findRequiredView(source, R.id.program_details_channel, "field 'programChannelLogo'");
        target.programChannelLogo = (ImageView) finder.castView(view, R.id.program_details_channel, "field 'programChannelLogo'");
        // The description names both the field and the method because this one view feeds both. A
        // failure here points at either use.
        view = finder.findRequiredView(source, R.id.program_details_watch_now_bar, "field 'watchBar' and method 'onWatchNowClicked'");
        target.watchBar = (RelativeLayout) finder.castView(view, R.id.program_details_watch_now_bar, "field 'watchBar'");
        // Butterknife's debouncing listener drops a click that comes right after another one is
        // handled. A quick double tap therefore starts playback once, not twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is declared final in bind so this anonymous listener can capture it. The
                // listener calls straight into the activity's handler.
                target.onWatchNowClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.banner_loading_view, "field 'bannerLoading'");
        target.bannerLoading = (ProgressBar) finder.castView(view, R.id.banner_loading_view, "field 'bannerLoading'");
        view = finder.findRequiredView(source, R.id.program_watch_icon, "field 'watchNowIcon'");
        target.watchNowIcon = (ImageView) finder.castView(view, R.id.program_watch_icon, "field 'watchNowIcon'");
        view = finder.findRequiredView(source, R.id.program_watch_text, "field 'watchNowText'");
        target.watchNowText = (TextView) finder.castView(view, R.id.program_watch_text, "field 'watchNowText'");
        view = finder.findRequiredView(source, R.id.watchlist_button, "field 'watchlistButton'");
        target.watchlistButton = (WatchlistButton) finder.castView(view, R.id.watchlist_button, "field 'watchlistButton'");
        view = finder.findRequiredView(source, R.id.program_details_name, "field 'programName'");
        target.programName = (TextView) finder.castView(view, R.id.program_details_name, "field 'programName'");
        view = finder.findRequiredView(source, R.id.program_details_year_rating, "field 'programSubTitle'");
        target.programSubTitle = (TextView) finder.castView(view, R.id.program_details_year_rating, "field 'programSubTitle'");
        view = finder.findRequiredView(source, R.id.program_details_timing, "field 'programTiming'");
        target.programTiming = (TextView) finder.castView(view, R.id.program_details_timing, "field 'programTiming'");
        view = finder.findRequiredView(source, R.id.program_details_desc, "field 'programDesc'");
        target.programDesc = (TextView) finder.castView(view, R.id.program_details_desc, "field 'programDesc'");
        view = finder.findRequiredView(source, R.id.program_details_rewind_listings_list, "field 'rewindListingsList'");
        target.rewindListingsList = (LinearLayout) finder.castView(view, R.id.program_details_rewind_listings_list, "field 'rewindListingsList'");
        view = finder.findRequiredView(source, R.id.program_details_rewind_listings_loading, "field 'rewindListingsLoading'");
        target.rewindListingsLoading = (ProgressBar) finder.castView(view, R.id.program_details_rewind_listings_loading, "field 'rewindListingsLoading'");
        view = finder.findRequiredView(source, R.id.program_details_rewind_listings_holder, "field 'rewindListingsHolder'");
        target.rewindListingsHolder = (FrameLayout) finder.castView(view, R.id.program_details_rewind_listings_holder, "field 'rewindListingsHolder'");
    }

    @Override
    public void unbind(T target) {
        // Each field assigned in bind is set back to null here, so the activity no longer holds
        // the layout's views once unbound. The order of the assignments does not matter.
        target.headerView = null;
        target.programBanner = null;
        target.programChannelLogo = null;
        target.watchBar = null;
        target.bannerLoading = null;
        target.watchNowIcon = null;
        target.watchNowText = null;
        target.watchlistButton = null;
        target.programName = null;
        target.programSubTitle = null;
        target.programTiming = null;
        target.programDesc = null;
        target.rewindListingsList = null;
        target.rewindListingsLoading = null;
        target.rewindListingsHolder = null;
    }
}
