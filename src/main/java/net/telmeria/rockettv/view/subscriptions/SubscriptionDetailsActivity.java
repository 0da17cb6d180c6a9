/*
 * Shows one subscription passed in by Intent: newIntent stores the Asset under a key that init
 * reads back, then init fills the bound views with its localized title and text, banner, channel
 * count, price and subscription state. Included packages are laid out two per row in a table by
 * looking up each tag in the repository. The channel codes feed a fixed four-column grid backed by
 * SubscriptionChannelAdapter, and onResume returns the outer scroll view to the top.
 */
package net.telmeria.rockettv.view.subscriptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;

import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.model.Asset;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;

public class SubscriptionDetailsActivity extends BaseActivity {
    @Bind(R.id.subscription_details_root_scroll_view) NestedScrollView rootScrollView;
    @Bind(R.id.subscription_details_title) TextView subscriptionTitle;
    @Bind(R.id.subscription_details_banner) ImageView subscriptionBanner;
    @Bind(R.id.subscription_details_status_subscribed) ImageView subscriptionStatus;
    @Bind(R.id.subscription_details_description) TextView subscriptionDescription;
    @Bind(R.id.subscription_details_channels) TextView subscriptionChannels;
    @Bind(R.id.subscription_details_channels_count) TextView subscriptionChannelsCount;
    @Bind(R.id.subscription_details_price) TextView subscriptionPrice;
    @Bind(R.id.subscription_details_price_currency) TextView subscriptionPriceCurrency;
    @Bind(R.id.subscription_details_price_per_month) TextView subscriptionPricePerMonth;
    @Bind(R.id.subscription_details_subscribe_alert) TextView subscribeAlter;
    @Bind(R.id.subscription_details_included_packages_title) TextView includedPackagesTitle;
    @Bind(R.id.subscription_details_included_packages_holder) TableLayout includedPackagesHolder;
    @Bind(R.id.subscription_details_mobile_disclaimer) TextView mobileDisclaimer;
    @Bind(R.id.subscription_details_channels_grid) RecyclerView channelsGrid;

