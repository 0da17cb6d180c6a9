/*
 * Connects SubscriptionDetailsActivity's fifteen view fields to the inflated layout and releases
 * them again. bind looks up each view by id in source and casts it to the field's declared type,
 * and unbind sets the same fields back to null. The ids and field names match the @Bind
 * annotations in the activity, so a field added, removed or renamed there must change here too.
 */
package net.telmeria.rockettv.view.subscriptions;

import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

/**
 * The type bound limits T to the activity or its subclasses, whose package-private fields this
 * class writes directly.
 */
public class SubscriptionDetailsActivity$$ViewBinder<T extends SubscriptionDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable serves every lookup; each result is cast and stored before the next
    // lookup overwrites it.
    View view;
    // findRequiredView fails if the id is not found in source, and the quoted field name is what
    // that error reports; castView likewise reports a view whose type differs from the field's.
    view = finder.findRequiredView(source, R.id.subscription_details_root_scroll_view, "field 'rootScrollView'");
    target.rootScrollView = finder.castView(view, R.id.subscription_details_root_scroll_view, "field 'rootScrollView'");
    view = finder.findRequiredView(source, R.id.subscription_details_title, "field 'subscriptionTitle'");
    target.subscriptionTitle = finder.castView(view, R.id.subscription_details_title, "field 'subscriptionTitle'");
    view = finder.findRequiredView(source, R.id.subscription_details_banner, "field 'subscriptionBanner'");
    target.subscriptionBanner = finder.castView(view, R.id.subscription_details_banner, "field 'subscriptionBanner'");
    view = finder.findRequiredView(source, R.id.subscription_details_status_subscribed, "field 'subscriptionStatus'");
    target.subscriptionStatus = finder.castView(view, R.id.subscription_details_status_subscribed, "field 'subscriptionStatus'");
    view = finder.findRequiredView(source, R.id.subscription_details_description, "field 'subscriptionDescription'");
    target.subscriptionDescription = finder.castView(view, R.id.subscription_details_description, "field 'subscriptionDescription'");
    view = finder.findRequiredView(source, R.id.subscription_details_channels, "field 'subscriptionChannels'");
    target.subscriptionChannels = finder.castView(view, R.id.subscription_details_channels, "field 'subscriptionChannels'");
    view = finder.findRequiredView(source, R.id.subscription_details_channels_count, "field 'subscriptionChannelsCount'");
    target.subscriptionChannelsCount = finder.castView(view, R.id.subscription_details_channels_count, "field 'subscriptionChannelsCount'");
    view = finder.findRequiredView(source, R.id.subscription_details_price, "field 'subscriptionPrice'");
    target.subscriptionPrice = finder.castView(view, R.id.subscription_details_price, "field 'subscriptionPrice'");
    view = finder.findRequiredView(source, R.id.subscription_details_price_currency, "field 'subscriptionPriceCurrency'");
    target.subscriptionPriceCurrency = finder.castView(view, R.id.subscription_details_price_currency, "field 'subscriptionPriceCurrency'");
    view = finder.findRequiredView(source, R.id.subscription_details_price_per_month, "field 'subscriptionPricePerMonth'");
    target.subscriptionPricePerMonth = finder.castView(view, R.id.subscription_details_price_per_month, "field 'subscriptionPricePerMonth'");
    // The field is spelled subscribeAlter, and the activity's declaration and the unbind step use
    // that same spelling.
    view = finder.findRequiredView(source, R.id.subscription_details_subscribe_alert, "field 'subscribeAlter'");
    target.subscribeAlter = finder.castView(view, R.id.subscription_details_subscribe_alert, "field 'subscribeAlter'");
    view = finder.findRequiredView(source, R.id.subscription_details_included_packages_title, "field 'includedPackagesTitle'");
    target.includedPackagesTitle = finder.castView(view, R.id.subscription_details_included_packages_title, "field 'includedPackagesTitle'");
    view = finder.findRequiredView(source, R.id.subscription_details_included_packages_holder, "field 'includedPackagesHolder'");
    target.includedPackagesHolder = finder.castView(view, R.id.subscription_details_included_packages_holder, "field 'includedPackagesHolder'");
    view = finder.findRequiredView(source, R.id.subscription_details_mobile_disclaimer, "field 'mobileDisclaimer'");
    target.mobileDisclaimer = finder.castView(view, R.id.subscription_details_mobile_disclaimer, "field 'mobileDisclaimer'");
    // Each lookup writes only its own field and reads none of the others, so the order of these
    // pairs carries no meaning.
    view = finder.findRequiredView(source, R.id.subscription_details_channels_grid, "field 'channelsGrid'");
    target.channelsGrid = finder.castView(view, R.id.subscription_details_channels_grid, "field 'channelsGrid'");
  }

  /**
   * After unbind all fifteen fields are null, so any activity code that runs later and touches one
   * of these views must allow for null.
   */
  @Override
  public void unbind(T target) {
    // The fields are cleared in the same order bind filled them, which makes a missing pair easy
    // to spot when editing.
    target.rootScrollView = null;
    target.subscriptionTitle = null;
    target.subscriptionBanner = null;
    target.subscriptionStatus = null;
    target.subscriptionDescription = null;
    target.subscriptionChannels = null;
    target.subscriptionChannelsCount = null;
    target.subscriptionPrice = null;
    target.subscriptionPriceCurrency = null;
    target.subscriptionPricePerMonth = null;
    target.subscribeAlter = null;
    target.includedPackagesTitle = null;
    target.includedPackagesHolder = null;
    target.mobileDisclaimer = null;
    target.channelsGrid = null;
  }
}
