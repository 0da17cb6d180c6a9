package net.telmeria.rockettv.view.tvguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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
import java.util.concurrent.TimeUnit;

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
import net.telmeria.rockettv.view.livetv.LiveTVActivity;

/**
 * Guide screen with a channel column, a time bar and one horizontally scrolling row per channel.
 * The time bar is the single scroll source; every row copies its scroll X, and one touch overlay
 * drives all three lists.
 */
public class ProgramsTableFragmentRecycler extends ProgramsTableFragment implements ResponseListener, SelectableRecyclerAdapter.ItemSelectListener {

    private ChannelCache channelManager;
    private HashMap<String, List<Broadcast>> programsByChannel;
    private Calendar selectedDate;
    private Timer refreshTimer;
    private List<String> channelIds;
    private TimeFormatter timeFormatter;
    private int nowLinePosition;
    @Bind(R.id.channels_list) RecyclerView channelsRecyclerView;
    @Bind(R.id.programs_rows_recycler) RecyclerView programsRowsRecycler;
    @Bind(R.id.day_time_holder) RelativeLayout timeBarHolder;
    @Bind(R.id.day_time_scroller) HorizontalScrollView timeBarScroll;
    @Bind(R.id.tv_guide_loading_view) ProgressBar loadingView;
    @Bind(R.id.go_to_now_button) TextView goToNowButton;
    @Bind(R.id.now_line_head) TextView nowLineHead;
    @Bind(R.id.now_line_view) View nowLineView;
    @Bind(R.id.touch_listener) View touchListenerView;

    /**
     * the width of one minute in pixels, read from resources
     */
    private int minuteWidth;
    /**
     * Pixel width of the channel column. The time bar labels and the now line are offset by it so
     * they line up with the program rows.
     */
    private int channelListWidth;
    /**
     * the row height in pixels, read from resources
     */
    private int rowHeight;

