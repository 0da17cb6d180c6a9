/*
 * Connects CrewMoviesActivity's five bound views to ids in source: the person image, the name and
 * role texts, the movies grid and its spinner. bind looks up each id as a required view, which
 * fails with the quoted field description if the id is absent, and casts it to the field's
 * declared type. unbind nulls all five so the activity stops referencing those views.
 */
package net.telmeria.rockettv.view.vod;

import android.view.View;

import butterknife.ButterKnife;

import net.telmeria.rockettv.R;

public class CrewMoviesActivity$$ViewBinder<T extends CrewMoviesActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.personImageView = finder.castView((View) finder.findRequiredView(source, R.id.crew_image_view, "field 'personImageView'"), R.id.crew_image_view, "field 'personImageView'");
		target.personNameTextView = finder.castView((View) finder.findRequiredView(source, R.id.crew_name_view, "field 'personNameTextView'"), R.id.crew_name_view, "field 'personNameTextView'");
		target.personRoleTextView = finder.castView((View) finder.findRequiredView(source, R.id.crew_type_view, "field 'personRoleTextView'"), R.id.crew_type_view, "field 'personRoleTextView'");
		target.moviesGridRecycler = finder.castView((View) finder.findRequiredView(source, R.id.crew_movies_grid_recycler, "field 'moviesGridRecycler'"), R.id.crew_movies_grid_recycler, "field 'moviesGridRecycler'");
		target.loadingView = finder.castView((View) finder.findRequiredView(source, R.id.crew_movies_grid_loading, "field 'loadingView'"), R.id.crew_movies_grid_loading, "field 'loadingView'");
	}

	@Override
	public void unbind(T target) {
		target.personImageView = null;
		target.personNameTextView = null;
		target.personRoleTextView = null;
		target.moviesGridRecycler = null;
		target.loadingView = null;
	}
}
