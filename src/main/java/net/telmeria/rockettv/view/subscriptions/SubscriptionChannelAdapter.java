/*
 * Fills the channel grid of the details screen: each item is a channel code String, looked up in
 * ChannelCache and shown as a single image cell. Codes the cache does not know leave the cell
 * empty.
 */
package net.telmeria.rockettv.view.subscriptions;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.ProgramDetails;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

public class SubscriptionChannelAdapter extends SelectableRecyclerAdapter {

    @Override
    public SubscriptionChannelAdapter.ItemHolder createViewHolder(View view) {
        return createChannelViewHolder(view);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position) {
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        bindChannel(vh, position);
    }

    public SubscriptionChannelAdapter(List mItems) {
        super(mItems);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.subscription_channel_cell;
    }

    protected void bindChannel(ChannelViewHolder vh, int position) {
        // Items must be Strings; the details activity passes the Asset's getGenres list.
        String code = (String) getItem(position);

        ProgramDetails channelDetails = ChannelCache.getInstance().getChannelById(code);
        if (channelDetails != null) {
            // Load image
            ImageLoader.builder().withItem(UiUtils.pickThumbnail176(channelDetails)).into(vh.channelImage).load();
        } else {
            // Clearing the drawable keeps a recycled cell from showing the previous channel's
            // image when this code is not in the cache.
            vh.channelImage.setImageDrawable(null);
        }
    }

    public static class ChannelViewHolder extends ItemHolder {
        ImageView channelImage;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            // The whole cell is the ImageView, so the root view of subscription_channel_cell must
            // be an ImageView or this cast fails.
            channelImage = (ImageView) itemView;
        }
    }

    public ChannelViewHolder createChannelViewHolder(View v) {
        return new ChannelViewHolder(v);
    }
}
