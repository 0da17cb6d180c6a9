/*
 * Binds purchase-history entries to settings_vod_history_row rows. Every Titled entry shows its
 * subtitle as the title. A ScoredTimeRange entry also shows a price built from its score and a
 * date line built from its end time. Any other entry is treated as a KeyValueEntry whose key is
 * looked up through SubscriptionsRepository to show a package line. A divider separates the rows
 * and is hidden on the last one.
 */
package net.telmeria.rockettv.view.settings;

import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.model.Asset;
import net.telmeria.rockettv.model.KeyValueEntry;
import net.telmeria.rockettv.model.ScoredTimeRange;
import net.telmeria.rockettv.model.Titled;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

public class VodHistoryAdapter extends SelectableRecyclerAdapter {
    private final Localization localizer;
    private TimeFormatter dateFormatter;

    public VodHistoryAdapter(List items) {
        super(items);
        localizer = Localization.getInstance();
        // The date pattern and locale are read once here and used for every row this adapter
        // binds.
        dateFormatter =
                new TimeFormatter(localizer.getString(R.string.date_format_settings_vod_history),
                        Localization.getCurrentLocale());
    }

    @Override
    public ItemHolder createViewHolder(View view) {
        return createHolder(view);
    }

    @Override
    protected void bindItem(ItemHolder holder, int position) {
        // The cast holds for holders made by createViewHolder, which only builds
        // VodHistoryViewHolder.
        bindViewHolder((VodHistoryViewHolder) holder, position);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.settings_vod_history_row;
    }

    protected void bindViewHolder(VodHistoryViewHolder holder, int position) {
        Titled entry = (Titled) getItem(position);
        holder.titleView.setText(entry.getSubtitle());

        if (entry instanceof ScoredTimeRange) {
            ScoredTimeRange history = (ScoredTimeRange) entry;
            long endTimestamp = history.getEndMillis();
            // The currency symbol is looked up from the entry's getUrl value.
            String currency = localizer.getCurrencySymbol(history.getUrl());
            // Formatted with the current locale as the amount, a space, then the symbol.
            holder.priceView.setText(String.format(Localization.getCurrentLocale(), "%s %s",
                    Localization.formatDecimal(history.getScore()), currency));
            // Both parts of the date line come from the end timestamp: first a day label, then the
            // date in this adapter's pattern.
            holder.datesView.setText(UiUtils.formatDayLabel(endTimestamp)
                    + " - "
                    + dateFormatter.format(new Date(endTimestamp)));
        }
        else {
            // Any entry that is not a ScoredTimeRange must be a KeyValueEntry, or this cast throws
            // ClassCastException.
            KeyValueEntry kvPair = (KeyValueEntry) entry;
            Asset asset =
                    SubscriptionsRepository.isSessionExpired().findById(kvPair.getKey());
            // When no asset matches the key, both texts are set to empty, so a recycled row does
            // not keep the previous entry's values.
            if (asset != null) {
                String text = String.format(
                        localizer.getString(R.string.settings_vod_history_package),
                        localizer.localize(asset.getStartDate()));
                holder.datesView.setText(text);
                // The price is blanked here because holders are recycled and may still show an
                // earlier ScoredTimeRange price.
                holder.priceView.setText("");
            } else {
                holder.datesView.setText("");
                holder.priceView.setText("");
            }
        }
        // With three items, rows 0 and 1 show a divider and row 2 hides it; both cases are set
        // because holders are reused.
        holder.dividerView.setVisibility(
                position < getDataCount() - 1 ? View.VISIBLE : View.GONE);
    }

    public VodHistoryViewHolder createHolder(View view) {
        return new VodHistoryViewHolder(view);
    }

    public static class VodHistoryViewHolder extends ItemHolder {

        TextView titleView;
        TextView priceView;
        TextView datesView;
        View dividerView;

        public VodHistoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.settings_vod_history_title);
            priceView = (TextView) itemView.findViewById(R.id.settings_vod_history_price);
            datesView = (TextView) itemView.findViewById(R.id.settings_vod_history_dates);
            dividerView = itemView.findViewById(R.id.settings_vod_history_divider);
        }
    }
}