    /**
     * The extra key must stay equal to the one init passes to getSerializableExtra, or init gets
     * null and fails on its first getter call.
     */
    public static Intent newIntent(Asset subscription, Activity activity) {
        Intent intent = new Intent(activity, SubscriptionDetailsActivity.class);
        intent.putExtra("SUBSCRIPTION_OBJECT", subscription);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_subscription_details;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(translateRes(R.string.subscription_details_title));

        // init reads no saved state, so every value shown on this screen comes from this one
        // extra.
        Asset subscription = (Asset) getIntent().getSerializableExtra("SUBSCRIPTION_OBJECT");
        // The title text is the localized getStartDate, the same pairing
        // SubscriptionAdapter uses for its cell title.
        subscriptionTitle.setText(localizer.localize(subscription.getStartDate()));
        if (Localization.getInstance().isArabic()) {
            subscriptionTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        subscriptionDescription.setText(localizer.localize(subscription.getEndDate()));
        // The per-month label text is set for every subscription; the price branch below only
        // toggles whether it is visible.
        subscriptionPricePerMonth.setText(translateRes(R.string.subscription_details_per_month));
        includedPackagesTitle.setText(translateRes(R.string.subscription_details_included_packages));
        mobileDisclaimer.setText(translateRes(R.string.subscription_details_included_packages_disclaimer));

        // Load image
        ImageLoader.builder().withItem(subscription.getPoster()).into(subscriptionBanner)
                .withPlaceholder(R.drawable.gradient_bottom_mask)
                .withResizeWidth(UiUtils.screenWidth / 2).load();

        // Channels count
        List<String> channels = subscription.getGenres();
        // This uses the same zero-for-empty rule as the list cell, but here the number is always
        // shown, even for a single channel in Arabic.
        int numberOfChannels = AppUtils.isCollectionEmpty(channels) ? 0 : channels.size();
        subscriptionChannelsCount.setText(Localization.formatNumber(numberOfChannels));
        // The plural form follows the count, so zero, one and many channels can each get their own
        // wording from the resources.
        String channelsText = getResources().getQuantityString(R.plurals.number_of_channels, numberOfChannels);
        subscriptionChannels.setText(channelsText);

        // getRating serves as the price here: a value above zero, such as 4.5, shows the formatted
        // number with the currency symbol for getLanguage plus the per-month label; zero or less
        // shows the free text and hides both the currency and the per-month label.
        if (subscription.getRating() > 0.0) {
            String currencySymbol = localizer.getCurrencySymbol(subscription.getLanguage());
            subscriptionPriceCurrency.setText(currencySymbol);
            subscriptionPrice.setText(Localization.formatDecimal(subscription.getRating()));
            subscriptionPricePerMonth.setVisibility(View.VISIBLE);
            subscriptionPriceCurrency.setVisibility(View.VISIBLE);
        } else {
            subscriptionPrice.setText(translateRes(R.string.subscription_details_free));
            subscriptionPricePerMonth.setVisibility(View.GONE);
            subscriptionPriceCurrency.setVisibility(View.GONE);
        }

        // The status icon and the alert text are both chosen by whether the user holds this
        // subscription's code, so the two always agree.
        if (SubscriptionsRepository.isSessionExpired().isUserSubscribed(subscription.getCode())) {
            subscriptionStatus.setVisibility(View.VISIBLE);
            subscribeAlter.setText(translateRes(R.string.subscription_details_un_subscribe_alert));
        } else {
            subscriptionStatus.setVisibility(View.GONE);
            subscribeAlter.setText(translateRes(R.string.subscription_details_subscribe_alert));
        }

        // A null or empty tag list hides the table, so addIncludedPackages only runs when there is
        // at least one tag.
        if (AppUtils.isCollectionEmpty(subscription.getTags())) {
            includedPackagesHolder.setVisibility(View.GONE);
        } else {
            includedPackagesHolder.setVisibility(View.VISIBLE);
            addIncludedPackages(subscription);
        }

        // Both scroll directions are turned off so the four-column grid lays out every row at full
        // height inside the NestedScrollView instead of scrolling on its own; for example, ten
        // codes give rows of 4, 4 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        channelsGrid.setLayoutManager(layoutManager);
        // With nested scrolling off, drags on the grid are left to the outer scroll view.
        channelsGrid.setNestedScrollingEnabled(false);

        // The adapter receives the same getGenres list that was counted above, so for a non-empty
        // list the grid has as many cells as the count shows.
        SubscriptionChannelAdapter adapter = new SubscriptionChannelAdapter(channels);
        channelsGrid.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scrolling to 0,0 on every resume brings the screen back to the title whenever the user
        // returns to it.
        rootScrollView.scrollTo(0, 0);
    }

    /**
     * Builds the table two packages per row: a new TableRow starts at every even index, so tags a,
     * b and c give the rows [a, b] and [c]. A tag whose name findByName cannot resolve adds no
     * cell, which leaves that row with fewer views.
     */
    private void addIncludedPackages(Asset subscription) {
        List<String> includedPackages = subscription.getTags();
        TableRow row = null;
        for (int i = 0; i < includedPackages.size(); i++) {
            if (i % 2 == 0) {
                row = new TableRow(this);
                // With a weight sum of 2 and a weight of 1 per cell, a row holding only one cell
                // still gives that cell half the width rather than stretching it across.
                row.setWeightSum(2.0f);
                includedPackagesHolder.addView(row);
            }

            Asset packageSubscription = SubscriptionsRepository.isSessionExpired().findByName(includedPackages.get(i));

            if (packageSubscription != null && row != null) {
                TextView packageView = createPackageView(packageSubscription);
                row.addView(packageView);
            }
        }
    }

    private TextView createPackageView(Asset includedPackage) {
        TextView packageView = new TextView(this);

        Localization locale = Localization.getInstance();
        String packageName = locale.localize(includedPackage.getStartDate());
        packageView.setText(packageName);
        // getDimensionPixelSize already returns pixels, so the unit is PX to avoid scaling the
        // size a second time.
        packageView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.text_size_small));

        packageView.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
        packageView.setBackground(ContextCompat.getDrawable(this, R.drawable.included_packages_item_bg));
        packageView.setGravity(Gravity.CENTER);

        // Add padding
        int smallPadding = getResources().getDimensionPixelSize(R.dimen.padding_normal);
        // The variable names differ from the dimens: smallPadding holds padding_normal and
        // mediumPadding holds padding_large, used for horizontal and vertical padding
        // respectively.
        int mediumPadding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        packageView.setPadding(smallPadding, mediumPadding, smallPadding, mediumPadding);

        // Add margins
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
        // The zero width with weight 1 lets the row split its width by weight, and the margins
        // reuse the padding_normal value on all four sides.
        layoutParams.setMargins(smallPadding, smallPadding, smallPadding, smallPadding);
        packageView.setLayoutParams(layoutParams);

        return packageView;
    }
}
