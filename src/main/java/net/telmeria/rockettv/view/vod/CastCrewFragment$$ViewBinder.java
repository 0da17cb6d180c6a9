/*
 * Connects CastCrewFragment's four bound views to ids in source. bind looks up each id as a
 * required view and casts it to the field's declared type; unbind sets all four back to null.
 * ButterKnife's required lookup fails with the quoted field description when an id is missing, so
 * every id here must exist in the inflated layout.
 */
package net.telmeria.rockettv.view.vod;

import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class CastCrewFragment$$ViewBinder<T extends CastCrewFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.castSectionHeader = finder.castView((View) finder.findRequiredView(source, R.id.cast_section_header, "field 'castSectionHeader'"), R.id.cast_section_header, "field 'castSectionHeader'");
		target.castHolder = finder.castView((View) finder.findRequiredView(source, R.id.movie_details_cast_holder, "field 'castHolder'"), R.id.movie_details_cast_holder, "field 'castHolder'");
		target.castRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.cast_recycler_view, "field 'castRecyclerView'"), R.id.cast_recycler_view, "field 'castRecyclerView'");
		target.castLoadingView = finder.castView((View) finder.findRequiredView(source, R.id.cast_loading_view, "field 'castLoadingView'"), R.id.cast_loading_view, "field 'castLoadingView'");
	}

	@Override
	public void unbind(T target) {
		target.castSectionHeader = null;
		target.castHolder = null;
		target.castRecyclerView = null;
		target.castLoadingView = null;
	}
}
