/*
 * Shows the details of a single programme that arrives in the launching intent: the banner, the
 * channel logo, a watch-now bar that depends on whether the programme is past, live or future, the
 * text fields, a watchlist button and a list of rewind slots. init reads the programme into the
 * program field before anything else, and bindProgramDetails then fills every bound view from it.
 * For an EpgEntry the slots are rendered at once. For a ContentItem they are fetched by URL, and
 * the ResponseListener callbacks store and render the result. The share menu, the watch-now
 * handler and the row click listener all read the program field later.
 */
package net.telmeria.rockettv.view.tvguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.Date;
import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.api.log.Logger;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.session.RewindRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.model.Programme;
import net.telmeria.rockettv.model.ScheduleSlot;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.ContentLauncher;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.search.SearchCaller;
import net.telmeria.rockettv.view.watchlist.WatchlistButton;

/**
 * Program details page
 */

public class ProgramDetailsActivity extends BaseActivity implements ResponseListener {

    /**
     * Intent extra key under which createIntent stores the programme and init reads it
     * back.
     */
    private static final String PROGRAM_TO_DISPLAY = "PROGRAM_TO_DISPLAY";

    /**
     * Its height is set in bindProgramDetails to fit the poster when the poster has both
     * dimensions. Otherwise it keeps the height from the layout.
     */
    @Bind(R.id.program_details_header)
    FrameLayout headerView;
    @Bind(R.id.program_details_banner)
    ImageView programBanner;
    @Bind(R.id.program_details_channel)
    ImageView programChannelLogo;
    @Bind(R.id.program_details_watch_now_bar)
    RelativeLayout watchBar;
    @Bind(R.id.banner_loading_view)
    ProgressBar bannerLoading;
    @Bind(R.id.program_watch_icon)
    ImageView watchNowIcon;
    @Bind(R.id.program_watch_text)
    TextView watchNowText;
    @Bind(R.id.watchlist_button)
    WatchlistButton watchlistButton;


    @Bind(R.id.program_details_name)
    TextView programName;
    @Bind(R.id.program_details_year_rating)
    TextView programSubTitle;
    @Bind(R.id.program_details_timing)
    TextView programTiming;
    @Bind(R.id.program_details_desc)
    TextView programDesc;

    @Bind(R.id.program_details_rewind_listings_list)
    LinearLayout rewindListingsList;
    @Bind(R.id.program_details_rewind_listings_loading)
    ProgressBar rewindListingsLoading;
    @Bind(R.id.program_details_rewind_listings_holder)
    FrameLayout rewindListingsHolder;

    /**
     * Set once in init. A ContentItem's media list is replaced in onSuccess, so later row clicks
     * open indexes into the fetched segments.
     */
    private Programme program;

    /**
     * One listener is shared by every rewind row. It finds the slot from the row's tag instead of
     * the row's position among the list's children.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the boxed slot index that showRewindListings stored, and this cast
            // unboxes it.
            int i = (int) view.getTag();
            ContentLauncher.openContentAt(ProgramDetailsActivity.this, program, i);
        }
    };


    /**
     * init reads the extra back with getSerializableExtra under the same key, so the programme
     * must travel as a Serializable.
     */
    public static Intent createIntent(Activity activity, Programme programme) {
        Intent i = new Intent(activity, ProgramDetailsActivity.class);
        i.putExtra(PROGRAM_TO_DISPLAY, programme);
        return i;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_program_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(translateRes(R.string.program_details_title));

        // This has to run before bindProgramDetails, which reads the field throughout.
        program = (Programme) getIntent().getSerializableExtra(PROGRAM_TO_DISPLAY);
        bindProgramDetails();
    }


