/*
 * Connects the HomeCarouselFragmentBase fields to the views of its inflated layout. bind looks up
 * each required id in source, casts the view to the field's widget type and stores it on the
 * target. unbind clears the same ten fields. The banner holder and the see-all link also get
 * debounced click listeners, which call the fragment's onPromotionClicked and onSeeAllClicked.
 * bind must run once the layout exists and before any field is read; after unbind, every bound
 * field is null until the next bind.
 */
package net.telmeria.rockettv.view.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.telmeria.rockettv.R;

public class HomeCarouselFragmentBase$$ViewBinder<T extends HomeCarouselFragmentBase> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // If the id is absent, findRequiredView fails and names the quoted field. If the view is not a
    // TextView, castView fails. Either way, a layout change shows up here at bind time, not later
    // as a null field.
    target.sectionTitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.section_title_view, "field 'sectionTitleView'"), R.id.section_title_view, "field 'sectionTitleView'");
    // The banner view is looked up once and kept in a local, because the field and the click
    // listener both need it.
    View view = (View) finder.findRequiredView(source, R.id.banner_holder, "field 'bannerHolder' and method 'onPromotionClicked'");
    target.bannerHolder = (RelativeLayout) finder.castView(view, R.id.banner_holder, "field 'bannerHolder'");
    // target is final so the anonymous listener can capture it. The listener holds the fragment
    // for as long as the view keeps the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPromotionClicked();
      }
    });
    target.bannerImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.banner_image, "field 'bannerImageView'"), R.id.banner_image, "field 'bannerImageView'");
    target.bannerTitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.banner_title, "field 'bannerTitleView'"), R.id.banner_title, "field 'bannerTitleView'");
    target.bannerSubTitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.banner_subtitle, "field 'bannerSubTitleView'"), R.id.banner_subtitle, "field 'bannerSubTitleView'");
    target.bannerLoadingView = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.banner_loading_view, "field 'bannerLoadingView'"), R.id.banner_loading_view, "field 'bannerLoadingView'");
    target.carouselHolder = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.movies_list_holder, "field 'carouselHolder'"), R.id.movies_list_holder, "field 'carouselHolder'");
    target.carouselLoadingView = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.movies_loading_view, "field 'carouselLoadingView'"), R.id.movies_loading_view, "field 'carouselLoadingView'");
    target.carouselRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.movies_recycler_view, "field 'carouselRecyclerView'"), R.id.movies_recycler_view, "field 'carouselRecyclerView'");
    View seeAllView = (View) finder.findRequiredView(source, R.id.see_all_link, "field 'seeAllLink' and method 'onSeeAllClicked'");
    target.seeAllLink = (TextView) finder.castView(seeAllView, R.id.see_all_link, "field 'seeAllLink'");
    seeAllView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeAllClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners set in bind stay on the views.
    target.sectionTitleView = null;
    target.bannerHolder = null;
    target.bannerImageView = null;
    target.bannerTitleView = null;
    target.bannerSubTitleView = null;
    target.bannerLoadingView = null;
    target.carouselHolder = null;
    target.carouselLoadingView = null;
    target.carouselRecyclerView = null;
    target.seeAllLink = null;
  }
}
