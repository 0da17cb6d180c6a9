/*
 * Connects MoreLikeThisFragment's four bound views to ids in source: the header, holder, recycler
 * and spinner. bind looks up each id as a required view, failing with the quoted field description
 * if one is missing, and casts it to the field's declared type. unbind sets all four fields back
 * to null.
 */
package net.telmeria.rockettv.view.vod;

import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class MoreLikeThisFragment$$ViewBinder<T extends MoreLikeThisFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.relatedSectionHeader = finder.castView((View) finder.findRequiredView(source, R.id.related_section_header, "field 'relatedSectionHeader'"), R.id.related_section_header, "field 'relatedSectionHeader'");
		target.relatedHolder = finder.castView((View) finder.findRequiredView(source, R.id.movie_details_related_holder, "field 'relatedHolder'"), R.id.movie_details_related_holder, "field 'relatedHolder'");
		target.relatedRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.related_recycler_view, "field 'relatedRecyclerView'"), R.id.related_recycler_view, "field 'relatedRecyclerView'");
		target.relatedLoadingView = finder.castView((View) finder.findRequiredView(source, R.id.related_loading_view, "field 'relatedLoadingView'"), R.id.related_loading_view, "field 'relatedLoadingView'");
	}

	@Override
	public void unbind(T target) {
		target.relatedSectionHeader = null;
		target.relatedHolder = null;
		target.relatedRecyclerView = null;
		target.relatedLoadingView = null;
	}
}
