/*
 * Binds subscription Slot items to settings_subscription_row rows of a SelectableRecyclerAdapter
 * list. createViewHolder makes a SubscriptionViewHolder, which finds the row's views and fills its
 * fixed labels once. bindItem fills the title, the purchase and renewal dates and the price from
 * the Slot at that position. The date pattern and locale are read once in the constructor, so the
 * rows keep them until a new adapter is built.
 */
package net.telmeria.rockettv.view.settings;

import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.Slot;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

public class SubscriptionsAdapter extends SelectableRecyclerAdapter {
    private Localization localizer;
    private TimeFormatter dateFormatter;

    /**
     * Every item is expected to be a Slot, because bindViewHolder casts each one.
     */
    public SubscriptionsAdapter(List items) {
        super(items);
        localizer = Localization.getInstance();
        // One formatter, built from a localized pattern and the current locale, is shared by all
        // rows.
        dateFormatter =
                new TimeFormatter(localizer.getString(R.string.date_format_settings_subscription),
                        Localization.getCurrentLocale());
    }

    @Override
    public ItemHolder createViewHolder(View view) {
        return createHolder(view);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position) {
        // The cast holds for holders that come from createViewHolder, which only ever builds
        // SubscriptionViewHolder.
        bindViewHolder((SubscriptionViewHolder) holder, position);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.settings_subscription_row;
    }

    protected void bindViewHolder(SubscriptionViewHolder holder, int position) {
        Slot subscription = (Slot) getItem(position);
        // The title is the localized form of the Slot's start value, in upper case.
        holder.titleView.setText(localizer.localize(subscription.getStart()).toUpperCase());
        // new Date(long) treats createdAt and updatedAt as epoch milliseconds; the purchase date
        // shows createdAt and the renewal date shows updatedAt.
        holder.purchaseDateView.setText(dateFormatter.format(new Date(subscription.getCreatedAt())));
        holder.renewalDateView.setText(dateFormatter.format(new Date(subscription.getUpdatedAt())));

        // A price of 0 or less shows the localized free label instead of an amount.
        if (subscription.getPrice() > 0) {
            // The localized pattern receives the formatted price first and the currency symbol
            // second.
            String text = String.format(
                    localizer.getString(R.string.settings_subscriptions_row_price),
                    Localization.formatDecimal(subscription.getPrice()),
                    localizer.getCurrencySymbol(subscription.getCurrency()));
            holder.priceView.setText(text);
        } else {
            holder.priceView.setText(localizer.getString(R.string.subscription_cell_free));
        }

    }

    public SubscriptionViewHolder createHolder(View view) {
        return new SubscriptionViewHolder(view);
    }

    public static class SubscriptionViewHolder extends ItemHolder {
        TextView titleView;
        TextView purchaseDateView;
        TextView renewalDateView;
        TextView priceView;

        /**
         * The fixed captions are set here once per holder instead of on every bind.
         */
        public SubscriptionViewHolder(View itemView) {
            super(itemView);
            Localization localizer = Localization.getInstance();

            titleView = (TextView) itemView.findViewById(R.id.settings_subscription_row_title);
            purchaseDateView =
                    (TextView) itemView.findViewById(R.id.settings_subscription_row_purchase_date);
            renewalDateView =
                    (TextView) itemView.findViewById(R.id.settings_subscription_row_renewal_date);
            priceView = (TextView) itemView.findViewById(R.id.settings_subscription_row_price);

            ((TextView) itemView.findViewById(R.id.settings_subscription_row_package)).setText(
                    localizer.getString(R.string.settings_subscriptions_row_package));
            ((TextView) itemView.findViewById(
                    R.id.settings_subscription_row_purchase_title)).setText(localizer.getString(
                    R.string.settings_subscriptions_row_purchase));
            ((TextView) itemView.findViewById(
                    R.id.settings_subscription_row_renewal_title)).setText(localizer.getString(
                    R.string.settings_subscriptions_row_renewal));
        }
    }
}
