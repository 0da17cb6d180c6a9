/*
 * Shows each subscription Asset as one list cell. SelectableRecyclerAdapter asks for the layout
 * and a holder, then bindItem passes each position to bindSubscription, which fills the holder's
 * views from the Asset. The cell title and second line come from the localized getStartDate and
 * getEndDate, and the thumbnail is loaded through ImageLoader. The subscribed icon is decided by
 * the repository taken once in the constructor, and the channel count is the size of getGenres.
 */
package net.telmeria.rockettv.view.subscriptions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.model.Asset;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

public class SubscriptionAdapter extends SelectableRecyclerAdapter {

    /**
     * Fetched once in the constructor and reused for every bind, so each cell's isUserSubscribed
     * check goes to this one repository instance.
     */
    private SubscriptionsRepository subscriptionManager;
    private Localization formatter = Localization.getInstance();

    @Override
    public SubscriptionAdapter.ItemHolder createViewHolder(View view) {
        return createSubscriptionViewHolder(view);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position) {
        // The cast holds only because createViewHolder always builds a SubscriptionViewHolder
        // through createSubscriptionViewHolder.
        SubscriptionViewHolder vh = (SubscriptionViewHolder) holder;
        bindSubscription(vh, position);
    }

    public SubscriptionAdapter(List mItems) {
        super(mItems);
        subscriptionManager = SubscriptionsRepository.isSessionExpired();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.subscription_cell;
    }

    protected void bindSubscription(SubscriptionViewHolder vh, int position) {
        // Items must be Asset objects; any other type in the list fails on this cast.
        Asset item = (Asset) getItem(position);

        vh.title.setText(formatter.localize(item.getStartDate()));
        vh.description.setText(formatter.localize(item.getEndDate()));

        // Load image
        ImageLoader.builder().withItem(item.getThumbnail()).into(vh.image).load();

        // User status
        if (subscriptionManager.isUserSubscribed(item.getCode())) {
            vh.statusIcon.setVisibility(View.VISIBLE);
        } else {
            // Both branches set the visibility because a recycled holder keeps whatever state the
            // item it showed before left on it.
            vh.statusIcon.setVisibility(View.GONE);
        }

        // A null or empty genre list counts as zero channels, so size() is only called on a
        // non-empty list; three genres give a count of 3.
        int channelCount = AppUtils.isCollectionEmpty(item.getGenres()) ? 0 : item.getGenres().size();
        if (channelCount == 1 && formatter.isArabic()) {
            // A single channel shows no number in Arabic
            vh.channelsCount.setText("");
        } else {
            vh.channelsCount.setText(Localization.formatNumber(channelCount));
        }

        Context c = vh.itemView.getContext();
        // The plural word is chosen by channelCount while the digits sit in channelsCount, so in
        // Arabic with one channel only this word is shown.
        String channelText = c.getResources().getQuantityString(R.plurals.number_of_channels, channelCount);
        vh.channels.setText(channelText);
    }

    public static class SubscriptionViewHolder extends ItemHolder {
        TextView title;
        ImageView image;
        ImageView statusIcon;
        LinearLayout channelsCountHolder;
        TextView channels;
        TextView channelsCount;
        TextView description;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.subscription_cell_title);
            image = (ImageView) itemView.findViewById(R.id.subscription_cell_image);
            statusIcon = (ImageView) itemView.findViewById(R.id.subscription_cell_status_subscribed);
            channelsCountHolder = (LinearLayout) itemView.findViewById(R.id.subscription_cell_channels_count_holder);
            channels = (TextView) itemView.findViewById(R.id.subscription_cell_channels);
            channelsCount = (TextView) itemView.findViewById(R.id.subscription_cell_channels_count);
            description = (TextView) itemView.findViewById(R.id.subscription_cell_description);

            // The direction is set once when the holder is created rather than on every bind, and
            // it is read from the shared Localization instance.
            if (Localization.getInstance().isArabic()) {
                title.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }
    }

    /**
     * createViewHolder delegates here, so a subclass can return its own holder as long as it
     * extends SubscriptionViewHolder.
     */
    public SubscriptionViewHolder createSubscriptionViewHolder(View v) {
        return new SubscriptionViewHolder(v);
    }
}
