/*
 * Binds each episode to an expandable card. bindEpisode fills the banner image, name, number line,
 * description and watchlist button, and for playable items a bookmark progress bar.
 * EpisodeViewHolder owns the card's views and its expand/collapse flag. Every holder is built
 * through newViewHolder, so bindItem can treat each holder it gets as an EpisodeViewHolder. The
 * adapter's click listener is handed to the holder on every bind, and a banner tap reports the
 * holder's current adapter position through it. Watchlist changes flow from the button's status
 * listener into the holder's caption text.
 */
package net.telmeria.rockettv.view.tvseries;

import android.support.transition.AutoTransition;
import android.support.transition.TransitionManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.model.StreamSource;
import net.telmeria.rockettv.media.EpisodeItem;
import net.telmeria.rockettv.session.BookmarkCache;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.watchlist.WatchlistButton;

public class EpisodeAdapter extends SelectableRecyclerAdapter {
    /**
     * Handed to each holder in bindEpisode, not when the holder is built, so a recycled holder
     * reports to this adapter's listener. It may be null, in which case banner taps are ignored.
     */
    private EpisodeClickListener listener;

    public EpisodeAdapter(List<EpisodeItem> items, EpisodeClickListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.tvseries_episode_cell;
    }

    @Override
    public ItemHolder createViewHolder(View view) {
        // Delegates to newViewHolder, which is public and non-final, so a subclass can override it
        // to supply its own EpisodeViewHolder subtype.
        return newViewHolder(view);
    }

    @Override
    protected void bindItem(ItemHolder itemHolder, int position) {
        // The cast relies on holders coming from createViewHolder through newViewHolder, whose
        // declared return type is EpisodeViewHolder.
        bindEpisode((EpisodeViewHolder) itemHolder, position);
    }

    protected void bindEpisode(EpisodeViewHolder holder, int position) {
        EpisodeItem item = (EpisodeItem) getItem(position);
        Localization localization = Localization.getInstance();

        holder.nameView.setText(localization.localize(item.getPoster()));

        if (item.getPrimaryAction() != null) {
            // The banner's layout-param width is the resize target for the load. Without an action
            // image the banner is cleared, so a recycled holder does not keep the previous
            // episode's picture.
            int width = holder.banner.getLayoutParams().width;

            ImageLoader.builder()
                    .withItem(item.getPrimaryAction())
                    .into(holder.banner)
                    .withResizeWidth(width)
                    .load();
        } else {
            holder.banner.setImageDrawable(null);
        }

        // The text is the localized prefix string, one space, then the localized number; for
        // episode 3 that is the prefix followed by " 3" in the current locale's digits.
        holder.numberView.setText(localization.getString(R.string.tvseries_episode_number_prefix)
                + " " + localization.formatNumber(item.getEpisodeNumber()));

        holder.descView.setText(localization.localize(item.getThumbnail()));
        holder.watchlistButton.setContent(ContentItem.DeliveryType.VOD, item.getTitle());
        // setContent runs first so that isInWatchlist answers for this episode. The caption is
        // then set from that state, and later changes arrive through the status listener set in
        // the constructor.
        holder.setWatchlistState(holder.watchlistButton.isInWatchlist());
        holder.setListener(listener);

        // Bookmark progress is bound only for playable items. Otherwise the bar keeps whatever a
        // recycled holder last showed.
        // The position is the episode's bookmark (seconds), keyed by its id; the duration is
        // that of its full video.
        if (item.isPlayable()) {
            // The lookup uses the item's title. The stored value is multiplied by 1000 as a long,
            // so 95 becomes 95000; with no bookmark the position passed is 0.
            StreamSource bookmark = BookmarkCache.getInstance().findBookmarkByName(item.getTitle());
            UiUtils.bindProgress(bookmark != null ? bookmark.getBitrate() * 1000L : 0,
                    item.getImages().getLargeImage().getDuration(),
                    holder.bookmarkProgress);
        }
    }

    public EpisodeViewHolder newViewHolder(View view) {
        return new EpisodeViewHolder(view);
    }