    private void bindProgramDetails() {
        // The channel cache is searched using the programme's title value. When nothing is found,
        // the logo view stays as the layout left it.
        ProgramDetails channel = ChannelCache.getInstance().getChannelById(program.getTitle());
        if (channel != null) {
            ImageLoader.builder().withItem(UiUtils.pickThumbnail176(channel)).into(programChannelLogo).load();
        }

        if (program.hasPoster()) {
            Picture pic = program.getPosterImage();
            // The header is resized only when both the width and the height are non-zero. A poster
            // with a zero dimension keeps the layout height and logs a warning, but still loads.
            if (pic.getWidth() != 0 && pic.getHeight() != 0) {
                headerView.getLayoutParams().height = UiUtils.getScaledHeight(pic, UiUtils.screenWidth);
            } else {
                Logger.logWarning("RocketTV_Log", "Program banner found without dimension [" + pic.getUrl() + "]");
            }
            // The progress bar is passed in as the placeholder view, and the image is requested at
            // the screen width.
            ImageLoader.builder().withItem(pic).into(programBanner).withPlaceholderView(bannerLoading).withResizeWidth(UiUtils.screenWidth).load();
        } else {
            // Without a poster no load will ever finish, so the spinner is hidden here and a fixed
            // placeholder drawable is shown.
            bannerLoading.setVisibility(View.GONE);
            programBanner.setBackgroundResource(R.drawable.placeholder_vod);
        }

        updateWatchNowState();

        programName.setText(Localization.getInstance().localize(program.getName()));
        StringBuilder subTitleBuilder = new StringBuilder();

        // The subtitle holds only the rating. A null rating leaves the subtitle empty.
        if (program.getRating() != null) {
            subTitleBuilder.append(program.getRating().toString());
        }

        programSubTitle.setText(subTitleBuilder.toString());
        String day = UiUtils.formatDayLabel(program.getMediaStartTime()).toUpperCase();
        TimeFormatter timeFormatter = new TimeFormatter("hh:mma", Localization.getCurrentLocale());
        // The text is built as "day | start - end". All three parts are upper-cased so the two
        // times read in the same case as the day label.
        String timeString = String.format("%s | %s - %s", day,
                timeFormatter.format(new Date(program.getMediaStartTime())).toUpperCase(),
                timeFormatter.format(new Date(program.getMediaEndTime())).toUpperCase());
        programTiming.setText(timeString);
        programDesc.setText(Localization.getInstance().localize(program.getDescription()));

        // EpgEntry is tested first, so its inline segments are used without a request. A
        // ContentItem gets its segments through onSuccess. Any other type hides the whole rewind
        // section.
        if (program instanceof EpgEntry) {
            showRewindListings(((EpgEntry) program).getSegments());
        } else if (program instanceof ContentItem) {
            RewindRepository.isSessionExpired().loadProgramById(program.getUrl(), this);
        } else {
            rewindListingsHolder.setVisibility(View.GONE);
        }

        // The watchlist entry is keyed by the programme URL together with the LINEAR delivery
        // type.
        watchlistButton.setContent(ContentItem.DeliveryType.LINEAR, program.getUrl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the button is refreshed after the user leaves
        // and comes back.
        watchlistButton.updateWatchlist(false);
    }

    private void updateWatchNowState() {


        // Only LIVE and FUTURE set whether the bar is enabled, so under PREVIOUS the bar keeps the
        // state it has from the layout. Only FUTURE hides the watchlist button. A status other
        // than these three leaves every view untouched.
        switch (program.getStatus()) {
            case PREVIOUS:
                watchNowIcon.setImageResource(R.drawable.program_details_play_rewind);
                watchNowText.setText(translateRes(R.string.program_details_watch_now));
                break;
            case LIVE:
                watchNowIcon.setImageResource(R.drawable.program_details_play_live);
                watchNowText.setText(translateRes(R.string.program_details_live_now));
                UiUtils.setViewEnabled(watchBar, true);

                break;
            case FUTURE:
                watchNowIcon.setImageResource(R.drawable.program_details_play_live);
                watchNowText.setText(translateRes(R.string.program_details_on_later));
                UiUtils.setViewEnabled(watchBar, false);
                watchlistButton.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.share_menu, menu);
        // The share item's title is set after inflating so it shows the translated string.
        menu.findItem(R.id.menu_item_share).setTitle(translateRes(R.string.common_action_share));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share does nothing until a programme is loaded. The base class still handles every item,
        // including share.
        if (program != null) {
            switch (item.getItemId()) {
                case (R.id.menu_item_share):
                    UiUtils.shareProgram(this, program);
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected SearchCaller getSearchType() {
        return SearchCaller.REWIND;
    }

    @OnClick(R.id.program_details_watch_now_bar)
    public void onWatchNowClicked() {
        // A Broadcast is opened as a whole item. Any other programme opens at index 0, the same as
        // clicking the first rewind row.
        if (program instanceof Broadcast) {
            ContentLauncher.openContentItem(this, (Broadcast) program);
        } else {
            ContentLauncher.openContentAt(this, program, 0);
        }
    }

    private void showRewindListings(List<ScheduleSlot> slots) {
        // The list is cleared first so that a second call, such as after the fetch in onSuccess,
        // replaces the rows instead of adding to them.
        if (rewindListingsList.getChildCount() > 0) {
            rewindListingsList.removeAllViews();
        }

        // The formatter, the separator colour and the separator height are each created once per
        // call and reused for every row.
        TimeFormatter clockFormatter = new TimeFormatter(
                localizer.getString(R.string.date_format_rewind_details_listing_tow), Localization.getCurrentLocale());

        int separatorColor = ContextCompat.getColor(this, R.color.text_color_white_40);
        int separatorHeight = getResources().getDimensionPixelSize(R.dimen.separator_height);
        for (int i = 0; i < slots.size(); i++) {
            ScheduleSlot slot = slots.get(i);

            // The row is inflated with attachToRoot false so it gets the list's layout params,
            // then it is added explicitly below.
            View row = getLayoutInflater().inflate(R.layout.rewind_listing_row, rewindListingsList, false);
            ((TextView) row.findViewById(R.id.rewind_listing_number)).setText(Localization.formatNumber(i + 1));

            ((TextView) row.findViewById(R.id.rewind_listing_name)).setText(localizer.localize(program.getName()));

            String startTime = clockFormatter.format(new Date(slot.getStartTime())).toUpperCase();

            ((TextView) row.findViewById(R.id.rewind_listing_time)).setText(startTime);
            // The tag is needed because separators are also children of the list. With three slots
            // the children are row, separator, row, separator, row, so the second row is child 2
            // but carries tag 1.
            row.setTag(i);
            row.setOnClickListener(rowClickListener);

            // The row's progress bar is filled from this slot.
            UiUtils.bindProgressForSegment(slot, ((ProgressBar) row.findViewById(R.id.rewind_listing_bookmark_progress)));
            rewindListingsList.addView(row);

            // separator between rows, none after the last one
            if (i < slots.size() - 1) {
                View separator = new View(this);
                separator.setBackgroundColor(separatorColor);
                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight);
                rewindListingsList.addView(separator, separatorParams);
            }
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // Only failures of the program-by-id request touch the view. Failures from other endpoints
        // are ignored.
        if (endpoint == ApiEndpoint.PROGRAM_BY_ID) {
            rewindListingsLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        // This callback only reacts to the program-by-id request that bindProgramDetails starts
        // for a ContentItem.
        if (endpoint == ApiEndpoint.PROGRAM_BY_ID) {
            rewindListingsLoading.setVisibility(View.GONE);
            // When the call returns an error, the whole rewind section is hidden instead of
            // showing an empty list.
            if (error != null) {
                rewindListingsHolder.setVisibility(View.GONE);
            } else {
                // This local shadows the field, so the next line uses this.program to reach the
                // displayed programme.
                EpgEntry program = (EpgEntry) response;
                ((ContentItem) this.program).setMediaList(program.getSegments());
                // The segments are stored on the displayed item before the rows are drawn, so row
                // indexes and openContentAt refer to the same list.
                showRewindListings(program.getSegments());
            }
        }
    }
}
