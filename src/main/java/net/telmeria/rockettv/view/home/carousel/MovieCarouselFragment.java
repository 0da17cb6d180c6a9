/*
 * Fills the hooks of HomeCarouselFragmentBase for a horizontal movie row with a banner. The base
 * drives the flow: createAdapter builds the adapter, loadSection asks MovieManager for the list
 * with this fragment as the callback, and updateAdapter swaps the items in. The adapter field
 * exists only from createAdapter until onDestroyView. showBanner renders one item as a large image
 * with a title and subtitle. Banner clicks and cell taps both open MovieDetailsActivity for the
 * item's title; only the banner click uses a shared-element transition.
 */
package net.telmeria.rockettv.view.home.carousel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.MovieManager;
import net.telmeria.rockettv.model.Picture;
import net.telmeria.rockettv.media.MediaItem;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.util.ImageLoader;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.home.HomeCarouselFragmentBase;
import net.telmeria.rockettv.view.vod.MovieDetailsActivity;

/**
 * Carousel Fragment to display a list of movies
 */
public class MovieCarouselFragment extends HomeCarouselFragmentBase<MediaItem> implements SelectableRecyclerAdapter.ItemSelectListener {
    protected MovieCarouselAdapter adapter;

    /**
     * Puts the section config into the arguments under the inherited key; createAdapter reads the
     * inherited sectionConfig field.
     */
    public static MovieCarouselFragment newInstance(Program sectionConfig) {
        MovieCarouselFragment fragment = new MovieCarouselFragment();
        Bundle args = new Bundle();
        args.putSerializable(SECTION_CONFIG, sectionConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is released along with the view; the next createAdapter call builds a fresh
        // one.
        adapter = null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A minimum height keeps the row from collapsing while it has no items.
        getCarouselRecyclerView().setMinimumHeight(
                getResources().getDimensionPixelSize(R.dimen.movies_hor_scroll_height));
    }

    @Override
    protected void loadSection(ApiSource source) {
        MovieManager.getInstance().loadMovieList(source, this);
    }

    @Override
    protected void updateAdapter(List<MediaItem> items) {
        // Relies on createAdapter having run for the current view.
        adapter.replaceItems(items);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<MediaItem> items) {
        // false selects carousel cells with a fixed width rather than grid columns.
        adapter = new MovieCarouselAdapter(items, false);
        // Cell taps arrive in onItemSelected.
        adapter.setSelectionListener(this);
        if (sectionConfig != null && !TextUtils.isEmpty(sectionConfig.getTitle())) {
            String title = sectionConfig.getTitle();
            int slash = title.indexOf("/");
            // The description keeps the slash itself, e.g. "Home/Movies" gives "/Movies". With no
            // slash, no description is set.
            if (slash >= 0) {
                adapter.setItemDescription(title.substring(slash));
            }
        }
        return adapter;
    }

    @Override
    protected boolean hasBanner() {
        return true;
    }

    @Override
    public void showBanner(MediaItem item) {
        // A null item hides the whole banner area.
        if (item == null) {
            bannerHolder.setVisibility(View.GONE);
        } else {
            bannerHolder.setVisibility(View.VISIBLE);

            Picture picture = item.getPrimaryAction();
            if (picture != null) {
                // The banner height is derived from the picture scaled to the full screen width,
                // and the image is loaded at that same width.
                bannerImageView.getLayoutParams().height = UiUtils.getScaledHeight(picture, UiUtils.screenWidth);
                ImageLoader.builder()
                        .withItem(picture)
                        .into(bannerImageView)
                        .withPlaceholderView(bannerLoadingView)
                        .withResizeWidth(UiUtils.screenWidth)
                        .withPlaceholder(R.drawable.gradient_bottom_mask)
                        .load();
            } else {
                // Without a picture, the loading view is hidden and the placeholder is shown as
                // the background.
                bannerLoadingView.setVisibility(View.GONE);
                bannerImageView.setBackgroundResource(R.drawable.placeholder_vod);
            }
            bannerTitleView.setText(localizer.localize(item.getPoster()));

            // The subtitle joins a formatted number and the genre, for example "5 | Drama". With a
            // number of 0 only the genre appears; with a null genre the text ends in " | ".
            StringBuilder subtitle = new StringBuilder();
            if (item.getNumber() > 0) {
                subtitle.append(Localization.formatNumber(item.getNumber()))
                        .append(" | ");
            }
            if (item.getGenre() != null) {
                // The genre's text is passed as a format string with the current locale.
                subtitle.append(String.format(Localization.getCurrentLocale(),
                        item.getGenre().toString()));
            }
            bannerSubTitleView.setText(subtitle.toString());
        }
    }

    @Override
    protected void onBannerItemClicked(MediaItem mediaItem) {
        Intent intent = MovieDetailsActivity.createIntent(this.getActivity(), mediaItem.getTitle());
        ArrayList<Pair<View, String>> transitions = new ArrayList<>();
        // The banner image is the shared element under the name "movieBanner", which the details
        // screen has to use as well.
        transitions.add(Pair.create((View) bannerImageView, "movieBanner"));
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                transitions.toArray(new Pair[transitions.size()]));
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder itemHolder) {
        // Any MediaItem works here, because only its title is needed.
        MediaItem item = (MediaItem) adapter.getItem(position);
        startActivity(MovieDetailsActivity.createIntent(getActivity(),
                item.getTitle()));
    }
}
