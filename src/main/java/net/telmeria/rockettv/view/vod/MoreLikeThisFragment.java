/*
 * Shows a horizontal row of titles related to a movie or series. initViews titles the header,
 * hides its see-all link and shows a spinner, and loadRelated asks MovieManager for related items
 * with this fragment as listener. onSuccess hides the spinner, hides the whole section when the
 * list is empty, and otherwise installs a MovieCarouselAdapter. A tap on one of its items opens
 * the matching details screen.
 */
package net.telmeria.rockettv.view.vod;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.MovieManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.media.SeriesItem;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.home.carousel.MovieCarouselAdapter;
import net.telmeria.rockettv.view.tvseries.TvSeriesDetailsActivity;

public class MoreLikeThisFragment extends BaseFragment implements ResponseListener {
	@Bind(R.id.related_section_header)
	RelativeLayout relatedSectionHeader;
	@Bind(R.id.related_recycler_view)
	RecyclerView relatedRecyclerView;
	@Bind(R.id.related_loading_view)
	ProgressBar relatedLoadingView;
	@Bind(R.id.movie_details_related_holder)
	FrameLayout relatedHolder;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_more_like_this;
	}

	@Override
	protected void initViews() {
		((TextView) relatedSectionHeader.findViewById(R.id.section_title_view)).setText(translateRes(R.string.movie_details_related_movies_header));
		relatedSectionHeader.findViewById(R.id.see_all_link).setVisibility(View.GONE);

		relatedLoadingView.setVisibility(View.VISIBLE);

		LinearLayoutManager horizontalLM = new LinearLayoutManager(getContext());
		horizontalLM.setOrientation(LinearLayoutManager.HORIZONTAL);
		relatedRecyclerView.setLayoutManager(horizontalLM);
		relatedRecyclerView.setHasFixedSize(true);
	}

	public void loadRelated(MediaItem item) {
		MovieManager.getInstance().loadRelatedMovies(item, this);
	}

	@Override
	public void onSuccess(ApiEndpoint endpoint, Object result, ApiError error) {
		switch (endpoint) {
			// Related movies and related series share one path; any other endpoint is ignored.
			case RELATED_MOVIES:
			case TV_SERIES_RELATED:
				relatedLoadingView.setVisibility(View.GONE);

				List items = (List) result;
				if (AppUtils.isCollectionEmpty(items)) {
					relatedSectionHeader.setVisibility(View.GONE);
					relatedRecyclerView.setVisibility(View.GONE);
					relatedHolder.setVisibility(View.GONE);
					return;
				}

				// The entries are treated as MediaItem by openDetails. A fresh adapter is built
				// for each response.
				final MovieCarouselAdapter adapter = new MovieCarouselAdapter(items, false);
				relatedRecyclerView.setAdapter(adapter);
				adapter.setSelectionListener(new SelectableRecyclerAdapter.ItemSelectListener() {
					@Override
					public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder holder) {
						openDetails((MediaItem) adapter.getItem(position));
					}
				});
				break;
		}
	}

	@Override
	public void onFailure(ApiEndpoint endpoint) {

	}

	private void openDetails(MediaItem item) {
		// Series items open the series details screen and every other item opens the movie details
		// screen, both keyed by the item's title.
		if (item instanceof SeriesItem)
			startActivity(TvSeriesDetailsActivity.createIntent(getActivity(), item.getTitle()));
		else
			startActivity(MovieDetailsActivity.createIntent(getActivity(), item.getTitle()));
	}
}