    private RowsAdapter rowsAdapter;
    private List<ProgramDetails> channels;
    private List<HorizontalScrollView> rowScrollViews;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_programs_table_recycler;
    }

    @Override
    protected void initViews() {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);

        // The overlay consumes every touch so the gesture listener alone moves the lists. This
        // keeps the channel column, the rows and the time bar in step.
        touchListenerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        this.rowScrollViews = new ArrayList<>();
        // select today by default. truncate the current time to midnight
        this.selectedDate = Calendar.getInstance();
        UiUtils.truncateToDayStart(selectedDate);

        goToNowButton.setText(translateRes(R.string.tv_guide_button_on_now));
        nowLineHead.setText(translateRes(R.string.tv_guide_now_line_head));

        minuteWidth = (int) getContext().getResources().getDimension(R.dimen.tv_guid_minute_width);
        rowHeight = (int) getResources().getDimension(R.dimen.tv_guide_row_height);
        channelListWidth = (int) getContext().getResources().getDimension(R.dimen.tv_guide_channel_list_width);
        timeFormatter = new TimeFormatter("hh:mm a", Localization.getCurrentLocale());

        buildTimeBar();

        channelManager = ChannelCache.getInstance();

        // Every time bar scroll updates the now button and pushes the same X to all rows, so the
        // rows must not be scrolled on their own.
        timeBarScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onTimeBarScrolled();
                syncRowScroll();
            }
        });


    }

    /**
     * Copies the time bar's scroll X to every row created so far, including rows not on screen, so
     * recycled rows come back aligned.
     */
    private void syncRowScroll() {
        for (HorizontalScrollView scrollView : rowScrollViews) {
            scrollView.scrollTo(timeBarScroll.getScrollX(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // create a timer that refreshes the now line once a minute, and makes the now line
        // move. only if the selected day is today.
        refreshTimer = new Timer();
        // Runs at once and then every 60 seconds on the timer thread. The UI work is posted to the
        // main thread. Only the live item and the one after it are redrawn, since those are the
        // two whose live state can change within a minute.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSelectedDateToday()) {
                            updateNowLine();
                            if (channels != null) {
                                for (HorizontalScrollView view : rowScrollViews) {
                                    // Each row scroll view holds exactly one child, the row
                                    // RecyclerView built in onCreateViewHolder, so the cast holds.
                                    ProgramsAdapter rowAdapter = (ProgramsAdapter) ((RecyclerView) view.getChildAt(0)).getAdapter();
                                    rowAdapter.notifyItemChanged(rowAdapter.getLiveItemPosition());
                                    rowAdapter.notifyItemChanged(rowAdapter.getLiveItemPosition()+1);
                                }
                            }
                        }
                    }
                });
            }
        }, 0, 60L * 1000);

        // load user channels data if not loaded yet
        if (channels == null || channels.isEmpty()) {
            channelManager.loadUserChannels(this);
        }

        // Refreshes channel views on resume, for example favourites that changed elsewhere. It
        // does nothing before setupChannelsList has set an adapter.
        notifyChannelsAdapter();
    }

    private void notifyChannelsAdapter() {
        if (channelsRecyclerView != null && channelsRecyclerView.getAdapter() != null) {
            channelsRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be reused, so onResume always creates a new one.
        refreshTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        // clear all references
        refreshTimer = null;
        this.selectedDate = null;
        this.timeFormatter = null;
        this.channelManager = null;
        this.channels = null;
        this.channelIds = null;
        this.programsByChannel = null;
        this.listener = null;
        this.rowsAdapter = null;

        super.onDestroyView();
    }

    @OnClick(R.id.go_to_now_button)
    public void scrollToNow() {
        if (isSelectedDateToday()) {
            // scroll the now line to the middle of the screen. this means - get the current scroll value,
            // subtract that from the now line position to get the difference, then subtract the width of the
            // time bar / 2 to get the correct scroll value to ensure the now line will be in the middle
            int targetScrollValue = nowLinePosition - timeBarScroll.getScrollX() - timeBarScroll.getWidth() / 2;
            timeBarScroll.scrollBy(targetScrollValue, 0);
        } else {
            // For another day there is no now line on screen, so the listener handles the jump to
            // today.
            if (listener != null) {
                // notify the listener the now button was pushed
                listener.onTodaySelected();
            }
        }
    }

    @Override
    public void onItemSelected(int index, SelectableRecyclerAdapter.ItemHolder item) {
        // get the selected channel
        ProgramDetails channel = (ProgramDetails) ((ChannelAdapter) channelsRecyclerView.getAdapter()).getItem(index);
        // open live tv on this channel
        Intent intent = LiveTVActivity.createChannelIntent(getActivity(), channel.getId());
        getActivity().startActivity(intent);
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        loadingView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onControlsDisabled();
        }
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        // Ignores replies that arrive after the fragment is hidden, since the views may already be
        // gone.
        if (!isVisible()) return;

        if (error != null) {
            loadingView.setVisibility(View.GONE);
            // notify the listener that loading finished
            if (listener != null) {
                listener.onControlsEnabled();
            }
            UiUtils.showError(error, getActivity());
        } else {
            // Loading is chained: USER_CHANNELS leads to FAV_CHANNELS, which leads to the
            // schedule. The schedule is fetched from the network only when nothing is cached for
            // the date, and that reply reads the cache and shows it.
            switch (endpoint) {
                case CHANNELS_SCHEDULE_CONTENT:
                    // channels schedule received. show it
                    programsByChannel = channelManager.getProgramsByDate(selectedDate);
                    if (programsByChannel == null) {
                        programsByChannel = new HashMap<>();
                    }
                    showPrograms(channels);
                    break;
                case USER_CHANNELS:
                    channels = ChannelCache.getInstance().getUserChannels();

                    if (channels == null || channels.isEmpty()) {
                        // user has no channels in their package. show an error dialog
                        UiUtils.showSimpleDialog(null,
                                translateRes(R.string.livetv_dialog_no_channels_found),
                                translateRes(R.string.livetv_dialog_no_channels_found_close),
                                getActivity(), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // With no channels the guide has nothing to show, so
                                        // closing the dialog leaves the screen.
                                        getActivity().onBackPressed();
                                    }
                                });
                    } else {
                        // load the favorite channels next
                        channelManager.loadFavorites(this);
                    }
                    break;
                case FAV_CHANNELS:
                    setupChannelsList();
                    loadPrograms();
                    break;

            }
        }
    }

    @Override
    public void setSelectedDay(Calendar day) {
        // set the day and clear the time to show/load its programs from midnight.
        selectedDate.setTimeInMillis(day.getTimeInMillis());
        UiUtils.truncateToDayStart(selectedDate);
        loadPrograms();
    }

    @Override
    public void setChannelFilter(List<String> channelIds) {
        this.channelIds = channelIds;
        List<ProgramDetails> channels = new ArrayList<>();
        // Keeps the cached channel order and keeps only the ids in the filter. An empty filter
        // gives empty lists.
        for (ProgramDetails channel : this.channels) {
            if (channelIds.contains(channel.getId())) {
                channels.add(channel);
            }
        }
        // first change the channels list
        ((ChannelAdapter) channelsRecyclerView.getAdapter()).setChannels(channels);

        // now change the channels list in the rows
        showPrograms(channels);
    }

    private void loadPrograms() {
        // The cached schedule is used when present. Otherwise a load is started and
        // CHANNELS_SCHEDULE_CONTENT shows what it stored.
        HashMap<String, List<Broadcast>> programs = channelManager.getProgramsByDate(selectedDate);
        if (programs == null || programs.isEmpty()) {
            channelManager.loadSchedule(selectedDate, this);
        } else {
            programsByChannel = programs;
            showPrograms(channels);
        }
    }

    private void buildTimeBar() {
        // init a calendar with the selected data with its time set to midnight
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate.getTime());
        UiUtils.truncateToDayStart(cal);

        // use the light sans-serif font
        Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);

        int separatorMargin = (int) getResources().getDimension(R.dimen.padding_large);

        timeBarHolder.removeAllViews();
        // 49 labels, from 00:00 to 24:00 in 30 minute steps, so the last label marks the end of
        // the day.
        for (int i = 0; i <= 48; ++i) {
            // create a TextView that contains the time. set the ID to 100+i to easy the relative alignment
            TextView timeView = new TextView(getContext());
            timeView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_white));
            timeView.setTypeface(typeface);
            String time = timeFormatter.format(cal.getTime()).toLowerCase();
            timeView.setText(time);
            timeView.setSingleLine();
            timeView.setEllipsize(null);
            // Ids start at 100 so that separators can use END_OF against the label before them.
            timeView.setId(100 + i);

            // align the time view center vertical to the parent
            RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            timeParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // measure the width of the time text
            int timeTextWidth = UiUtils.measureTextWidth(timeView);

            // move it left a little, so it will be centered on the time position in the schedule rows
            MarginLayoutParamsCompat.setMarginStart(timeParams, channelListWidth +
                    30 * i * minuteWidth - timeTextWidth / 2);

            if (i == 48) {
                // the last label gets half of its text width
                timeParams.width = UiUtils.measureTextWidth(timeView) / 2;
            }

            // add the time to the time bar
            timeBarHolder.addView(timeView, timeParams);

            // now add the separator. there is no need of a separator after the last time label
            if (i < 48) {
                // the separator's width should be as wide as the space between current and next items
                int separatorWidth = (30 * minuteWidth) - timeTextWidth;
                // create the view and set the drawable
                ImageView separatorView = new ImageView(getContext());
                separatorView.setImageResource(R.drawable.timeline_separator);
                // scale type is fit xy to make it as tall as the text and as wide as calculated before
                separatorView.setScaleType(ImageView.ScaleType.FIT_XY);

                RelativeLayout.LayoutParams separatParams = new RelativeLayout.LayoutParams(
                        separatorWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                // align center vertical and to the end of the preceding time label
                separatParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The padding comes from inside the computed width, so the separator drawable is
                // narrower than the gap it fills.
                separatorView.setPadding(separatorMargin, 0, separatorMargin, 0);
                separatParams.addRule(RelativeLayout.END_OF, timeView.getId());
                timeBarHolder.addView(separatorView, separatParams);
            }

            // advance the time by 30 minutes
            cal.add(Calendar.MINUTE, 30);
        }
    }

    private void showPrograms(List<ProgramDetails> channels) {
        // The rows adapter is created once. Later calls only swap the channel list.
        if (rowsAdapter == null) {
            rowsAdapter = new RowsAdapter();
            programsRowsRecycler.setAdapter(rowsAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            programsRowsRecycler.setLayoutManager(layoutManager);
        }
        rowsAdapter.setChannels(channels);

        loadingView.setVisibility(View.GONE);

        // set the now line position according to the current date and time
        if (isSelectedDateToday()) {
            // now line visible
            nowLineView.setVisibility(View.VISIBLE);
            nowLinePosition = computeNowLinePosition();
            updateNowLine();
            // show the selected day starting from the now
            scrollToNow();
        } else {
            // another day is selected. hide the now line and show the now button
            nowLineView.setVisibility(View.GONE);
            setGoToNowVisible(true);
        }

        // notify the listener that loading finished
        if (listener != null) {
            listener.onControlsEnabled();
        }
        // show the programs rows
        programsRowsRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Compares only the day of the year, so the same day in another year also counts as today.
     */
    private boolean isSelectedDateToday() {
        return selectedDate.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    private void setupChannelsList() {
        // setup the list of the channels
        channelIds = ChannelCache.getInstance().getUserChannelIds();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        channelsRecyclerView.setLayoutManager(layoutManager);
        ChannelAdapter adapter = new ChannelAdapter(this.channels);
        adapter.setSelectionListener(this);
        channelsRecyclerView.setAdapter(adapter);

        // animate the channels sliding into place
        channelsRecyclerView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_start));
        channelsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void updateNowLine() {
        // While the line is GONE, its position is not recomputed either.
        if (nowLineView.getVisibility() != View.GONE) {
            nowLinePosition = computeNowLinePosition();
            // reset the start margin of the now line view according to the minutes since midnight and
            // its initial offset
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nowLineHead.getLayoutParams();
            MarginLayoutParamsCompat.setMarginStart(layoutParams, nowLinePosition);
            nowLineHead.setLayoutParams(layoutParams);
        }
    }

    private void onTimeBarScrolled() {
        int timeBarWidth = timeBarScroll.getWidth();
        // The now button is hidden only while the now line lies inside the visible time bar range
        // and the selected day is today.
        if (nowLinePosition >= timeBarScroll.getScrollX() && nowLinePosition <= (timeBarWidth + timeBarScroll.getScrollX())
                && isSelectedDateToday()) {
            // now line is visible. hide the now button
            setGoToNowVisible(false);
        } else {
            setGoToNowVisible(true);
        }
    }

    private void setGoToNowVisible(boolean visible) {
        if (visible) {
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
        Calendar today = Calendar.getInstance();
        // Example: 14:30 gives 870 minutes, so the line sits at channelListWidth +
        // 870*minuteWidth.
        int minutes = today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE);
        return channelListWidth + minutes * minuteWidth;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Each list receives the same delta. The channel column and the row list scroll
            // vertically, and the time bar scrolls horizontally, which moves the rows through
            // syncRowScroll.
            channelsRecyclerView.scrollBy((int) distanceX, (int) distanceY);
            programsRowsRecycler.scrollBy((int) distanceX, (int) distanceY);
            timeBarScroll.scrollBy((int) distanceX, 0);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Fling velocity points the opposite way to scroll distance, so it is negated to move
            // the content with the finger.
            channelsRecyclerView.fling(((int)velocityX*-1), ((int)velocityY*-1));
            programsRowsRecycler.fling(((int)velocityX*-1), ((int)velocityY*-1));
            timeBarScroll.fling(((int)velocityX)*-1);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            channelsRecyclerView.stopScroll();
            programsRowsRecycler.stopScroll();
            // The down event is passed to the time bar so that it stops any fling still running.
            timeBarScroll.onTouchEvent(e);
            syncRowScroll();
            return super.onDown(e);
        }
    };

    private class RowsAdapter extends RecyclerView.Adapter<RowsAdapter.ProgramRowHolder> {

        List<ProgramDetails> channels;

        public void setChannels(List<ProgramDetails> channels) {
            this.channels = channels;
            notifyDataSetChanged();
        }

        @Override
        public ProgramRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create new views (invoked by the layout manager)
            HorizontalScrollView rowView = new LockableHorizontalScrollView(getContext());

            rowView.setHorizontalScrollBarEnabled(false);

            RecyclerView programsRow = new RecyclerView(getContext());
            programsRow.setHorizontalScrollBarEnabled(false);
            programsRow.setHasFixedSize(true);

            // The row cannot scroll by itself. Its horizontal position comes only from the
            // wrapping scroll view, which follows the time bar.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()){

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            programsRow.setLayoutManager(layoutManager);
            programsRow.setAdapter(new ProgramsAdapter(getActivity()));
            // Each row is one full day wide: 1440 minutes times minuteWidth.
            int rowWidth = (int) (TimeUnit.DAYS.toMinutes(1) * minuteWidth);
            rowView.addView(programsRow, new RecyclerView.LayoutParams(
                    rowWidth,
                    rowHeight
            ));

            // Every new row is recorded so it can be scroll-synced and refreshed by the timer. Row
            // views are only added here and never removed.
            rowScrollViews.add(rowView);

            return new ProgramRowHolder(rowView);
        }

        @Override
        public void onBindViewHolder(ProgramRowHolder holder, int position) {
            // get the channel id from the attached channel object
            bindRow(holder, position);
        }

        public void bindRow(ProgramRowHolder holder, int position) {
            ProgramDetails channel = channels.get(position);
            ((ProgramsAdapter) holder.recyclerView.getAdapter()).setProgramsFrom(
                    programsByChannel.get(channel.getId()), selectedDate.getTimeInMillis());
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        public class ProgramRowHolder extends RecyclerView.ViewHolder {
            HorizontalScrollView scrollView;
            RecyclerView recyclerView;

            public ProgramRowHolder(View v) {
                super(v);
                scrollView = (HorizontalScrollView) v;
                recyclerView = (RecyclerView) scrollView.getChildAt(0);
            }
        }
    }
}
