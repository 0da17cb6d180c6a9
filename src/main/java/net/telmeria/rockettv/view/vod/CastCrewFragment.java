/*
 * Shows a horizontally scrolling cast and crew row. initViews titles the section header, hides its
 * see-all link and shows a spinner. loadCast then asks MovieManager for the credits with this
 * fragment as listener. For the PERSON endpoint, onSuccess hides the spinner and either hides the
 * whole section when the list is empty, or moves the director first and installs a CrewAdapter
 * whose taps open that person's movies.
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
import net.telmeria.rockettv.model.Shelf;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;

public class CastCrewFragment extends BaseFragment implements ResponseListener {
	@Bind(R.id.cast_section_header)
	RelativeLayout castSectionHeader;
	@Bind(R.id.cast_recycler_view)
	RecyclerView castRecyclerView;
	@Bind(R.id.cast_loading_view)
	ProgressBar castLoadingView;
	@Bind(R.id.movie_details_cast_holder)
	FrameLayout castHolder;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_cast_crew;
	}

	@Override
	protected void initViews() {
		((TextView) castSectionHeader.findViewById(R.id.section_title_view)).setText(translateRes(R.string.movie_details_cast_crew_header));
		castSectionHeader.findViewById(R.id.see_all_link).setVisibility(View.GONE);

		castLoadingView.setVisibility(View.VISIBLE);

		LinearLayoutManager horizontalLM = new LinearLayoutManager(getContext());
		horizontalLM.setOrientation(LinearLayoutManager.HORIZONTAL);
		castRecyclerView.setLayoutManager(horizontalLM);
		castRecyclerView.setHasFixedSize(true);
	}

	public void loadCast(String movieId) {
		// The response is delivered to this fragment's onSuccess or onFailure, which use the views
		// set up in initViews.
		MovieManager.getInstance().loadPersonCredits(movieId, this);
	}

	@Override
	public void onSuccess(ApiEndpoint endpoint, final Object result, ApiError error) {
		switch (endpoint) {
			case PERSON:
				castLoadingView.setVisibility(View.GONE);

				// Raw cast: the entries are treated as Shelf both by moveDirectorToTop and by the
				// selection listener below.
				List cast = (List) result;
				if (AppUtils.isCollectionEmpty(cast)) {
					castSectionHeader.setVisibility(View.GONE);
					castRecyclerView.setVisibility(View.GONE);
					castHolder.setVisibility(View.GONE);
					return;
				}

				moveDirectorToTop(cast);

				final CrewAdapter adapter = new CrewAdapter(cast, false);
				castRecyclerView.setAdapter(adapter);
				adapter.setSelectionListener(new SelectableRecyclerAdapter.ItemSelectListener() {
					@Override
					public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder holder) {
						openPersonDetails((Shelf) adapter.getItem(position), holder);
					}
				});
				break;
		}
	}

	@Override
	public void onFailure(ApiEndpoint endpoint) {

	}

	/**
	 * Moves the first entry whose link equals "Director", ignoring case, to index 0. For example,
	 * [Actor A, Director B, Director C] becomes [Director B, Actor A, Director C]. The loop breaks
	 * right after remove, so the for-each iterator is never advanced over the changed list, and
	 * the list must support remove and add.
	 */
	private void moveDirectorToTop(List<Shelf> crew) {
		Shelf director = null;

		for (Shelf shelf : crew) {
			if ("Director".equalsIgnoreCase(shelf.getLink())) {
				director = shelf;
				crew.remove(director);
				break;
			}
		}

		if (director != null)
			crew.add(0, director);
	}

	private void openPersonDetails(Shelf shelf, SelectableRecyclerAdapter.ItemHolder holder) {
		UiUtils.openCrewMovies(getActivity(), shelf, holder);
	}
}
