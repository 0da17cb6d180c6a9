/*
 * Adapter behind the watchlist grid. It keeps its own copy of the items, picks a movie-poster cell
 * or a rewind banner cell for each one, and in edit mode shows a remove overlay over every cell. A
 * tap on a cell goes to WatchlistItemListener.onItemClicked unless edit mode is on. A tap on an
 * overlay's delete button asks WatchlistManager to remove that item. Only after the answer comes
 * back without error does the adapter drop the item from its list and report it through
 * onItemDeleted, so the owner can update its own lists.
 */
package net.telmeria.rockettv.view.watchlist;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.session.WatchlistManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.model.ScheduleSlot;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.base.OnItemClickListener;
import net.telmeria.rockettv.view.home.carousel.MovieCarouselAdapter;
import net.telmeria.rockettv.view.rewind.RewindAdapter;
import net.telmeria.http.model.ApiError;

public class WatchlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener {
    /**
     * View types returned by getItemViewType; onCreateViewHolder uses them to pick a layout and a
     * holder.
     */
    protected static final int TYPE_MOVIE = 0x1;
    protected static final int TYPE_REWIND = 0x2;

    /**
     * When false, every item uses the rewind cell. When true, the cell is chosen per item from its
     * delivery and media type.
     */
    private boolean mixedCells;
    private boolean editMode = false;
    /**
     * Owned by the adapter: the constructor and replaceItems copy the given lists into it, so
     * later changes to the caller's lists do not affect what is bound.
     */
    protected List<ContentItem> items = new ArrayList<>();
    private WatchlistItemListener listener;

    public WatchlistAdapter(List<ContentItem> items, boolean mixed) {
        this.items.addAll(items);
        this.mixedCells = mixed;

        // Stable ids come from getItemId, which returns each item's id, so items need distinct ids
        // for RecyclerView to track them across notifyDataSetChanged.
        setHasStableIds(true);
    }

