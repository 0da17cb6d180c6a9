/*
 * Displays a mixed list of search results in one RecyclerView, picking a cell layout per item
 * class: Shelf, MediaItem, EpisodeItem and EpgEntry map to view types 1 to 4. getItemViewType
 * picks the type, onCreateViewHolder inflates the matching cell and registers this adapter as its
 * click listener, and onBindViewHolder fills it, mostly through static binders of other adapters.
 * Items are held in a private copy that replaceItems swaps wholesale. Clicks are passed on by
 * adapter position to the ItemSelectListener set by the activity.
 */
package net.telmeria.rockettv.view.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.EpgEntry;
import net.telmeria.rockettv.model.Shelf;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.OnItemClickListener;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.home.carousel.MovieCarouselAdapter;
import net.telmeria.rockettv.view.rewind.RewindAdapter;
import net.telmeria.rockettv.view.vod.CrewAdapter;

/**
 * Adapter for the list of results on the Search screen.
 * Shows rewind (EpgEntry, EpisodeItem), crew (Shelf) and VOD (MediaItem) items.
 */

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener {
    /**
     * Owned by the adapter: the constructor and replaceItems copy into it, so the caller's list
     * can change without affecting what is shown.
     */
    protected List<Object> items = new ArrayList<>();
    private SelectableRecyclerAdapter.ItemSelectListener clickListener;
    /**
     * Fixed at 2, matching the activity's two-column grid, and passed to every cell binder.
     */
    private int columnCount;


    public SearchResultsAdapter(List<?extends Object> list) {
        items.addAll(list);
        columnCount = 2;
    }

    /**
     * Redraws everything with notifyDataSetChanged, since filter and sort changes can reorder the
     * whole list.
     */
    public void replaceItems(List<?extends Object> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        SelectableRecyclerAdapter.ItemHolder viewHolder = null;
        switch (viewType) {
            case 1: // Crew
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crew_cell, parent, false);
                viewHolder = new CrewAdapter.CrewViewHolder(view, true);
                break;
            case 2: // Movie
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_cell, parent, false);
                viewHolder = new MovieCarouselAdapter.MovieCellViewHolder(view, true);
                break;
            // Both rewind types share one layout and holder; onBindViewHolder tells them apart by
            // the item's class.
            case 3: // Episode (Rewind)
            case 4: // EPG entry (Rewind)
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewind_cell, parent, false);
                viewHolder = new RewindAdapter.RewindCellHolder(view, true);
                break;
        }
        if (viewHolder != null) {
            viewHolder.setClickListener(this);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder's class, which getItemViewType chose from the same item, so the
        // casts below match the item at this position.
        if (viewHolder instanceof RewindAdapter.RewindCellHolder) {
            Object item = items.get(position);
            if (item instanceof EpisodeItem) {
                bindRewindItem(((RewindAdapter.RewindCellHolder) viewHolder), ((EpisodeItem) item));
            } else {
                // Any other item in a rewind holder is an EpgEntry, since view type 4 is the only
                // other type that creates this holder.
                bindRewindProgram(((RewindAdapter.RewindCellHolder) viewHolder), ((EpgEntry) item));
            }
        } else if (viewHolder instanceof MovieCarouselAdapter.MovieCellViewHolder) {
            bindMovieCell(((MovieCarouselAdapter.MovieCellViewHolder) viewHolder), ((MediaItem) items.get(position)));
        } else if (viewHolder instanceof CrewAdapter.CrewViewHolder) {
            bindVodCell(((CrewAdapter.CrewViewHolder) viewHolder), ((Shelf) items.get(position)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        final Object item = items.get(position);
        // EpgEntry is tested first, then EpisodeItem, MediaItem and Shelf; an item of none of
        // these types gets 0.
        return (item instanceof EpgEntry ? 4 : (item instanceof EpisodeItem ? 3 : (item instanceof MediaItem ? 2 : (item instanceof Shelf ? 1 : 0))));
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    /**
     * Retrieves an item from the list.
     * @param position Position of the item within the list.
     * @return The requested item.
     */
    public Object getItem(int position) {
        return (items.get(position));
    }

    public void setClickListener(SelectableRecyclerAdapter.ItemSelectListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onItemClick(SelectableRecyclerAdapter.ItemHolder itemHolder, int position) {
        // The holder's current adapter position is used instead of the position argument, and
        // NO_POSITION, seen while an item is being removed or the list is being rebound, drops the
        // click.
        if (clickListener != null && itemHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            clickListener.onItemSelected(itemHolder.getAdapterPosition(), itemHolder);
        }
    }

    private void bindVodCell(CrewAdapter.CrewViewHolder viewHolder, Shelf item) {
        CrewAdapter.bindCrewCell(viewHolder, item, true, columnCount);
    }

    private void bindMovieCell(MovieCarouselAdapter.MovieCellViewHolder viewHolder, MediaItem itemMedia) {
        MovieCarouselAdapter.populateCell(viewHolder, itemMedia, true, columnCount);
    }

    private void bindRewindItem(RewindAdapter.RewindCellHolder viewHolder, EpisodeItem item) {
        viewHolder.titleView.setText(Localization.getInstance().localize(item.getPoster()));
        viewHolder.channelNameView.setText(item.getDisplayText());
        // Clears what a recycled rewind cell may carry from an earlier binding: compound drawables
        // on the title, and the logo, time and episode-count views.
        viewHolder.titleView.setCompoundDrawables(null, null, null, null);
        viewHolder.channelLogoView.setVisibility(View.GONE);
        viewHolder.timeView.setVisibility(View.GONE);
        viewHolder.episodesCountView.setVisibility(View.GONE);
        // Without a primary action the banner is cleared so a recycled cell shows no earlier
        // image; otherwise the image is loaded at the width UiUtils.computeItemWidth derives from
        // the holder and columnCount.
        if (item.getPrimaryAction() == null) {
            viewHolder.bannerView.setImageDrawable(null);
        } else {
            int imageWidth = UiUtils.computeItemWidth(viewHolder, columnCount);
            ImageLoader.builder()
                    .withItem(item.getPrimaryAction())
                    .into(viewHolder.bannerView)
                    .withResizeWidth(imageWidth)
                    .load();
        }
    }

    private void bindRewindProgram(RewindAdapter.RewindCellHolder viewHolder, EpgEntry item) {
        RewindAdapter.bindCell(viewHolder, item, columnCount);
    }

}
