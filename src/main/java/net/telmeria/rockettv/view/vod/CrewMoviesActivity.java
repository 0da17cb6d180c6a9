/*
 * Shows one person's details and a two-column grid of their movies. createIntent packs the
 * selected Shelf into the intent, and init reads it back, fills in the name, role label and image,
 * then requests the person's movies from MovieManager with this activity as listener. onSuccess
 * hides the spinner and either shows the error or builds the grid adapter with this activity as
 * its selection listener. A tap on a grid item opens MovieDetailsActivity for that movie's title.
 */
package net.telmeria.rockettv.view.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.MovieManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Shelf;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.home.carousel.MovieCarouselAdapter;
import net.telmeria.rockettv.view.search.SearchCaller;

public class CrewMoviesActivity extends BaseActivity implements ResponseListener, SelectableRecyclerAdapter.ItemSelectListener {
	@Bind(R.id.crew_image_view)
	ImageView personImageView;
	@Bind(R.id.crew_name_view)
	TextView personNameTextView;
	@Bind(R.id.crew_type_view)
	TextView personRoleTextView;
	@Bind(R.id.crew_movies_grid_recycler)
	RecyclerView moviesGridRecycler;
	@Bind(R.id.crew_movies_grid_loading)
	ProgressBar loadingView;

	/**
	 * Extra key shared by createIntent and init.
	 */
	private static final String SELECTED_PERSON = "SELECTED_PERSON";
	private MovieCarouselAdapter adapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_crew_movies;
	}

	/**
	 * The Shelf is passed as a Serializable extra and read back in init.
	 */
	public static Intent createIntent(Activity activity, Shelf shelf) {
		Intent intent = new Intent(activity, CrewMoviesActivity.class);
		intent.putExtra(SELECTED_PERSON, shelf);
		return intent;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setTitle(translateRes(R.string.crew_movies_title));

		// Requires the activity to have been started through createIntent; without the extra,
		// person is null and the next line throws a NullPointerException.
		Shelf person = (Shelf) getIntent().getSerializableExtra(SELECTED_PERSON);

		personNameTextView.setText(localizer.localize(person.getHeading()));

		// The link field holds the role, the same field CastCrewFragment compares with "Director",
		// and getCastRoleLabel maps it to the label shown.
		String type = person.getLink();
		personRoleTextView.setText(UiUtils.getCastRoleLabel(type));

		if (person.getImage() != null) {
			// The view's layout-param width is the resize target; with no image the view is
			// cleared.
			int width = personImageView.getLayoutParams().width;
			ImageLoader.builder()
					.withItem(person.getImage())
					.into(personImageView)
					.withResizeWidth(width)
					.load();
		}
		else {
			personImageView.setImageDrawable(null);
		}

		MovieManager.getInstance().loadMoviesByPerson(person, this);
	}

	@Override
	protected SearchCaller getSearchType() {
		return SearchCaller.CREW;
	}

	@Override
	public void onSuccess(ApiEndpoint endpoint, Object result, ApiError error) {
		// Hidden before the error check, so the spinner goes away on every response.
		loadingView.setVisibility(View.GONE);

		if (error != null) {
			UiUtils.showError(error, this);
		} else {
			List items = (List) result;
			populateMovies(items);
		}
	}

	@SuppressWarnings("unchecked")
	private void populateMovies(List<MediaItem> items) {
		// The span count and the adapter's column count are both 2; the adapter is told its column
		// count separately from the layout manager.
		GridLayoutManager manager = new GridLayoutManager(this, 2);

		moviesGridRecycler.setLayoutManager(manager);
		moviesGridRecycler.setHasFixedSize(false);

		adapter = new MovieCarouselAdapter(items, true);
		adapter.setColumnCount(2);
		moviesGridRecycler.setAdapter(adapter);
		adapter.setSelectionListener(this);
	}

	@Override
	public void onFailure(ApiEndpoint endpoint) {
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemSelected(int adapterPosition, SelectableRecyclerAdapter.ItemHolder holder) {
		// adapter is set here because selections only come from the adapter built in
		// populateMovies. The detail screen is opened by the selected item's title.
		startActivity(MovieDetailsActivity.createIntent(this, ((MediaItem)
				adapter.getItem(adapterPosition)).getTitle()));
	}
}