    public void replaceItems(List<ContentItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (items != null && !items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void toggleEditMode() {
        // Every cell is rebound so that it shows or hides its remove overlay for the new mode.
        editMode = !editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectableRecyclerAdapter.ItemHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_MOVIE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_cell, parent, false);
                // Movie cells always get true as the second argument, while rewind cells get
                // mixedCells.
                holder = new MovieCarouselAdapter.MovieCellViewHolder(view, true);
            }
            break;
            case TYPE_REWIND: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rewind_cell, parent, false);
                holder = new RewindAdapter.RewindCellHolder(view, mixedCells);
            }
            break;
        }
        if (holder != null) {
            // Each holder reports taps to onItemClick. The delete button is registered as a
            // clickable child, so its taps arrive with its own id.
            holder.setClickListener(this);
            holder.setClickableChild(R.id.watchlist_overlay_delete_button);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The bind method is chosen by the holder's class, which matches the type chosen in
        // getItemViewType.
        if (holder instanceof RewindAdapter.RewindCellHolder) {
            bindRewindCell((RewindAdapter.RewindCellHolder) holder, items.get(position));
        } else if (holder instanceof MovieCarouselAdapter.MovieCellViewHolder) {
            bindMovieCell((MovieCarouselAdapter.MovieCellViewHolder) holder, items.get(position));
        }
    }

    private void bindMovieCell(final MovieCarouselAdapter.MovieCellViewHolder holder, final ContentItem item) {
        holder.titleView.setText(Localization.getInstance().localize(item.getName()));

        holder.subtitleView.setText(getDisplayText(item));

        // The renting label is only for movies that have a bookmark. A completed bookmark shows
        // the hours left, taken from its duration. Otherwise the rent-now text and background are
        // set, but the label ends up hidden.
        if (item.getBookmark() != null && item.isMovie()) {
            holder.rentingStatusView.setVisibility(View.VISIBLE);
            if (item.getBookmark().getCompleted()) {
                holder.rentingStatusView.setText(UiUtils.formatHoursLeft(item.getBookmark().getDuration()));
                holder.rentingStatusView.setBackgroundResource(R.drawable.rented_bg);
            } else {
                holder.rentingStatusView.setText(Localization.getInstance().getString(R.string.watchlist_rent_now));
                holder.rentingStatusView.setBackgroundResource(R.drawable.rent_now_bg);
                holder.rentingStatusView.setVisibility(View.GONE);
            }
        } else {
            holder.rentingStatusView.setVisibility(View.GONE);
        }

        if (item.getThumbnail() != null) {
            // The poster's height is set from the thumbnail scaled to one of two column widths
            // before the image loads, so the staggered grid lays the cell out at its final size.
            int cellWidth = UiUtils.computeItemWidth(holder, 2);
            holder.posterView.getLayoutParams().height = UiUtils.getScaledHeight(item.getThumbnail(), cellWidth);
            ImageLoader.builder().withItem(item.getThumbnail()).into(holder.posterView).load();
        }

        // Posted so it runs after layout, when the cell's measured height is known; the overlay
        // then covers the whole cell.
        holder.removeOverlay.post(new Runnable() {
            @Override
            public void run() {
                holder.removeOverlay.getLayoutParams().height = holder.itemView.getMeasuredHeight();
            }
        });
        holder.removeOverlay.setVisibility(editMode ? View.VISIBLE : View.GONE);

        UiUtils.bindProgressById(item.getUrl(), holder.bookmarkProgress);
    }

    private void bindRewindCell(final RewindAdapter.RewindCellHolder holder, ContentItem item) {
        Localization localization = Localization.getInstance();
        holder.titleView.setText(localization.localize(item.getName()));
        // Live means LINEAR delivery here. The channel logo, end time and episode count are only
        // shown for such items.
        boolean isLive = item.getDelivery() == ContentItem.DeliveryType.LINEAR;
        if (!isLive) {
            holder.titleView.setCompoundDrawables(null, null, null, null);
        }

        if (item.getPoster() == null || TextUtils.isEmpty(item.getPoster().getUrl())) {
            holder.bannerView.setImageDrawable(null);
        } else {
            // Example: a live item with sortOrder 0 or 1 gets a two-column width. A live item with
            // sortOrder 3, or any non-live item, gets the full screen width.
            int width = item.getSortOrder() <= 1 && isLive ? UiUtils.computeItemWidth(holder, 2) : UiUtils.screenWidth;
            ImageLoader.builder().withItem(item.getPoster()).into(holder.bannerView).withResizeWidth(width).load();
        }

        // The channel is looked up by the item's title. When it is found, the program's synopsis
        // goes in the channel name view and its logo is loaded. Otherwise the logo is hidden and
        // the subtitle from getDisplayText fills that view.
        if (isLive && item.getTitle() != null && ChannelCache.getInstance().getChannelById(item.getTitle()) != null) {
            holder.channelLogoView.setVisibility(View.VISIBLE);
            ProgramDetails program = ChannelCache.getInstance().getChannelById(item.getTitle());
            holder.channelNameView.setText(program.getSynopsis());
            ImageLoader.builder().withItem(UiUtils.pickThumbnail176(program)).into(holder.channelLogoView).load();
        } else {
            holder.channelLogoView.setVisibility(View.GONE);
            holder.channelNameView.setText(getDisplayText(item));
        }

        // With sortOrder 1, a live cell shows the end time but no count. From 2 up, it also shows
        // sortOrder as the episode count, for example 3.
        if (isLive && item.getSortOrder() > 0) {
            holder.timeView.setVisibility(View.VISIBLE);
            // The end time is formatted with a localized pattern in the current locale, then
            // upper-cased.
            String formattedDate = new TimeFormatter(localization.getString(R.string.date_format_watchlist_cell), Localization.getCurrentLocale()).format(new Date(item.getEndTime())).toUpperCase();
            holder.timeView.setText(formattedDate);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        if (isLive && item.getSortOrder() > 1) {
            holder.episodesCountView.setVisibility(View.VISIBLE);
            holder.episodesCountView.setCount(item.getSortOrder());
        } else {
            holder.episodesCountView.setVisibility(View.GONE);
        }

        holder.removeOverlay.post(new Runnable() {
            @Override
            public void run() {
                holder.removeOverlay.getLayoutParams().height = holder.itemView.getMeasuredHeight();
            }
        });
        holder.removeOverlay.setVisibility(editMode ? View.VISIBLE : View.GONE);

        if (isLive) {
            // Live items bind progress to the first media slot, or to getMedia when the media list
            // is empty.
            ScheduleSlot slot = !AppUtils.isCollectionEmpty(item.getMediaList()) ? item.getMediaList().get(0) : item.getMedia();
            UiUtils.bindProgressForSegment(slot, holder.bookmarkProgress);
        } else {
            UiUtils.bindProgressById(item.getUrl(), holder.bookmarkProgress);
        }
        // The banner is described by its delivery type and each cell by a fixed label.
        holder.bannerView.setContentDescription(item.getDelivery().toString());
        holder.itemView.setContentDescription("WatchlistItem");
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Example with mixed cells: a VOD episode gets TYPE_REWIND, a VOD movie TYPE_MOVIE and any
        // LINEAR item TYPE_REWIND. Any other delivery type returns 0, which matches neither
        // constant.
        if (!mixedCells) {
            type = TYPE_REWIND;
        } else {
            ContentItem item = items.get(position);
            switch (item.getDelivery()) {
                case VOD:
                    type = item.getMediaType() == ContentItem.MediaType.EPISODE ? TYPE_REWIND : TYPE_MOVIE;
                    break;
                case LINEAR:
                    type = TYPE_REWIND;
                    break;
                default:
                    type = 0;
                    break;
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItemListener(WatchlistItemListener listener) {
        this.listener = listener;
    }

    public ContentItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public void onItemClick(SelectableRecyclerAdapter.ItemHolder holder, int resId) {
        int pos = holder.getAdapterPosition();
        // resId -1 is a tap on the cell itself. It is ignored in edit mode and when the holder no
        // longer has an adapter position.
        if (resId == -1) {
            if (listener != null && !editMode && pos != RecyclerView.NO_POSITION) {
                listener.onItemClicked(pos, holder);
            }
        } else if (resId == R.id.watchlist_overlay_delete_button) {
            deleteItem(holder);
        }
    }

    private void deleteItem(final SelectableRecyclerAdapter.ItemHolder holder) {
        int pos = holder.getAdapterPosition();
        // A holder that has no adapter position returns NO_POSITION (-1), and then nothing
        // happens.
        if (pos >= 0) {
            final ContentItem item = items.get(pos);
            final View loadingView = holder.itemView.findViewById(R.id.watchlist_overlay_delete_loading);
            final View deleteButton = holder.itemView.findViewById(R.id.watchlist_overlay_delete_button);
            // The button stays disabled until the request answers, so a second tap cannot send a
            // second removal.
            UiUtils.setViewEnabled(deleteButton, false);
            WatchlistManager.getInstance().removeFromWatchlist(item.getDelivery(), item.getUrl(), new ResponseListener() {
                @Override
                public void onFailure(ApiEndpoint endpoint) {
                    // In this listener onFailure shows the spinner over the cell.
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
                    loadingView.setVisibility(View.GONE);
                    UiUtils.setViewEnabled(deleteButton, true);
                    if (error == null) {
                        // The item is removed by its current index in the list, and the
                        // notification uses that same index. The fragment is then told to remove
                        // the item from its own lists.
                        int index = items.indexOf(item);
                        // The item is looked up again because the list can change while the
                        // request runs. For example, an item at 4 whose neighbour above it was
                        // removed meanwhile is now found at 3. If the item is gone, no change is
                        // notified, but the listener is still told.
                        if (index >= 0) {
                            items.remove(index);
                            notifyItemRemoved(index);
                        }
                        if (listener != null) {
                            listener.onItemDeleted(item);
                        }
                    } else {
                        // On error the item stays in place and the delete button is usable again.
                        UiUtils.showToast(holder.itemView.getContext(), Localization.getInstance().getString(R.string.watchlist_toast_remove_failed));
                    }
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Must be distinct for each item and stay the same across rebinds, because stable ids are
        // switched on.
        return items.get(position).getId();
    }

    /**
     * Callbacks to the adapter's owner. onItemDeleted arrives after the adapter has already
     * removed the item from its own list.
     */
    public interface WatchlistItemListener {
        void onItemClicked(int position, SelectableRecyclerAdapter.ItemHolder holder);

        void onItemDeleted(ContentItem item);
    }

    /**
     * The subtitle of a cell: season and episode for an episode, otherwise the year and the
     * rating, for example "2019 | PG"; unknown parts are left out.
     */
    private static String getDisplayText(ContentItem item) {
        Localization localization = Localization.getInstance();
        if (item.getMediaType() == ContentItem.MediaType.EPISODE) {
            return localization.getString(R.string.tvseries_season_number_prefix) + Localization.formatNumber(item.getSeasonNumber())
                    + " " + localization.getString(R.string.tvseries_episode_number_prefix) + Localization.formatNumber(item.getEpisodeNumber());
        }
        // Example: year 2019 with no rating gives "2019"; no year with a rating gives the rating
        // alone; neither gives an empty string.
        StringBuilder label = new StringBuilder();
        if (item.getYear() > 0) {
            label.append(Localization.formatNumber(item.getYear()));
        }
        if (item.getRating() != null) {
            label.append(label.length() > 0 ? " | " : "").append(item.getRating().toString());
        }
        return label.toString();
    }
}
