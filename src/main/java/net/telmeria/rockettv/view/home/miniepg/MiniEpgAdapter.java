/*
 * Builds a three-page pager of previous, current and next broadcasts, with one cell per channel on
 * each page. The constructor takes the channel-to-broadcasts map from ChannelCache, sorts its
 * channel ids and records, for each channel, the index of the broadcast airing now.
 * instantiateItem asks getProgramsForPage for one broadcast per channel, shifted by the page, and
 * inflates a cell for each. notifyDataSetChanged recomputes those indices, and getItemPosition
 * forces every page to be rebuilt. Clicking a cell plays previous or live broadcasts and opens the
 * details screen for future ones.
 */
package net.telmeria.rockettv.view.home.miniepg;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.ContentLauncher;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.tvguide.ProgramDetailsActivity;

public class MiniEpgAdapter extends PagerAdapter implements View.OnClickListener {

    private Activity activity;
    private Localization localeManager = Localization.getInstance();
    private TimeFormatter timeFormatter;
    /**
     * Channel ids in ascending order. Every page lists its cells in this order, so the first cell,
     * the only one with a banner, belongs to the lowest id.
     */
    private int[] channelIds;
    private SparseArray<List<Broadcast>> programsByChannel;
    /**
     * Maps a channel id to the index of its broadcast airing now. A channel with no such broadcast
     * gets no entry, and SparseIntArray.get then returns 0, so its first broadcast is treated as
     * current.
     */
    private SparseIntArray currentIndexByChannel;

