/*
 * Shows a two-dimensional TV guide: a vertical channel list on the left, a horizontal time bar of
 * 30-minute marks along the top, and one horizontal row of programs per channel. The schedule
 * table scrolls freely. Its vertical offset is mirrored onto the channel list and its horizontal
 * offset onto the time bar, and manual scrolling of the channel list is mirrored back. Data
 * arrives through ChannelCache callbacks in a chain: user channels, then favorites, then the
 * schedule for the selected day, which finally builds the rows. A one-minute timer moves the "now"
 * line and refreshes each row's live program while today is shown.
 */
package net.telmeria.rockettv.view.tvguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.custom.LockableHorizontalScrollView;
import net.telmeria.rockettv.view.custom.TwoDScrollView;
import net.telmeria.rockettv.view.livetv.LiveTVActivity;

/**
 * Acts as its own listener for channel-list scroll changes, for ChannelCache responses, for
 * channel taps and for schedule-table scrolls.
 */
public class ProgramsTableFragmentTwoDScroll extends ProgramsTableFragment implements ViewTreeObserver.OnScrollChangedListener,
        ResponseListener, SelectableRecyclerAdapter.ItemSelectListener, TwoDScrollView.ScrollListener {

    /**
     * Start of the day being displayed. It is always truncated to midnight and is also the key for
     * schedule lookups in ChannelCache.
     */
    private Calendar currentDate;
    private TimeFormatter timeFormatter;
    /**
     * Program rows keyed by channel id, so that filters and timer refreshes can reach a channel's
     * row directly.
     */
    private HashMap<String, RecyclerView> rowViews;
    private ChannelCache channelManager;
    private List<ProgramDetails> channels;
    /**
     * Broadcasts for currentDate keyed by channel id. A channel missing from the map gets an empty
     * row.
     */
    private HashMap<String, List<Broadcast>> programsByChannel;
    private Timer refreshTimer;
    /**
     * Pixel width of one minute of airtime. Every horizontal position in the guide is minutes
     * multiplied by this value, offset by channelListWidth.
     */
    private int rowHeight;
    private int minuteWidth;
    private int channelListWidth;

    @Bind(R.id.day_time_scroller)
    LockableHorizontalScrollView timeBarScroll;
    @Bind(R.id.day_time_holder)
    RelativeLayout timeBarHolder;
    @Bind(R.id.programs_schedule_table)
    TwoDScrollView scheduleTableScroller;
    @Bind(R.id.schedule_rows_holder)
    LinearLayout rowsHolder;
    @Bind(R.id.channels_list)
    RecyclerView channelsRecyclerView;
    @Bind(R.id.tv_guide_loading_view)
    ProgressBar loadingView;
    @Bind(R.id.go_to_now_button)
    TextView goToNowButton;
    @Bind(R.id.channel_list_scroller)
    NestedScrollView channelListScroller;
    @Bind(R.id.now_line_view)
    View nowLineView;
    @Bind(R.id.now_line_head)
    TextView nowLineHead;

    /**
     * X position of the now line in schedule-table coordinates. It is recomputed by populateRows
     * and updateNowLine, and read by scrollToNow and updateGoToNowVisibility.
     */
    private int nowLineX;
    /**
     * Ids of channels whose rows are shown. loadChannelRow reads it without a null check, so
     * setupChannelList or setChannelFilter must set it before any rows are built.
     */
    private List<String> favoriteChannelIds;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_programs_table_two_d;
    }

    @Override
    protected void initViews() {

        // initialize local vars
        currentDate = Calendar.getInstance();
        // Truncating to midnight keeps the day key stable no matter what time the guide is opened.
        UiUtils.truncateToDayStart(currentDate);

        goToNowButton.setText(translateRes(R.string.tv_guide_button_on_now));
        nowLineHead.setText(translateRes(R.string.tv_guide_now_line_head));

        minuteWidth = (int) getContext().getResources().getDimension(R.dimen.tv_guid_minute_width);
        rowHeight = (int) getResources().getDimension(R.dimen.tv_guide_row_height);
        channelListWidth = (int) getContext().getResources().getDimension(R.dimen.tv_guide_channel_list_width);
        // The time bar labels use a 12-hour clock with an AM/PM marker in the current app locale.
        timeFormatter = new TimeFormatter("hh:mm a", Localization.getCurrentLocale());
        rowViews = new HashMap<>();
        // time bar

        buildTimeBar();

        // get data
        channelManager = ChannelCache.getInstance();

        // The cached list may be null or empty here. In that case onResume starts a network load
        // instead of building rows.
        channels = channelManager.getUserChannels();
        // setup channel list

        setupChannelList();


        // Registers the two scroll-sync listeners. onTwoDScrolled and onScrollChanged each detach
        // the other side while they scroll it, which keeps the two from feeding each other.
        scheduleTableScroller.setTwoDScrollListener(this);
        channelListScroller.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // set up a 1-min timer to refresh the now line and live row program title/progress
        refreshTimer = new Timer();
        // First fires one minute after resume and then every minute. The timer thread cannot touch
        // views, so the work is posted to the UI thread.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewingToday()) {
                            updateNowLine();
                            ProgramsAdapter adapter;
                            for (RecyclerView rowView : rowViews.values()) {
                                adapter = (ProgramsAdapter) rowView.getAdapter();
                                // Refreshes the live item and the one after it, so a program that
                                // just ended and the one just starting both redraw their title and
                                // progress.
                                adapter.notifyItemChanged(adapter.getLiveItemPosition());
                                adapter.notifyItemChanged(adapter.getLiveItemPosition() + 1);
                            }
                        }
                    }
                });
            }
        }, 60000, 60000);

        // With no cached channels, the full load chain starts with USER_CHANNELS. Otherwise the
        // schedule is only loaded when no rows have been built yet, so returning to a populated
        // guide does not rebuild it.
        if (channels == null || channels.isEmpty()) {
            channelManager.loadUserChannels(this);
        } else {
            if (rowsHolder.getChildCount() == 0) {
                // Posting defers loadSchedule until after the current UI pass instead of running
                // it inside onResume.
                rowsHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        loadSchedule();
                    }
                });
            }
        }

        if (channelsRecyclerView != null && channelsRecyclerView.getAdapter() != null) {
            channelsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the minute refresh while paused. onResume creates a new Timer, because a cancelled
        // Timer cannot be rescheduled.
        refreshTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        // The channel-list scroll listener was added to the view tree observer, so it is removed
        // explicitly before the views go away.
        channelListScroller.getViewTreeObserver().removeOnScrollChangedListener(this);
        refreshTimer = null;
        currentDate = null;
        timeFormatter = null;
        channelManager = null;
        channels = null;
        favoriteChannelIds = null;
        rowViews = null;
        programsByChannel = null;
        listener = null;

        super.onDestroyView();
    }

    @Override
    public void onTwoDScrolled(int l, int t) {
        // The channel-list listener is detached during this scroll. Otherwise the resulting
        // onScrollChanged would scroll the table again and start a loop.
        channelListScroller.getViewTreeObserver().removeOnScrollChangedListener(this);
        channelListScroller.scrollTo(0, scheduleTableScroller.getScrollY());
        channelListScroller.getViewTreeObserver().addOnScrollChangedListener(this);
        // The time bar has its own scrolling disabled and only ever follows the table's horizontal
        // offset.
        timeBarScroll.scrollTo(scheduleTableScroller.getScrollX(), 0);
        updateGoToNowVisibility();
    }

    @Override
    public void onScrollChanged() {
        if (scheduleTableScroller != null) {
            // Clearing the table's listener stops the table from echoing this scroll back to the
            // channel list. Only the vertical offset is copied; the table's horizontal offset is
            // kept.
            scheduleTableScroller.setTwoDScrollListener(null);
            scheduleTableScroller.scrollTo(scheduleTableScroller.getScrollX(), channelListScroller.getScrollY());
            scheduleTableScroller.setTwoDScrollListener(this);
        }
    }

    @OnClick(R.id.go_to_now_button)
    public void scrollToNow() {
        if (isViewingToday()) {
            // Centers the now line in the viewport. For example, with nowLineX = 2000 and a 800 px
            // wide time bar, the table scrolls to x = 1600. On another day, the host is asked to
            // switch to today instead.
            scheduleTableScroller.smoothScrollTo(nowLineX - timeBarScroll.getWidth() / 2, scheduleTableScroller.getScrollY());
        } else {
            if (listener != null) {
                listener.onTodaySelected();
            }
        }
    }

    @Override
    public void onItemSelected(int index, SelectableRecyclerAdapter.ItemHolder itemHolder) {
        // find the channel row and launch the live player if possible

        ChannelAdapter adapter = (ChannelAdapter) channelsRecyclerView.getAdapter();
        // Channel list positions map to channels through the adapter, and the row lookup uses the
        // channel id as its key.
        ProgramDetails selectedChannel = (ProgramDetails) adapter.getItem(index);
        RecyclerView programRow = rowViews.get(selectedChannel.getId());

        Broadcast broadcast;
        Intent intent;

        if (programRow != null) {
            ProgramsAdapter programsAdapter = (ProgramsAdapter) programRow.getAdapter();
            if (programsAdapter != null && programsAdapter.getItemCount() > 0) {
                broadcast = programsAdapter.getProgram(programsAdapter.getLiveItemPosition());
                // Plays the live broadcast directly only if one exists and is not catch-up
                // enabled. Every other case, including a missing row or an empty schedule, falls
                // through to opening the channel.
                if (broadcast != null && !broadcast.isCatchupEnabled()) {
                    intent = LiveTVActivity.createProgramIntent(getActivity(), broadcast);
                    getActivity().startActivity(intent);
                    return;
                }
            }
        }

        intent = LiveTVActivity.createChannelIntent(getActivity(), selectedChannel.getId());
        getActivity().startActivity(intent);
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // A failed request shows the spinner and disables the host's controls.
        loadingView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onControlsDisabled();
        }
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError responseError) {
        // Responses that arrive while the fragment is not visible are dropped entirely, so none of
        // the later steps in the chain run.
        if (isVisible())
        {
            if (responseError == null) {
                switch (endpoint) {
                    case USER_CHANNELS:
                        channels = ChannelCache.getInstance().getUserChannels();
                        // With channels present, the chain continues to favorites. With none, a
                        // dialog explains this and leaves the screen when it is dismissed.
                        if (channels != null && !channels.isEmpty()) {
                            channelManager.loadFavorites(this);
                        } else {
                            UiUtils.showSimpleDialog(null,
                                    translateRes(R.string.livetv_dialog_no_channels_found),
                                    translateRes(R.string.livetv_dialog_no_channels_found_close),
                                    getActivity(),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            getActivity().onBackPressed();
                                        }
                                    });
                        }
                        break;
                    case FAV_CHANNELS:
                        setupChannelList();
                        // setupChannelList runs first because loadChannelRow, reached through
                        // loadSchedule, depends on favoriteChannelIds being set.
                        loadSchedule();
                        break;
                    case CHANNELS_SCHEDULE_CONTENT:
                        programsByChannel = channelManager.getProgramsByDate(currentDate);
                        if (programsByChannel == null) {
                            // An empty map lets populateRows build one empty row per channel
                            // instead of failing on a missing schedule.
                            programsByChannel = new HashMap<>();
                        }
                        populateRows();
                        break;
                    default:
                        break;
                }
            } else {
                // On an API error the spinner is hidden and controls are re-enabled before the
                // error is shown, so the screen is not left blocked.
                loadingView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onControlsEnabled();
                }
                UiUtils.showError(responseError, getActivity());
            }
        }
    }

    @Override
    public void setSelectedDay(Calendar day) {
        // The time is copied into the existing Calendar and truncated, so any time on the chosen
        // day selects the same schedule.
        currentDate.setTimeInMillis(day.getTimeInMillis());
        UiUtils.truncateToDayStart(currentDate);
        loadSchedule();
    }

    @Override
    public void setChannelFilter(List<String> favIds) {
        favoriteChannelIds = favIds;

        List<ProgramDetails> filteredChannels = new ArrayList<>();
        // Keeps the original channel order and drops channels whose id is not in favIds. The
        // existing row views are then only shown or hidden, not rebuilt.
        for (ProgramDetails lc : channels) {
            if (favIds.contains(lc.getId())) {
                filteredChannels.add(lc);
            }
        }

        ((ChannelAdapter) channelsRecyclerView.getAdapter()).setChannels(filteredChannels);

        for (String rowId : rowViews.keySet()) {
            RecyclerView row = rowViews.get(rowId);
            if (favIds.contains(rowId)) {
                row.setVisibility(View.VISIBLE);
            } else {
                row.setVisibility(View.GONE);
            }
        }
    }

    private void loadSchedule() {
        // Cached data is used when present; otherwise the network load ends in
        // CHANNELS_SCHEDULE_CONTENT, which reads the cache and builds the rows.
        HashMap<String, List<Broadcast>> data = channelManager.getProgramsByDate(currentDate);

        // An empty cached map is treated as missing and triggers a network load. The load's
        // response is handled in the CHANNELS_SCHEDULE_CONTENT branch of onSuccess.
        if (data == null || data.isEmpty()) {
            channelManager.loadSchedule(currentDate, this);
        } else {
            programsByChannel = data;
            populateRows();
        }

    }

    private void buildTimeBar() {
        timeBarScroll.setScrollingEnabled(false);

        Calendar dayStart = Calendar.getInstance();
        dayStart.setTime(currentDate.getTime());
        UiUtils.truncateToDayStart(dayStart);
        TextView txtTime;
        RelativeLayout.LayoutParams lp;
        int txtTimeW;
        // Each label step covers 30 minutes, so its pixel width is 30 × minuteWidth.
        int timeItemW = 30 * minuteWidth;
        ImageView separator;

        Typeface lightFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
        int sidePadding = (int) getResources().getDimension(R.dimen.padding_large);

        timeBarHolder.removeAllViews();
        // Builds 49 labels, from 00:00 through the next midnight, so the bar spans the full day
        // plus the closing mark.
        for (int i = 0; i <= 48; i++) {
            txtTime = new TextView(getContext());
            txtTime.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_white));
            txtTime.setTypeface(lightFont);
            txtTime.setText(timeFormatter.format(dayStart.getTime()).toLowerCase());
            txtTime.setSingleLine();
            txtTime.setEllipsize(null);
            // Unique ids starting at 100 let each separator be anchored END_OF the label before
            // it.
            txtTime.setId(100 + i);
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            txtTimeW = UiUtils.measureTextWidth(txtTime);

            // Centers each label on its time position. For example, label 2 (01:00) with a 60 px
            // wide text is placed at channelListWidth + 2·timeItemW − 30.
            int tMargin = channelListWidth + i * timeItemW - txtTimeW / 2;

            MarginLayoutParamsCompat.setMarginStart(lp, tMargin);
            //drawing width only till the day ends
            if (i == 48) {
                // The final midnight label is clipped to its left half, so nothing is drawn past
                // the end of the day.
                lp.width = UiUtils.measureTextWidth(txtTime) / 2;
            }
            timeBarHolder.addView(txtTime, lp);

            if (i < 48) {
                // The separator fills the space between one label's right edge and the next
                // label's left edge, so label plus separator spans exactly timeItemW.
                int separatorW = timeItemW - txtTimeW;
                separator = new ImageView(getContext());
                separator.setImageResource(R.drawable.timeline_separator);
                separator.setScaleType(ImageView.ScaleType.FIT_XY);
                lp = new RelativeLayout.LayoutParams(separatorW, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                separator.setPadding(sidePadding, 0, sidePadding, 0);
                lp.addRule(RelativeLayout.END_OF, txtTime.getId());
                timeBarHolder.addView(separator, lp);
            }
            dayStart.add(Calendar.MINUTE, 30);
        }
    }

    private void populateRows() {
        // Rebuilds every row from scratch and resets both scrollers to the origin, so a new day
        // starts at the top-left.
        rowsHolder.removeAllViews();
        rowViews.clear();
        scheduleTableScroller.scrollTo(0, 0);
        channelListScroller.scrollTo(0, 0);
        System.gc();

        int visibleRowsCount = UiUtils.screenHeight / rowHeight + 1;

        // Each channel gets a row, in channel-list order, so row i lines up vertically with
        // channel i. Rows are all added to the holder and only hidden, never skipped, to keep that
        // alignment.
        for (int i = 0; i < channels.size(); i++) {
            loadChannelRow(channels.get(i).getId());
        }


        loadingView.setVisibility(View.GONE);
        // When today is shown, the now line is placed and the view scrolls to it. On other days
        // the line is hidden and the button is shown, because there it leads back to today.
        if (isViewingToday()) {
            nowLineView.setVisibility(View.VISIBLE);
            // set the now line position
            // start it from the x coordinate = (now * minute width)+channel list size
            nowLineX = computeNowLinePosition();
            updateNowLine();
            scrollToNow();
        } else {
            nowLineView.setVisibility(View.GONE);
            setGoToNowVisible(true);
        }
        if (listener != null) {
            listener.onControlsEnabled();
        }
        scheduleTableScroller.setVisibility(View.VISIBLE);
    }

    private boolean isViewingToday() {
        // Compares only the day of the year, taken from the current time.
        return currentDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    private void loadChannelRow(String channelId) {
        List<Broadcast> programs = programsByChannel.get(channelId);
        if (programs == null || programs.isEmpty()) {
            programs = new ArrayList<>();
        }

        ProgramsAdapter adapter;
        RecyclerView row;

        // Reuses an existing row by swapping in the new programs. Otherwise a new fixed-height
        // horizontal row is created.
        if (rowViews.containsKey(channelId)) {
            row = rowViews.get(channelId);
            adapter = (ProgramsAdapter) row.getAdapter();
            adapter.setPrograms(programs);
        } else {
            row = new RecyclerView(getContext());
            row.setHasFixedSize(true);

            // Turning off horizontal scrolling makes each row move only with the enclosing
            // schedule table, which keeps all rows aligned in time.
            LinearLayoutManager lm = new LinearLayoutManager(getContext()) {
                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            lm.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutManager(lm);
            // The adapter receives the day-start timestamp as the reference point for laying out
            // that day's programs.
            adapter = new ProgramsAdapter(getActivity(), programs, currentDate.getTimeInMillis());
            row.setAdapter(adapter);

            rowViews.put(channelId, row);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight);
            rowsHolder.addView(row, lp);
        }

        if (favoriteChannelIds.contains(channelId)) {
            row.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    private void setupChannelList() {

        // The visible set is reset to all of the user's channel ids, which clears any earlier
        // filter.
        favoriteChannelIds = ChannelCache.getInstance().getUserChannelIds();

        // Vertical scrolling is turned off so the list moves only through channelListScroller,
        // which is kept in step with the table.
        LinearLayoutManager llm = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        channelsRecyclerView.setLayoutManager(llm);
        ChannelAdapter adapter = new ChannelAdapter(channels);
        adapter.setSelectionListener(this);
        channelsRecyclerView.setAdapter(adapter);
        channelsRecyclerView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_start));
        channelsRecyclerView.setVisibility(View.VISIBLE);

        if (listener != null) {
            listener.onControlsEnabled();
        }
    }

    private void updateNowLine() {
        // adjust the px value based on the time
        if (nowLineView.getVisibility() == View.GONE) {
            return;
        }
        nowLineX = computeNowLinePosition();
        RelativeLayout.LayoutParams lineHeadLp = (RelativeLayout.LayoutParams) nowLineHead.getLayoutParams();
        // Only the head's start margin is set here.
        MarginLayoutParamsCompat.setMarginStart(lineHeadLp, nowLineX);
        nowLineHead.setLayoutParams(lineHeadLp);
    }

    private void updateGoToNowVisibility() {
        int viewW = timeBarScroll.getWidth();
        // Shows the button when the now line lies left of the visible range or beyond its right
        // edge, or when another day is shown. Otherwise it hides the button.
        if (nowLineX < timeBarScroll.getScrollX() || nowLineX > viewW + timeBarScroll.getScrollX() || !isViewingToday()) {
            setGoToNowVisible(true);
        } else {
            setGoToNowVisible(false);
        }
    }

    private void setGoToNowVisible(boolean b) {
        if (b) {
            // Each branch checks the current state first, so the scale animation runs only on a
            // real change and not on every scroll event.
            if (goToNowButton.getVisibility() == View.GONE) {
                goToNowButton.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_buttom_end));
                goToNowButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (goToNowButton.getVisibility() == View.VISIBLE) {
                goToNowButton.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_down_buttom_end));
                goToNowButton.setVisibility(View.GONE);
            }
        }
    }

    private int computeNowLinePosition() {
        Calendar now = Calendar.getInstance();
        int xHours = now.get(Calendar.HOUR_OF_DAY) * 60;
        int xMinutes = now.get(Calendar.MINUTE);

        // Minutes since midnight scaled to pixels and shifted past the channel list. At 14:30, for
        // example, this is 870 × minuteWidth + channelListWidth.
        int targetX = xHours + xMinutes;
        targetX *= minuteWidth;
        targetX += channelListWidth;

        return targetX;
    }
}
