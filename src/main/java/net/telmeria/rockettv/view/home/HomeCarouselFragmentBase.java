/*
 * Shared behaviour for one horizontally scrolling home section. initViews reads the section's
 * Program from the arguments, builds the item list and adapter, and sets the title and see-all
 * text. It then asks the subclass to load data, with this fragment as the ResponseListener.
 * onSuccess may take the first result out as a banner, trims the rest to the configured column
 * count and passes it to showItems. showItems then shows the list, shows an empty view, or hides
 * the whole section. Subclasses supply the adapter, the data source and the banner handling.
 */
package net.telmeria.rockettv.view.home;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.model2.ApiSource;
import net.telmeria.rockettv.model2.Link;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.home.promotions.PromotionNavigator;

/**
 * Base class for home carousel fragments.
 * Contains a loading progress indicator, the carousel list and (optional) an empty view.
 */

public abstract class HomeCarouselFragmentBase<T> extends BaseFragment implements ResponseListener {

    /**
     * Bundle key under which newInstance stores the section Program and initViews reads it back.
     */
    public static String SECTION_CONFIG = "SECTION_CONFIG";

    @Bind(R.id.banner_holder)
    protected RelativeLayout bannerHolder;

    @Bind(R.id.banner_image)
    protected ImageView bannerImageView;

    @Bind(R.id.banner_loading_view)
    protected ProgressBar bannerLoadingView;

    @Bind(R.id.banner_title)
    protected TextView bannerTitleView;

    @Bind(R.id.banner_subtitle)
    protected TextView bannerSubTitleView;

    @Bind(R.id.movies_list_holder)
    protected RelativeLayout carouselHolder;

    @Bind(R.id.movies_loading_view)
    protected ProgressBar carouselLoadingView;

    @Bind(R.id.section_title_view)
    protected TextView sectionTitleView;

    @Bind(R.id.see_all_link)
    protected TextView seeAllLink;

    @Bind(R.id.movies_recycler_view)
    protected RecyclerView carouselRecyclerView;

