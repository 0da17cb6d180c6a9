/*
 * Shows a list of ProgramDetails channels in channel_cell rows of a selectable recycler list. In
 * live TV mode, setChannels pads a short list with "free" placeholder entries up to maxChannels,
 * and buildViewHolder restyles each cell's data holder. bindChannel draws placeholders as blank,
 * selected cells. Real channels get a formatted number, a thumbnail logo and a favorite star,
 * which is checked against favoriteIds. A divider appears only on the last data row when the
 * inherited infinite flag is set.
 */
package net.telmeria.rockettv.view.tvguide;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

public class ChannelAdapter extends SelectableRecyclerAdapter {
    private boolean liveTvMode;
    /**
     * Read from ChannelCache once, when the adapter is constructed; bindChannel tests each real
     * channel's id against this list to show or hide the star.
     */
    private List<String> favoriteIds = ChannelCache.getInstance().getFavoriteIds();
    /**
     * Stays 0 until setMaxChannels is called, and with 0 setChannels never adds placeholders.
     */
    private int maxChannels;

    /**
     * Defaults to no selection and normal (non live TV) mode.
     */
    public ChannelAdapter(List channels) {
        this(channels, SelectionMode.NONE, false);
    }

    public ChannelAdapter(List channels, SelectionMode selectionMode, boolean liveTvMode) {
        super(channels, selectionMode,liveTvMode);
        this.liveTvMode = liveTvMode;
    }

    @Override
    public ItemHolder createViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    @Override
    protected void bindItem(ItemHolder itemHolder, int position) {
        bindChannel((ChannelViewHolder) itemHolder, position);
    }

    @Override
    public final void replaceItems(List items) {
        super.replaceItems(items);
    }

    /**
     * Returns true only in live TV mode when fewer channels arrived than maxChannels. For example,
     * maxChannels 10 and 7 channels appends 3 placeholders and returns true. The padding is added
     * to the caller's list itself, so that list must support add.
     */
    public boolean setChannels(List<ProgramDetails> newChannels) {
        boolean showingNotification = false;
        if(liveTvMode){
            if(maxChannels > newChannels.size()){
                appendPlaceholders(newChannels);
                showingNotification = true;
            }
        }
        super.replaceItems(newChannels);

        return showingNotification;
    }

    /**
     * Appends empty ProgramDetails marked free for indexes size..maxChannels-1, so the list ends
     * with exactly maxChannels entries.
     */
    private void appendPlaceholders(List<ProgramDetails> newChannels) {
        for (int i = newChannels.size(); i < maxChannels; i++) {
            ProgramDetails details = new ProgramDetails();
            details.setFree(true);
            newChannels.add(details);
        }
    }

    public void setMaxChannels(int maxChannels) {
        this.maxChannels = maxChannels;
    }

    /**
     * Linear scan that skips free placeholders and selects the first entry whose id equals
     * channelId; if none matches, the selection is left unchanged.
     */
    public void selectChannel(String channelId) {
        for (int i = 0; i < getDataCount(); i++) {
            ProgramDetails channel = (ProgramDetails) getItem(i);
            if(!channel.isFree()) {
                if (channel.getId().equals(channelId)) {
                    setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.channel_cell;
    }

    /**
     * Each branch sets every view it touches, including content description, favorite visibility
     * and selected state. A recycled holder must not keep values from a cell of the other kind.
     */
    protected void bindChannel(ChannelViewHolder channelViewHolder, int position) {
        ProgramDetails details = (ProgramDetails) getItem(position);
        if(details.isFree()){
            channelViewHolder.numberText.setText("");
            channelViewHolder.logoView.setImageDrawable(null);
            channelViewHolder.favIcon.setVisibility(View.GONE);
            channelViewHolder.logoView.setContentDescription("NA");
            channelViewHolder.setSelected(true);
        } else {
            // The number shown comes from details.getYear(), formatted through Localization.
            channelViewHolder.numberText.setText(Localization.formatNumber(details.getYear()));
            ImageLoader.builder()
                    .withItem(UiUtils.pickThumbnail176(details))
                    .into(channelViewHolder.logoView)
                    .load();

            channelViewHolder.logoView.setContentDescription(details.getSynopsis());
            channelViewHolder.favIcon.setVisibility(favoriteIds.contains(details.getId()) ? View.VISIBLE : View.GONE);
            channelViewHolder.setSelected(false);
        }
        // The adapter position is mapped through toDataPosition before it is compared with the
        // last data index.
        if(toDataPosition(position) == getDataCount() - 1 && infinite){
            channelViewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            channelViewHolder.divider.setVisibility(View.GONE);
        }
    }

    /**
     * Only in live TV mode are the data holder's height, background drawable and equal padding on
     * all four sides replaced from resources; otherwise the channel_cell layout values stay.
     */
    public ChannelViewHolder buildViewHolder(View view) {
        ChannelViewHolder holder = new ChannelViewHolder(view);
        if(liveTvMode){
            Resources resources = view.getContext().getResources();
            holder.dataHolder.getLayoutParams().height = (int)resources.getDimension(R.dimen.live_tv_channel_list_width);
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.livetv_channel_cell_bg);
            holder.dataHolder.setBackground(drawable);
            int padding = view.getContext().getResources().getDimensionPixelSize(R.dimen.padding_normal);
            holder.dataHolder.setPadding(padding,padding,padding,padding);
        }
        return holder;
    }

    /**
     * Looks up the cell's views by id once per holder so that binding does not search the view
     * tree again.
     */
    public static class ChannelViewHolder extends ItemHolder {
        TextView numberText;
        ImageView logoView;
        ImageView favIcon;
        RelativeLayout dataHolder;
        View divider;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            dataHolder = (RelativeLayout) itemView.findViewById(R.id.channel_data_holder);
            numberText = (TextView) itemView.findViewById(R.id.channel_number);
            logoView = (ImageView) itemView.findViewById(R.id.channel_logo);
            favIcon = (ImageView) itemView.findViewById(R.id.channel_fav_icon);
            divider = itemView.findViewById(R.id.circular_divider);
        }
    }
}
