/*
 * Shows a TV guide grid: channel names down the left, one horizontal RecyclerView row of
 * broadcasts per channel, a half-hour time bar across the top and a line marking the current time.
 * Data arrives through a chain of ChannelCache callbacks. onResume requests user channels, then
 * onSuccess requests favorites, then builds the channel list and loads the day's schedule, and the
 * schedule reply builds the rows. A transparent overlay view takes every touch, and a gesture
 * listener applies the same scroll or fling to the channel list, the schedule table, the time bar
 * and each row, so columns and rows stay aligned. A timer started in onResume and cancelled in
 * onPause moves the now line each minute. With an Arabic locale, horizontal positions are
 * mirrored.
 */
package net.telmeria.rockettv.view.tvguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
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
import net.telmeria.rockettv.view.custom.HorizontalScrollViewCompat;
import net.telmeria.rockettv.view.livetv.LiveTVActivity;

public class ProgramsTableFragmentOld extends ProgramsTableFragment implements ResponseListener, SelectableRecyclerAdapter.ItemSelectListener
{
    @Bind(R.id.channels_list_scroller)
    NestedScrollView channelsListScroller;

    @Bind(R.id.channels_list)
    RecyclerView channelsRecyclerView;

    @Bind(R.id.tv_guide_loading_view)
    ProgressBar loadingView;

    @Bind(R.id.programs_schedule_table)
    ScrollView scheduleTableScroller;

    @Bind(R.id.schedule_rows_holder)
    LinearLayout rowsHolder;

    @Bind(R.id.day_time_holder)
    RelativeLayout timeBarHolder;

    @Bind(R.id.day_time_scroller)
    HorizontalScrollViewCompat timeBarScroll;

    @Bind(R.id.go_to_now_button)
    TextView goToNowButton;

    @Bind(R.id.now_line_head)
    TextView nowLineHead;

    @Bind(R.id.now_line_view)
    View nowLineView;

    @Bind(R.id.touch_listener)
    View touchListenerView;

    /**
     * minuteWidth is the pixel width of one minute of schedule. nowPosition is the current time's
     * x offset in time-bar coordinates; updateNowLine sets it, and scrollToNow and
     * onTimeBarScrolled read it.
     */
    private int minuteWidth, nowPosition;
    private int channelListWidth;
    private Timer timer;

    private TimeFormatter timeFormatter;
    private Calendar selectedDay;
    /**
     * Broadcasts for selectedDay, keyed by channel id; createRow reads each row's programs from
     * here.
     */
    private HashMap<String, List<Broadcast>> schedulesByChannel;

    private List<ProgramDetails> userChannels;
    private ChannelAdapter channelAdapter;
    /**
     * Ids of channels whose rows are shown. buildRows consults it after rows exist, so
     * setChannelFilter must store it before any rebuild.
     */
    private List<String> favoriteIds;
    /**
     * Channel id to schedule row. It is rebuilt by buildRows and iterated by the timer, the
     * gesture listener and scrollToNow to move every row together.
     */
    private HashMap<String, RecyclerView> rowViews;