    /**
     * Set from the arguments in initViews and null before that, so the title, see-all and loading
     * steps depend on initViews having run.
     */
    protected Program sectionConfig;
    /**
     * showItems clears and refills this same list instance; it never replaces it.
     */
    private ArrayList<T> items;
    private HomeSection promotion;
    private SeeAllCallback seeAllCallback;
    /**
     * Created lazily on the first empty result and reused after that. It stays null when
     * createEmptyView returns null.
     */
    private View emptyView;
    /**
     * First item of the last successful result when hasBanner is true; onPromotionClicked reports
     * it.
     */
    private T bannerItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_movies;
    }

    @Override
    protected void initViews() {
        // The arguments must carry a Program under SECTION_CONFIG, as the subclasses' newInstance
        // methods set up. Without it, the following lines throw.
        sectionConfig = (Program) getArguments().getSerializable(SECTION_CONFIG);

        // set up the carousel before requesting data
        setupCarousel();
        sectionTitleView.setText(translate(sectionConfig.getSubtitle()));
        seeAllLink.setText(translate(sectionConfig.getSummary()));
        loadSection(sectionConfig.getSource());
        // Subclasses without a banner hide the holder once here. Subclasses with a banner leave it
        // for showBanner to fill.
        if (!hasBanner()) {
            hideBanner();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SeeAllCallback. Any other host fails here at attach
        // time, with a message naming the context.
        try {
            seeAllCallback = (SeeAllCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SeeAllCallback");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, items is null, so showItems and onFailure must not run until initViews has
        // rebuilt it.
        emptyView = null;
        items = null;
        bannerItem = null;
        promotion = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifying the adapter makes item views redraw on every resume. The null check covers a
        // resume before setupCarousel has attached an adapter.
        if (carouselRecyclerView.getAdapter() != null) {
            carouselRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void setupCarousel() {
        // createItemList lets a subclass supply its own backing list; createAdapter receives that
        // same instance.
        items = createItemList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        carouselRecyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that item changes will not change the list's own size, so
        // it can skip a full relayout.
        carouselRecyclerView.setHasFixedSize(true);
        carouselRecyclerView.setHorizontalFadingEdgeEnabled(true);
        RecyclerView.Adapter adapter = createAdapter(items);
        carouselRecyclerView.setAdapter(adapter);
    }

    protected RecyclerView getCarouselRecyclerView() {
        return carouselRecyclerView;
    }

    /**
     * A null return means an empty result hides the whole section. Subclasses can return an
     * unattached view to show instead.
     */
    protected View createEmptyView(ViewGroup container) {
        return null;
    }

    protected abstract RecyclerView.Adapter createAdapter(List<T> items);

    /**
     * A null argument keeps the current items and only re-checks the empty state. A non-null list
     * replaces the contents.
     */
    public void showItems(List<T> movies) {
        if (movies != null) {
            this.items.clear();
            this.items.addAll(movies);
        }

        if (items.isEmpty()) {
            if (emptyView == null) {
                emptyView = createEmptyView(carouselHolder);
            }
            if (emptyView == null) {
                // no empty view, hide the whole section
                rootView.setVisibility(View.GONE);
            } else {
                // show only empty view
                carouselRecyclerView.setVisibility(View.GONE);
                // Removing before adding keeps exactly one copy at index 0 on repeated empty
                // results. Adding a view that already has a parent would throw.
                carouselHolder.removeView(emptyView);
                carouselHolder.addView(emptyView, 0);
                carouselHolder.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                carouselHolder.removeView(emptyView);
            }
            carouselRecyclerView.setVisibility(View.VISIBLE);
            carouselHolder.setVisibility(View.VISIBLE);
            // updateAdapter receives the caller's list, not items. When movies is non-null, both
            // hold the same elements at this point.
            updateAdapter(movies);
        }
    }

    protected abstract void updateAdapter(List<T> movies);

    /**
     * Cap on carousel length, taken from the configured column count.
     */
    protected int getMaxVisibleItems() {
        return ConfigManager.getInstance().getColumns();
    }

    protected abstract boolean hasBanner();

    protected abstract void showBanner(T item);

    public void hideBanner() {
        bannerHolder.setVisibility(View.GONE);
        promotion = null;
    }

    @OnClick(R.id.banner_holder)
    protected void onPromotionClicked() {
        // With a banner, a click reports the extracted bannerItem to the subclass. Otherwise the
        // promotion field is handed to PromotionNavigator.
        if (hasBanner()) {
            onBannerItemClicked(bannerItem);
        } else {
            PromotionNavigator.openPromotion(getActivity(), promotion);
        }
    }

    protected abstract void onBannerItemClicked(T item);

    @OnClick(R.id.see_all_link)
    public void onSeeAllClicked() {
        if (seeAllCallback != null) {
            // The section Program must carry a Link. Its label and url are passed to the host
            // unchanged.
            Link link = sectionConfig.getLink();
            seeAllCallback.onSeeAll(link.getLabel(), link.getUrl());
        }
    }

    protected abstract void loadSection(ApiSource source);

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // show the loader only while there are no items
        carouselLoadingView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(ApiEndpoint endpoint, Object obj, ApiError error) {
        // always hide the loader
        carouselLoadingView.setVisibility(View.GONE);
        // when we reload the data, don't bother with showing errors unless we don't have any items
        if (error == null || AppUtils.isCollectionEmpty(items)) {
            // obj is cast without a check, so the endpoint the subclass calls must deliver a List
            // of T. This cast list is also edited below.
            List<T> programList = (List<T>) obj;
            if (!AppUtils.isCollectionEmpty(programList)) {

                // remove(0) changes the list that was received. Example: 8 results, a banner and 5
                // columns. The first result becomes bannerItem, 7 remain, and subList keeps 5.
                if (hasBanner()) {
                    // extract the first item out of the list as the banner
                    bannerItem = programList.get(0);
                    showBanner(bannerItem);
                    programList.remove(0);
                }

                // limit the list to the maximum visible items
                if (programList.size() > getMaxVisibleItems()) {
                    // subList is a view over programList, not a copy. showItems then copies its
                    // elements into items.
                    programList = programList.subList(0, getMaxVisibleItems());
                }
                showItems(programList);
            } else {
                // mark empty state
                showItems(new ArrayList<T>(0));
            }
        }
    }

    /**
     * Default backing list; WatchlistCarouselFragment overrides this to return the manager's list.
     */
    protected ArrayList<T> createItemList() {
        return new ArrayList<T>();
    }
}
