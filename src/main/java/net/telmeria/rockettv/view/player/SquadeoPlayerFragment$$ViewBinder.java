/*
 * Finds each of the fragment's five bound views in the inflated layout by resource id, failing
 * through findRequiredView when one is missing, and casts it to the field's type. bind must run
 * before the fragment uses these fields, and unbind clears them again.
 */
package net.telmeria.rockettv.view.player;

import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class SquadeoPlayerFragment$$ViewBinder<T extends SquadeoPlayerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.squadeo_surface_view, "field 'surfaceView'");
    target.surfaceView = finder.castView(view, R.id.squadeo_surface_view, "field 'surfaceView'");
    view = finder.findRequiredView(source, R.id.visual_on_loading_view, "field 'loadingView'");
    target.loadingView = finder.castView(view, R.id.visual_on_loading_view, "field 'loadingView'");
    view = finder.findRequiredView(source, R.id.buffering_holder, "field 'bufferingView'");
    target.bufferingView = finder.castView(view, R.id.buffering_holder, "field 'bufferingView'");
    view = finder.findRequiredView(source, R.id.buffering_percentage, "field 'bufferingPercentageTV'");
    target.bufferingPercentageTV = finder.castView(view, R.id.buffering_percentage, "field 'bufferingPercentageTV'");
    view = finder.findRequiredView(source, R.id.vod_subtitle_text, "field 'subtitleView'");
    target.subtitleView = finder.castView(view, R.id.vod_subtitle_text, "field 'subtitleView'");
  }

  /**
   * Nulls every field that bind set, so the fragment keeps no views after its layout is gone and
   * later calls see null views.
   */
  @Override public void unbind(T target) {
    target.surfaceView = null;
    target.loadingView = null;
    target.bufferingView = null;
    target.bufferingPercentageTV = null;
    target.subtitleView = null;
  }
}