    private ChannelCache channelCache;


    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_programs_table_old;
    }

    @Override
    protected void initViews()
    {
        // A transparent overlay receives all touches and drives every scroller in sync.
        final GestureDetector detector = new GestureDetector(getContext(), gestureListener);
        touchListenerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning the detector's result lets the overlay consume a gesture once the
                // detector accepts its down event.
                return detector.onTouchEvent(event);
            }
        });


        // The selected day always starts at midnight; buildTimeBar and createRow measure offsets
        // from that start.
        selectedDay = Calendar.getInstance();
        UiUtils.truncateToDayStart(selectedDay);

        goToNowButton.setText(translateRes(R.string.tv_guide_button_on_now));
        nowLineHead.setText(translateRes(R.string.tv_guide_now_line_head));

        // Dimensions come back in pixels as floats and are truncated to whole pixels.
        minuteWidth = (int) getContext().getResources().getDimension(R.dimen.tv_guid_minute_width);
        channelListWidth = (int) getContext().getResources().getDimension(R.dimen.tv_guide_channel_list_width);
        timeFormatter = new TimeFormatter("hh:mm a", Localization.getCurrentLocale());

        rowViews = new HashMap<>();

        // Must run after minuteWidth, channelListWidth and timeFormatter are set, because every
        // label position and label text depends on them.
        buildTimeBar();

        channelCache = ChannelCache.getInstance();
        setupChannelList();
        // Each time-bar scroll re-checks whether the now line is on screen, to show or hide the
        // go-to-now button.
        timeBarScroll.setScrollListener(new HorizontalScrollViewCompat.OnScrollChangedListener()
        {
            @Override
            public void onScrolled(int x, int y, int oldX, int oldY)
            {
                onTimeBarScrolled();
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A new Timer is created on every resume because onPause cancels the old one, and a
        // cancelled java.util.Timer cannot take new tasks.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask runs on the timer's background thread, so view updates are handed to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            updateNowLine();
                            for (RecyclerView schedule : rowViews.values())
                            {
                                ProgramsAdapter adapter = (ProgramsAdapter) schedule.getAdapter();
                                // Redraws the live item and the item after it, so the program that
                                // has just become current is redrawn as time passes.
                                adapter.notifyItemChanged(adapter.getLiveItemPosition());
                                adapter.notifyItemChanged(adapter.getLiveItemPosition() + 1);
                            }
                        }
                        catch (Throwable t)
                        {
                            // A failing tick is only printed, so the exception does not escape on
                            // the UI thread, and later ticks still run.
                            t.printStackTrace();
                        }
                    }
                });
            }
        }, 0, 60 * 1000);


        // With no channels yet, the whole load chain starts; otherwise, if the rows are gone, they
        // are rebuilt from the cached schedule.
        if (userChannels == null || userChannels.isEmpty())
        {
            channelCache.loadUserChannels(this);
        }
        else if (rowsHolder.getChildCount() == 0)
        {
            // Posted to the view's message queue, so the rebuild runs after the current UI work
            // instead of inside onResume.
            rowsHolder.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loadSchedule();
                }
            });
        }

        if (channelsRecyclerView != null && channelsRecyclerView.getAdapter() != null)
            channelsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the minute ticks while paused; onResume schedules a fresh timer.
        timer.cancel();
    }

    @Override
    public void onDestroyView()
    {
        // Clearing userChannels means that a later onResume on a new view sees it as null and
        // restarts the channel load chain.
        timer = null;
        selectedDay = null;
        timeFormatter = null;
        channelCache = null;
        userChannels = null;
        favoriteIds = null;
        rowViews = null;
        schedulesByChannel = null;
        listener = null;

        super.onDestroyView();
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder item)
    {
        // Either check returning true means a dialog or block was shown, and the channel is not
        // opened.
        if (UiUtils.showGuestBlockedIfNeeded(getActivity())) return;
        if (UiUtils.ensurePlayable(getActivity())) return;

        // The position indexes the adapter's current list, which may be filtered by
        // setChannelFilter, so the channel is read from the adapter and not from userChannels.
        ProgramDetails channel = (ProgramDetails) ((ChannelAdapter) channelsRecyclerView.getAdapter()).getItem(position);
        Intent intent = LiveTVActivity.createChannelIntent(getActivity(), channel.getId());
        getActivity().startActivity(intent);
    }

    @OnClick(R.id.go_to_now_button)
    public void scrollToNow()
    {
        if (isToday())
        {
            // A synthetic down event goes to the time bar, as onDown does for real touches, and
            // each row's scrolling is stopped, so no running fling moves the views after the jump.
            MotionEvent ev = MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 0, 0, 0);
            timeBarScroll.onTouchEvent(ev);

            Collection<RecyclerView > schedulesToUpdate = rowViews.values();
            for (RecyclerView sch : schedulesToUpdate)
            {
                sch.stopNestedScroll();
                sch.stopScroll();
            }

            // Centres the now line. With minuteWidth 4, channelListWidth 200 and a time of 14:30,
            // nowPosition is 870*4+200 = 3680. With scrollX 1000 and width 1200, the offset is
            // 3680-1000-600 = 2080.
            final int scrollingOffset = nowPosition - timeBarScroll.getScrollX() - timeBarScroll.getWidth() / 2;
            // The same offset is applied to the time bar and to every row, keeping their
            // horizontal positions equal.
            timeBarScroll.scrollBy(scrollingOffset, 0);

            for (RecyclerView sch : schedulesToUpdate)
            {
                sch.scrollBy(scrollingOffset, 0);
            }
        }
        else
        {
            // On another day there is no now line to scroll to, so the host is asked to switch to
            // today.
            if (listener != null)
                listener.onTodaySelected();
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint)
    {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error)
    {
        if (error == null)
        {
            switch (endpoint)
            {
                case USER_CHANNELS:
                    // The channel list is read from the cache singleton, not from response.
                    userChannels = ChannelCache.getInstance().getUserChannels();
                    if (userChannels == null || userChannels.isEmpty())
                    {
                        // With no channels, the dialog's dismissal leaves the screen through
                        // onBackPressed.
                        UiUtils.showSimpleDialog(null,
                                translateRes(R.string.livetv_dialog_no_channels_found),
                                translateRes(R.string.livetv_dialog_no_channels_found_close),
                                getActivity(),
                                new DialogInterface.OnDismissListener()
                                {
                                    @Override
                                    public void onDismiss(DialogInterface dialog)
                                    {
                                        getActivity().onBackPressed();
                                    }
                                });
                    }
                    else
                        channelCache.loadFavorites(this);
                    break;
                case FAV_CHANNELS:
                    // Reloads userChannels and favoriteIds from the cache before requesting the
                    // schedule.
                    setupChannelList();
                    loadingView.setVisibility(View.GONE);
                    loadSchedule();
                    break;
                case CHANNELS_SCHEDULE_CONTENT:
                    loadingView.setVisibility(View.GONE);
                    schedulesByChannel = channelCache.getProgramsByDate(selectedDay);
                    // An empty map stands in for null so that createRow's lookups still work and
                    // each channel gets an empty row.
                    if (schedulesByChannel == null)
                        schedulesByChannel = new HashMap<>();
                    buildRows();
                    break;
            }
        }
        else
        {
            // On any error, the spinner is hidden and the host controls are re-enabled, so the
            // screen does not stay locked in a loading state.
            loadingView.setVisibility(View.GONE);
            if (listener != null)
                listener.onControlsEnabled();

            UiUtils.showError(error, getActivity());
        }
    }

    @Override
    public void setChannelFilter(List<String> channelIds)
    {
        // Stored first so that rows built later by buildRows apply the same filter.
        favoriteIds = channelIds;
        List<ProgramDetails> filteredList = new ArrayList<>();
        // Keeps the order of userChannels, so the visible channel list stays aligned with the
        // visible rows.
        for (ProgramDetails channel : userChannels)
            if (channelIds.contains(channel.getId()))
                filteredList.add(channel);

        ChannelAdapter channelAdapter = (ChannelAdapter) channelsRecyclerView.getAdapter();
        channelAdapter.setChannels(filteredList);
        // Rows are hidden instead of removed, so rowViews still holds every row and a later filter
        // can show them again.
        for (String channelId : rowViews.keySet())
        {
            RecyclerView row = rowViews.get(channelId);
            if (channelIds.contains(channelId))
                row.setVisibility(View.VISIBLE);
            else
                row.setVisibility(View.GONE);
        }
    }

    @Override
    public void setSelectedDay(Calendar day)
    {
        // Copies the time instead of keeping the caller's Calendar, then moves it to midnight.
        selectedDay.setTimeInMillis(day.getTimeInMillis());
        UiUtils.truncateToDayStart(selectedDay);
        loadSchedule();

        goToNowButton.setText(isToday() ? translateRes(R.string.tv_guide_button_on_now) :
                                          translateRes(R.string.tv_guide_button_on_now_today));
    }

    private void loadSchedule()
    {
        HashMap<String, List<Broadcast>> schedule = channelCache.getProgramsByDate(selectedDay);
        // An empty cached map is treated like a missing one, and the schedule is fetched; the
        // reply comes back as CHANNELS_SCHEDULE_CONTENT.
        if (schedule == null || schedule.isEmpty())
            channelCache.loadSchedule(selectedDay, this);
        else
        {
            schedulesByChannel = schedule;
            buildRows();
        }
    }

    private boolean isToday()
    {
        return selectedDay.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    private void buildTimeBar()
    {
        Calendar tempDay = Calendar.getInstance();
        tempDay.setTime(selectedDay.getTime());
        UiUtils.truncateToDayStart(tempDay);

        Typeface lightFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
        int paddingSize = (int) getResources().getDimension(R.dimen.padding_large);

        timeBarHolder.removeAllViews();
        // Produces 49 labels, from 00:00 to 24:00 in 30-minute steps, with 48 separators between
        // them.
        for (int i = 0; i <= 48; i++)
        {
            TextView tv  = new TextView(getContext());
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_white));
            tv.setTypeface(lightFont);
            tv.setText(timeFormatter.format(tempDay.getTime()).toLowerCase());
            tv.setSingleLine();
            tv.setEllipsize(null);
            // Ids start at 100 so each separator can be placed after the label before it.
            tv.setId(i + 100);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int widthBeforeSeparator = UiUtils.measureTextWidth(tv);
            // Centres label i on its tick. With channelListWidth 200, minuteWidth 4, i = 3 and a
            // 60-pixel label, the margin is 200+360-30 = 530.
            MarginLayoutParamsCompat.setMarginStart(layoutParams, channelListWidth + i * 30 * minuteWidth - widthBeforeSeparator / 2);

            if (i == 48)
                layoutParams.width = UiUtils.measureTextWidth(tv) / 2;

            timeBarHolder.addView(tv, layoutParams);

            if (i < 48)
            {
                // The separator fills the slot between labels: with minuteWidth 4 and a 60-pixel
                // label, it is 120-60 = 60 pixels wide, starting at the label's end.
                int separatorWidth = minuteWidth * 30 - widthBeforeSeparator;
                ImageView separator = new ImageView(getContext());
                separator.setImageResource(R.drawable.timeline_separator);
                separator.setScaleType(ImageView.ScaleType.FIT_XY);
                layoutParams = new RelativeLayout.LayoutParams(separatorWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                separator.setPadding(paddingSize, 0, paddingSize, 0);

                // RelativeLayout.END_OF exists from API 17; older versions use RIGHT_OF.
                if (Build.VERSION.SDK_INT >= 17)
                    layoutParams.addRule(RelativeLayout.END_OF, tv.getId());
                else
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, tv.getId());

                timeBarHolder.addView(separator, layoutParams);
            }

            tempDay.add(Calendar.MINUTE, 30);
        }
    }

    private void buildRows()
    {
        rowsHolder.removeAllViews();
        rowViews.clear();

        int rowHeight = (int) getResources().getDimension(R.dimen.tv_guide_row_height);

        // One row per user channel, in userChannels order, matching the channel list on the left.
        for (int i = 0; i < userChannels.size(); i++)
        {
            final ProgramDetails channel = userChannels.get(i);
            final RecyclerView row = createRow(channel);
            rowViews.put(channel.getId(), row);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
            rowsHolder.addView(row, layoutParams);

            // Visibility is set in a posted runnable, which reads favoriteIds at the time it runs.
            rowsHolder.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (favoriteIds.contains(channel.getId()))
                        row.setVisibility(View.VISIBLE);
                    else
                        row.setVisibility(View.GONE);
                }
            });
        }

        scheduleTableScroller.setVisibility(View.VISIBLE);

        // In the mirrored Arabic layout, the time bar starts from its right end.
        if (localizer.isArabic())
            timeBarScroll.fullScroll(View.FOCUS_RIGHT);
        else
            timeBarScroll.scrollTo(0, 0);

        if (isToday())
        {
            nowLineView.setVisibility(View.VISIBLE);
            updateNowLine();
            // Posted so the rows are laid out before the jump to the current time.
            rowsHolder.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollToNow();
                }
            });
        }
        else
        {
            nowLineView.setVisibility(View.GONE);
            // Other days have no now line, so the button stays shown to lead back to today.
            setGoToNowVisible(true);
        }
    }

    private void setGoToNowVisible(boolean visible)
    {
        // Animates only on an actual change, so repeated calls from scroll callbacks do not
        // restart the animation.
        if (visible)
        {
            if (goToNowButton.getVisibility() == View.GONE)
            {
                goToNowButton.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_up_buttom_end));
                goToNowButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (goToNowButton.getVisibility() == View.VISIBLE)
            {
                goToNowButton.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.scale_down_buttom_end));
                goToNowButton.setVisibility(View.GONE);
            }
        }
    }

    private RecyclerView createRow(ProgramDetails channel)
    {
        RecyclerView row = new RecyclerView(getContext());
        row.setHasFixedSize(true);
        // Rows do not scroll by their own nesting; the overlay's gesture listener moves them.
        row.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext())
        {
            @Override
            public boolean canScrollHorizontally()
            {
                return true;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        row.setLayoutManager(layoutManager);

        List<Broadcast> programs = schedulesByChannel.get(channel.getId());
        // A channel without broadcasts still gets an empty row, so rows stay aligned with the
        // channel list.
        if (programs == null || programs.isEmpty())
            programs = new ArrayList<>();

        // The adapter gets the selected day's midnight in milliseconds as its time origin.
        ProgramsAdapter adapter = new ProgramsAdapter(getActivity(), programs, selectedDay.getTimeInMillis());
        row.setAdapter(adapter);

        return row;
    }

    private void setupChannelList()
    {
        userChannels = ChannelCache.getInstance().getUserChannels();
        favoriteIds = ChannelCache.getInstance().getUserChannelIds();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()){
            @Override
            public boolean canScrollVertically() {
                // The list never scrolls by itself; its NestedScrollView parent is scrolled along
                // with the schedule table.
                return false;
            }
        };
        channelsRecyclerView.setLayoutManager(layoutManager);
        channelsRecyclerView.setNestedScrollingEnabled(false);

        // The adapter survives view recreation and is reused; its items are replaced only when the
        // channel count changes.
        if (channelAdapter == null)
        {
            channelAdapter = new ChannelAdapter(userChannels);
            channelAdapter.setSelectionListener(this);
        }
        else if (channelAdapter.getDataCount() != userChannels.size())
        {
            channelAdapter.replaceItems(userChannels);
        }
        channelsRecyclerView.setAdapter(channelAdapter);

        channelsRecyclerView.setVisibility(View.VISIBLE);

        if (listener != null)
            listener.onControlsEnabled();
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Scroll distances already follow scrollBy's sign convention. The vertical part moves
            // the channel list and the table, and the horizontal part moves the time bar and every
            // row.
            channelsListScroller.scrollBy((int) distanceX, (int) distanceY);
            scheduleTableScroller.scrollBy((int) distanceX, (int) distanceY);
            timeBarScroll.scrollBy((int) distanceX, 0);

            for (RecyclerView sch : rowViews.values())
            {
                sch.scrollBy((int) distanceX, 0);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Fling velocity points along the finger's motion, which is opposite to the scroll
            // direction, so it is negated.
            channelsListScroller.fling((int) velocityY * -1);
            scheduleTableScroller.fling((int) velocityY * -1);
            timeBarScroll.fling((int) velocityX * -1);

            for (RecyclerView sch : rowViews.values())
            {
                sch.fling((int) velocityX * -1, (int) velocityY * -1);
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Feeding the down event to the scrollers and stopping each row halts any running
            // fling. Returning true lets the detector receive the rest of the gesture.
            channelsListScroller.onTouchEvent(e);
            scheduleTableScroller.onTouchEvent(e);
            timeBarScroll.onTouchEvent(e);

            for (RecyclerView sch : rowViews.values())
            {
                sch.stopNestedScroll();
                sch.stopScroll();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            boolean handled = true;
            View targetView = null;

            final Rect scheduleRect = new Rect();
            // Hit rects are in parent coordinates, the same space as the overlay's touch event, so
            // the tap point can be tested against them directly.
            scheduleTableScroller.getHitRect(scheduleRect);
            final Rect channelRect = new Rect();
            channelsListScroller.getHitRect(channelRect);

            if (scheduleRect.contains((int) e.getX(), (int) e.getY()))
                targetView = scheduleTableScroller;
            else if (channelRect.contains((int) e.getX(), (int) e.getY()))
                targetView = channelsListScroller;

            // Forward the tap to the view under it as a down/up pair.
            if (targetView != null)
            {
                // Changes the event itself into the target's own coordinates by subtracting the
                // target's position.
                e.offsetLocation(-targetView.getX(), -targetView.getY());
                e.setAction(MotionEvent.ACTION_DOWN);
                targetView.dispatchTouchEvent(e);
                e.setAction(MotionEvent.ACTION_UP);
                targetView.dispatchTouchEvent(e);
            }
            else
                handled = false;

            return handled;
        }
    };

    private void updateNowLine()
    {
        // Only today's grid shows the now line; other days skip the update.
        if (nowLineView.getVisibility() == View.GONE) return;

        nowPosition = calculateNowOffset();

        int nowHeadPosition = nowPosition;
        // In Arabic mode, nowPosition counts from the mirrored left edge; the head's start margin
        // converts it back. With 10:00, minuteWidth 4 and channelListWidth 200: 5760-2160+200 =
        // 3800 = 600*4+200.
        if (localizer.isArabic())
            nowHeadPosition = 1440 * minuteWidth - nowPosition + channelListWidth;

        RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams) nowLineHead.getLayoutParams();
        MarginLayoutParamsCompat.setMarginStart(layoutParams, nowHeadPosition);
        nowLineHead.setLayoutParams(layoutParams);
    }

    private void onTimeBarScrolled()
    {
        int screenWidth = timeBarScroll.getWidth();
        // Hides the button only when today's now position lies within the visible window from
        // scrollX to scrollX plus width.
        if (nowPosition >= timeBarScroll.getScrollX() &&
            nowPosition <= timeBarScroll.getScrollX() + screenWidth &&
            isToday())
            setGoToNowVisible(false);
        else
            setGoToNowVisible(true);
    }

    private int calculateNowOffset()
    {
        Calendar now = Calendar.getInstance();
        int calendarHour = now.get(Calendar.HOUR_OF_DAY);
        // Minutes since midnight, from 0 to 1439; 14:30 gives 870.
        int minutesFromStartOfDay = now.get(Calendar.MINUTE) + calendarHour * 60;

        // Left-to-right: 870*4+200 = 3680 with minuteWidth 4 and channelListWidth 200. Arabic: the
        // offset is measured from the day's end, (1440-870)*4 = 2280, without the channel column
        // width.
        return localizer.isArabic() ?
                (1440 - minutesFromStartOfDay) * minuteWidth :
                (minutesFromStartOfDay * minuteWidth + channelListWidth);
    }

}
