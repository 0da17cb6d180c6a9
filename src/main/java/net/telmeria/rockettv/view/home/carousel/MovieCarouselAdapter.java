/*
 * Supplies the movie cells for a home carousel or grid, through the create and bind hooks of
 * SelectableRecyclerAdapter, which hand off to createHolder and populateCell. The grid flag is
 * fixed at construction and controls two things: how each holder sizes its cell and how
 * populateCell works out the poster width. In grid mode columnCount starts at 3; otherwise it
 * stays 0 and is ignored. The item list lives in the base class, and addItems and clearItems
 * change it and send the matching change notifications.
 */
package net.telmeria.rockettv.view.home.carousel;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

/**
 * Adapter for rendering movie cells
 */
public class MovieCarouselAdapter extends SelectableRecyclerAdapter {
    /**
     * Applied as the content description of each holder when it is created, so call
     * setItemDescription before holders exist; holders that already exist keep the old value.
     */
    private String itemDescription;
    private boolean useGridColumns;
    /**
     * Read only in grid mode, where it divides the available width among cells.
     */
    private int columnCount;

    @Override
    public ItemHolder createViewHolder(View view) {
        // The view is inflated from getLayoutRes by the base class; holder construction is routed
        // through createHolder so the description is applied.
        return createHolder(view);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position) {
        // The cast holds because every holder this adapter makes comes from createHolder.
        bindItem((MovieCellViewHolder)holder, position);
    }

    public static class MovieCellViewHolder  extends ItemHolder {
        public ImageView posterView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView rentingStatusView;
        public FrameLayout removeOverlay;
        public ProgressBar bookmarkProgress;

        /**
         * Writes the item view's existing layout params in place, so the view must already carry
         * them, as it does when inflated against a parent; the grid branch also needs them to be
         * MarginLayoutParams for the margin cast.
         */
        public MovieCellViewHolder(View itemView, boolean useGridColumns) {
            super(itemView);
            posterView = (ImageView)itemView.findViewById(R.id.movie_cell_image);
            titleView = (TextView)itemView.findViewById(R.id.movie_cell_title);
            subtitleView = (TextView)itemView.findViewById(R.id.movie_cell_subtitle);
            rentingStatusView = (TextView)itemView.findViewById(R.id.movie_cell_renting_status);
            removeOverlay = (FrameLayout)itemView.findViewById(R.id.cell_remove_overlay);
            bookmarkProgress = (ProgressBar)itemView.findViewById(R.id.movie_cell_bookmark_progress);

            // The placeholder is a background, so it stays visible behind the poster until an
            // image loads, and again whenever the drawable is cleared.
            posterView.setBackgroundResource(R.drawable.placeholder_vod);
            if(useGridColumns) {
                itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // Grid cells fill their column and size their height to the content, with the same
                // margin on all four sides.
                int cellMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.cell_margin);
                ((ViewGroup.MarginLayoutParams)itemView.getLayoutParams()).setMargins(
                        cellMargin, cellMargin, cellMargin, cellMargin);
            } else {
                // Carousel cells have a fixed pixel width from resources and take the full height
                // of the row.
                itemView.getLayoutParams().width = itemView.getContext().getResources().getDimensionPixelSize(
                        R.dimen.movie_cell_image_width);
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    public MovieCarouselAdapter(List<MediaItem> items, boolean useGridColumns) {
        super(items);
        this.useGridColumns = useGridColumns;
        if(useGridColumns) {
            // Default grid width; setColumnCount can change it before cells are bound.
            columnCount = 3;
        }
    }

    public void setItemDescription(String description) {
        this.itemDescription = description;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.movie_cell;
    }

    public void bindItem(MovieCellViewHolder holder, int position) {
        // A null item from getItem makes populateCell clear the cell rather than fail.
        populateCell(holder, (MediaItem) getItem(position), useGridColumns, columnCount);
     }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public MovieCellViewHolder createHolder(View view) {
        MovieCellViewHolder holder = new MovieCellViewHolder(view, useGridColumns);
        // The description is read once here, so later changes to itemDescription do not reach
        // recycled holders.
        holder.itemView.setContentDescription(itemDescription);
        return holder;
    }

    public void addItems(List<MediaItem> newItems) {
        // Appending 3 items to a list of 4 reports an insertion at position 4 with count 3;
        // appending to an empty list triggers a full refresh instead.
        int initialItemCount = items.size();
        items.addAll(newItems);
        if (initialItemCount == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(initialItemCount, newItems.size());
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Static and public, so a cell can be filled without an adapter instance. For a null item, the
     * texts, poster drawable and transition name are cleared, but the poster height and the
     * bookmark progress are left as they were.
     */
    public static void populateCell(MovieCellViewHolder holder, MediaItem mediaItem, boolean useGridColumns, int columnCount) {
        if (mediaItem != null) {
            // The item title doubles as the shared-element transition name for this cell.
            ViewCompat.setTransitionName(holder.itemView, mediaItem.getTitle());
            // The title view shows the localized poster value of the item.
            holder.titleView.setText(Localization.getInstance().localize(mediaItem.getPoster()));
            holder.subtitleView.setText(mediaItem.getDisplayText());

            int cellWidth;
            if (useGridColumns) {
                cellWidth = UiUtils.computeItemWidth(holder, columnCount);
            } else {
                // In carousel mode this is the pixel width that the holder constructor set from
                // the dimension resource.
                cellWidth = holder.itemView.getLayoutParams().width;
            }
            // The poster height follows a fixed aspect ratio, truncated to int; for example, a 200
            // px cell gives a 294 px poster.
            holder.posterView.getLayoutParams().height = (int) (cellWidth * 1.47f);
            if (mediaItem.getDefaultAction() != null) {
                // The image is requested at the cell width, so the loaded bitmap matches the
                // column or carousel width.
                ImageLoader.builder()
                        .withItem(mediaItem.getDefaultAction())
                        .into(holder.posterView)
                        .withResizeWidth(cellWidth)
                        .load();
            } else {
                // Clears any poster left from earlier binding of a recycled holder, so the
                // placeholder background shows.
                holder.posterView.setImageDrawable(null);
            }

            // Bookmark progress is looked up by the item title.
            UiUtils.bindProgressById(mediaItem.getTitle(), holder.bookmarkProgress);
        } else {
            ViewCompat.setTransitionName(holder.itemView, null);
            holder.titleView.setText(null);
            holder.subtitleView.setText(null);
            holder.posterView.setImageDrawable(null);
        }
    }

}