    /**
     * Holds the card's views and a collapsed flag. bindEpisode never resets the flag, so a
     * recycled holder keeps whatever expanded or collapsed look it last had.
     */
    public static class EpisodeViewHolder extends ItemHolder {
        private ImageView banner;
        private ProgressBar bookmarkProgress;
        private TextView nameView;
        private TextView numberView;
        private ImageView expandButton;
        private TextView descView;
        private FrameLayout watchlistHolder;
        private WatchlistButton watchlistButton;
        private TextView watchlistDesc;
        private EpisodeClickListener listener;
        /**
         * Starts true and is flipped once in the constructor, so a new card begins with collapsed
         * false and its description and watchlist views hidden.
         */
        private boolean collapsed;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            collapsed = true;

            banner = (ImageView) itemView.findViewById(R.id.episode_cell_banner);
            expandButton = (ImageView) itemView.findViewById(R.id.episode_cell_expand_button);
            nameView = (TextView) itemView.findViewById(R.id.episode_cell_name);
            numberView = (TextView) itemView.findViewById(R.id.episode_cell_number);
            bookmarkProgress = (ProgressBar) itemView.findViewById(R.id.episode_cell_bookmark_progress);
            descView = (TextView) itemView.findViewById(R.id.episode_cell_desc);
            watchlistHolder = (FrameLayout) itemView.findViewById(R.id.episode_cell_watchlist_holder);
            watchlistButton = (WatchlistButton) itemView.findViewById(R.id.episode_cell_watchlist_button);
            watchlistDesc = (TextView) itemView.findViewById(R.id.episode_cell_watchlist_desc);

            // itemView has no parent yet at construction, so this first toggle skips the
            // transition and just applies the initial visibility.
            toggleExpanded();

            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpanded();
                }
            });

            watchlistButton.setStatusListener(new WatchlistButton.WatchlistStatusListener() {
                @Override
                public void onStatusChanged(boolean isAdded) {
                    setWatchlistState(isAdded);
                }
            });

            // Makes the whole holder area act as the watchlist button by forwarding the click to
            // the button's own handler.
            watchlistHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    watchlistButton.onClick(watchlistButton);
                }
            });

            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the holder has no valid
                    // position, for example after its item was removed. Such taps are dropped
                    // instead of reporting an invalid index.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }

        public void setListener(EpisodeClickListener listener) {
            this.listener = listener;
        }

        public void setWatchlistState(boolean isAdded) {
            Localization localization = Localization.getInstance();

            watchlistDesc.setText(isAdded?
                    localization.getString(R.string.tvseries_episode_cell_remove_watchlist):
                    localization.getString(R.string.tvseries_episode_cell_add_watchlist));
        }

        public void toggleExpanded() {
            // A transition starts only once the card sits in a parent, animating the visibility
            // changes below over 200 ms.
            if (itemView.getParent() != null) {
                AutoTransition transition = new AutoTransition();
                transition.setDuration(200L);
                TransitionManager.beginDelayedTransition((ViewGroup) itemView.getParent(), transition);
            }

            collapsed = !collapsed;

            // When collapsed is true, the description and watchlist views are VISIBLE and the
            // progress bar is GONE. When false it is the reverse, except that the bar shows only
            // if its progress is non-zero. For example, a card with progress 0 and collapsed false
            // shows neither the details nor the bar. The expand button's activated state is then
            // set to the same flag.
            descView.setVisibility(collapsed? View.VISIBLE: View.GONE);
            watchlistHolder.setVisibility(collapsed? View.VISIBLE: View.GONE);
            watchlistButton.setVisibility(collapsed?View.VISIBLE:View.GONE);
            watchlistDesc.setVisibility(collapsed?View.VISIBLE:View.GONE);
            bookmarkProgress.setVisibility(collapsed || bookmarkProgress.getProgress() == 0?
                    View.GONE: View.VISIBLE);

            expandButton.setActivated(collapsed);
        }
    }

    /**
     * Receives the adapter position of the episode whose banner was tapped.
     */
    public interface EpisodeClickListener {
        void onItemClick(int position);
    }
}