    public MiniEpgAdapter(Activity activity) {
        super();
        this.activity = activity;
        // Creating a time formatter
        timeFormatter = new TimeFormatter("hh:mma", Localization.getCurrentLocale());
        // Storing the programs
        programsByChannel = ChannelCache.getInstance().getCurrentPrograms();
        currentIndexByChannel = new SparseIntArray();
        // Collecting and sorting the channel ids
        channelIds = new int[programsByChannel.size()];
        for (int i = 0; i < channelIds.length; i++) {
            channelIds[i] = programsByChannel.keyAt(i);
        }
        // Sorting is done before updateCurrentIndices, so the indices are computed for a fixed,
        // ordered id list.
        Arrays.sort(channelIds);
        // Finding the current index for all the programs
        updateCurrentIndices();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // In Arabic the page order is mirrored with |position - 2|: 0 becomes 2, 1 stays 1 and 2
        // becomes 0, so Previous ends up on the last page.
        if (localeManager.isArabic()) {
            position = Math.abs(position - (getCount() - 1));
        }
        // Creating a linear layout
        LinearLayout rowView = new LinearLayout(activity);
        rowView.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = activity.getLayoutInflater();

        List<Broadcast> programs = getProgramsForPage(position);
        for (int i = 0; i < programs.size(); i++) {
            Broadcast program = programs.get(i);
            View itemView = inflater.inflate(R.layout.mini_epg_cell, rowView, false);
            ProgramDetails channel = ChannelCache.getInstance().getChannelById(program.getTitle());

            // Setting the channel logo
            ImageView channelLogo = (ImageView) itemView.findViewById(R.id.mini_epg_cell_channel_logo);
            // A broadcast whose getTitle matches no cached channel hides the logo and leaves the
            // channel number as inflated.
            if (channel != null) {
                ((TextView) itemView.findViewById(R.id.mini_epg_cell_channel_number)).setText(
                        Localization.formatNumber(channel.getYear())
                );
                channelLogo.setVisibility(View.VISIBLE);
                ImageLoader.builder().withItem(UiUtils.pickThumbnail176(channel)).into(channelLogo).load();
            } else {
                channelLogo.setVisibility(View.GONE);
            }

            // Setting the title
            ((TextView) itemView.findViewById(R.id.program_details_name))
                    .setText(Localization.getInstance().localize(program.getName()));
            // Setting the time
            String timing = String.format("%s - %s",
                    timeFormatter.format(new Date(program.getMediaStartTime())).toUpperCase(),
                    timeFormatter.format(new Date(program.getMediaEndTime())).toUpperCase());

            ((TextView) itemView.findViewById(R.id.mini_epg_cell_program_timing)).setText(timing);

            // Showing the banner if program of first channel
            ImageView programBanner = (ImageView) itemView.findViewById(R.id.program_details_banner);
            // Only the first cell of a page shows a banner; the others hide theirs.
            if (i == 0) {
                programBanner.setVisibility(View.VISIBLE);
                // Setting the banner image
                if (program.hasPoster()) {
                    Picture poster = program.getPosterImage();
                    ImageLoader.builder().withItem(poster).into(programBanner).withResizeWidth(UiUtils.screenWidth).load();
                }
            } else {
                programBanner.setVisibility(View.GONE);
            }

            // Showing the progress of the "ON NOW" row
            ProgressBar progressBar = (ProgressBar)
                    itemView.findViewById(R.id.mini_epg_cell_program_progress);
            // position is already mirrored here, so this is always the On Now page. Example: start
            // 20:00, end 21:00, now 20:15 gives max 3,600,000 ms and progress 900,000 ms, a
            // quarter of the bar.
            if (position == 1) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                progressBar.setMax((int) (program.getMediaEndTime() - program.getMediaStartTime()));
                progressBar.setProgress((int) (currentTime - program.getMediaStartTime()));
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            // onClick reads this tag back to find the clicked broadcast.
            itemView.setTag(program);
            itemView.setOnClickListener(this);

            rowView.addView(itemView);
        }
        // Adding the view
        container.addView(rowView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return rowView;
    }

    @Override
    public void onClick(View v) {
        onProgramClicked(v, (Broadcast) v.getTag());
    }

    /**
     * Picks the action from the broadcast's status. Statuses other than PREVIOUS, LIVE and FUTURE
     * do nothing.
     */
    private void onProgramClicked(View view, Broadcast program) {
        Broadcast.Status programStatus = program.getStatus();

        switch (programStatus) {
            case PREVIOUS:
            case LIVE:
                ContentLauncher.openContentItem(activity, program);
                break;
            case FUTURE: {
                // Open program details activity
                Intent intent = ProgramDetailsActivity.createIntent(activity, program);

                ImageView programBanner =
                        (ImageView) view.findViewById(R.id.program_details_banner);
                ImageView channelLogo =
                        (ImageView) view.findViewById(R.id.mini_epg_cell_channel_logo);
                RelativeLayout relativeLayout =
                        (RelativeLayout) view.findViewById(R.id.mini_epg_overlay_bar);

                List<Pair<View, String>> sharedElements = new ArrayList<>();
                // Only the first cell, whose banner is visible, shares its banner, logo and
                // overlay bar with the details screen. Other cells pass an empty array, so the
                // transition runs with no shared views.
                if (programBanner.getVisibility() == View.VISIBLE) {
                    sharedElements.add(Pair.create(programBanner, "programBanner"));
                    sharedElements.add(Pair.create(channelLogo, "channelLogo"));
                    sharedElements.add(Pair.create(relativeLayout, "overlayBar"));
                }

                // Setting the transition
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, sharedElements.toArray(new Pair[sharedElements.size()]));
                activity.startActivity(intent, options.toBundle());
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds one broadcast per channel for a page: page 0 takes the entry before the current one,
     * page 1 the current one and page 2 the one after it. Any other page number falls back to the
     * first broadcast. Channels missing from the map are skipped.
     */
    private List<Broadcast> getProgramsForPage(int page) {
        List<Broadcast> programs = new ArrayList<>();
        for (int channelId : channelIds) {
            List<Broadcast> channelPrograms = programsByChannel.get(channelId);
            if (channelPrograms == null) {
                continue;
            }
            int currentIndex = currentIndexByChannel.get(channelId);
            int index;
            switch (page) {
                // Previous page
                case 0:
                    index = currentIndex - 1;
                    break;
                // On Now page
                case 1:
                    index = currentIndex;
                    break;
                // Next page
                case 2:
                    index = currentIndex + 1;
                    break;
                default:
                    index = 0;
            }

            // Validating the index
            if (index < 0) {
                index = 0;
            }
            if (index >= channelPrograms.size()) {
                index = channelPrograms.size() - 1;
            }
            Broadcast broadcast = channelPrograms.get(index);
            programs.add(broadcast);
        }
        return programs;
    }


    @Override
    public int getCount() {
        // The page count is fixed at three, matching the cases in getProgramsForPage and
        // getPageTitle.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the row view itself as the page key.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (localeManager.isArabic()) {
            position = Math.abs(position - (getCount() - 1));
        }
        // Stays null for any position outside 0 to 2.
        String pageTitle = null;
        switch (position) {
            // Previous page
            case 0:
                pageTitle = localeManager.getString(R.string.home_mini_epg_on_previous);
                break;
            // On Now page
            case 1:
                pageTitle = localeManager.getString(R.string.home_mini_epg_on_now);
                break;
            // Next page
            case 2:
                pageTitle = localeManager.getString(R.string.home_mini_epg_on_next);
                break;
            default:
        }
        return pageTitle;
    }

    /**
     * A helper method to update the current positions of the programs
     */
    private void updateCurrentIndices() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Clearing first drops indices left over from an earlier call, so a channel that no longer
        // has a live broadcast falls back to 0.
        currentIndexByChannel.clear();
        for (int channelId : channelIds) {
            List<Broadcast> channelPrograms = programsByChannel.get(channelId);
            if (channelPrograms == null) {
                continue;
            }
            for (int i = 0; i < channelPrograms.size(); i++) {
                Broadcast program = channelPrograms.get(i);
                // The interval is half-open. A broadcast ending exactly now is not current, and
                // the one starting now is.
                if (program.getMediaStartTime() <= currentTime &&
                        program.getMediaEndTime() > currentTime) {
                    currentIndexByChannel.put(channelId, i);
                    break;
                }
            }
        }
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and recreate every page on
     * notifyDataSetChanged, so the cells pick up the new current indices.
     */
    @Override
    public int getItemPosition(Object object) {
        // Forcing the notification of the changes
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // Finding the current index for all the programs
        updateCurrentIndices();
        // The indices are updated before the super call, so the rebuilt pages already use them.
        super.notifyDataSetChanged();
    }
}
