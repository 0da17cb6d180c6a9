/*
 * Binds rewind entries to cells for a selectable recycler list. The base adapter creates holders
 * through createViewHolder and binds them through bindItem, and both hand off to this class's own
 * methods. The static bindCell fills one cell from an entry: the title, a poster sized from the
 * screen or the column width, the channel name and logo looked up in the channel cache, a date
 * label and progress taken from the first schedule slot, and an episode count. RewindCellHolder
 * looks up the cell's child views once and sizes the cell either as a grid item or as a
 * half-screen item.
 */
package net.telmeria.rockettv.view.rewind;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.model.ScheduleSlot;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

/**
 * Each item must be an EpgEntry and each holder a RewindCellHolder, because the bind path casts to
 * both.
 */
public class RewindAdapter extends SelectableRecyclerAdapter {

    /**
     * Passed to every holder it creates and chooses between grid sizing and fixed half-screen
     * sizing.
     */
    private boolean isGrid;
    /**
     * Fixed at 2 and passed to bindCell, so the poster width is computed for two columns.
     */
    private int spanCount;

    @Override
    public ItemHolder createViewHolder(View view) {
        // Delegates so that every holder the base adapter gets is a RewindCellHolder, which the
        // cast in bindItem depends on.
        return createHolder(view);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position) {
        // The cast succeeds only because createViewHolder always returns RewindCellHolder
        // instances.
        bindViewHolder((RewindCellHolder) holder, position);
    }

    public RewindAdapter(List<EpgEntry> rewindList, boolean isGrid) {
        super(rewindList);
        this.isGrid = isGrid;
        spanCount = 2;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.rewind_cell;
    }

    /**
     * Looks up the entry at this position and fills the cell with the adapter's fixed span count.
     */
    protected void bindViewHolder(RewindCellHolder cellHolder, int position) {
        bindCell(cellHolder, (EpgEntry) getItem(position), spanCount);
    }

    public RewindCellHolder createHolder(View view) {
        return new RewindCellHolder(view, isGrid);
    }

    /**
     * Public entry point for a new list, and a plain delegate to the base class's replaceItems.
     */
    public void updateItems(List<EpgEntry> newItems) {
        replaceItems(newItems);
    }

    /**
     * Static so that other code can fill a RewindCellHolder without an adapter. Each branch below
     * sets a view's visibility or content both when its data exists and when it does not, so a
     * recycled cell does not keep the previous entry's logo, date or count.
     */
    public static void bindCell(RewindCellHolder cellHolder, EpgEntry rewind, int spanCount) {
        Localization localization = Localization.getInstance();

        cellHolder.titleView.setText(localization.localize(rewind.getName()));
        if (rewind.hasPoster()) {
            // An entry with a sort order above 1 gets a banner as wide as the screen. Any other
            // entry gets the width of one column. For example, a sort order of 3 resizes to
            // UiUtils.screenWidth, while 1 uses computeItemWidth(cellHolder, 2).
            int width = rewind.getSortOrder() > 1 ? UiUtils.screenWidth : UiUtils.computeItemWidth(cellHolder, spanCount);
            ImageLoader.builder()
                    .withItem(rewind.getMedia())
                    .into(cellHolder.bannerView)
                    .withResizeWidth(width)
                    .load();
        } else {
            // Clearing the image stops a recycled cell from showing the poster of the entry it
            // held before.
            cellHolder.bannerView.setImageDrawable(null);
        }

        // Channel details
        ProgramDetails program = ChannelCache.getInstance().getChannelById(rewind.getTitle());
        // The channel is looked up by the entry's title. If it is not found, only the logo is
        // hidden.
        if (program != null) {
            cellHolder.channelLogoView.setVisibility(View.VISIBLE);
            cellHolder.channelNameView.setText(program.getSynopsis());
            ImageLoader.builder()
                    .withItem(UiUtils.pickThumbnail176(program))
                    .into(cellHolder.channelLogoView)
                    .load();
        } else {
            cellHolder.channelLogoView.setVisibility(View.GONE);
        }

        // Date
        if (!AppUtils.isCollectionEmpty(rewind.getSegments())) {
            cellHolder.timeView.setVisibility(View.VISIBLE);
            // Only the first schedule slot is used, for both the label and the progress bar.
            ScheduleSlot scheduleSlot = rewind.getSegments().get(0);
            // The result has the form "DAY - TIME": the day label, then the start time formatted
            // with the localized rewind-cell pattern in the current locale, both in upper case.
            String dateStr = String.format("%s - %s",
                    UiUtils.formatDayLabel(scheduleSlot.getStartTime()).toUpperCase(),
                    new TimeFormatter(Localization.getInstance().getString(R.string.date_format_rewind_cell),
                            Localization.getCurrentLocale()).format(new Date(scheduleSlot.getStartTime())).toUpperCase());
            cellHolder.timeView.setText(dateStr);

            UiUtils.bindProgressForSegment(scheduleSlot, cellHolder.bookmarkProgress);
        } else {
            cellHolder.timeView.setVisibility(View.GONE);
        }

        // The same sort-order threshold as the banner width applies here: only entries above 1
        // show the count badge.
        if (rewind.getSortOrder() > 1) {
            cellHolder.episodesCountView.setVisibility(View.VISIBLE);
            cellHolder.episodesCountView.setCount(rewind.getSortOrder());
        } else {
            cellHolder.episodesCountView.setVisibility(View.GONE);
        }
        cellHolder.itemView.setContentDescription("RewindItem");
    }

    /**
     * Keeps references to the cell's child views so that binding does not repeat findViewById. Its
     * constructor also sets the cell's size.
     */
    public static class RewindCellHolder extends ItemHolder {

        public TextView titleView;
        public TextView timeView;
        public TextView channelNameView;
        public ImageView bannerView;
        public ImageView channelLogoView;
        public RewindCountView episodesCountView;
        public FrameLayout removeOverlay;
        public ProgressBar bookmarkProgress;

        public RewindCellHolder(View view, boolean isGrid) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.rewind_cell_title);
            this.channelNameView = (TextView) view.findViewById(R.id.rewind_cell_channel_name);
            this.timeView = (TextView) view.findViewById(R.id.rewind_cell_time);
            this.bannerView = (ImageView) view.findViewById(R.id.rewind_cell_banner);
            this.channelLogoView = (ImageView) view.findViewById(R.id.rewind_cell_channel_logo);
            this.episodesCountView = (RewindCountView) view.findViewById(R.id.rewind_cell_episodes_count);
            this.removeOverlay = (FrameLayout) view.findViewById(R.id.cell_remove_overlay);
            this.bookmarkProgress = (ProgressBar) view.findViewById(R.id.rewind_cell_bookmark_progress);

            // The view must already have layout params, since they are changed in place. The grid
            // branch casts them to MarginLayoutParams, which fails with a ClassCastException for
            // any other type.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (isGrid) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                int margin = view.getContext().getResources().getDimensionPixelSize(R.dimen.cell_margin);
                ((ViewGroup.MarginLayoutParams) params).setMargins(margin, margin, margin, margin);
            } else {
                int margin = view.getContext().getResources().getDimensionPixelSize(R.dimen.cell_margin);
                // In list mode each cell is half the screen minus four margins. For example, a
                // 1080 px screen with an 8 px margin gives 540 - 32 = 508 px.
                params.width = UiUtils.screenWidth / 2 - (4 * margin);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            view.setLayoutParams(params);

            // Right-aligns the channel name when the app is in Arabic.
            if (Localization.getInstance().isArabic()) {
                this.channelNameView.setGravity(Gravity.RIGHT);
            }
        }
    }
}
