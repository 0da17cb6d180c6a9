package net.telmeria.rockettv.view.home.promotions;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.PromotionsRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.HomeSection;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.ViewPagerAutoScroller;
import net.telmeria.rockettv.view.custom.InkPageIndicator;

/**
 * Home banner carousel; shows cached promotions at once and refreshes them from the repository.
 */
public class HomePromotionsFragment extends BaseFragment implements ResponseListener {

    @Bind(R.id.promotions_view_pager)
    ViewPager viewPager;

    @Bind(R.id.promotions_pager_indicator)
    InkPageIndicator inkPageIndicator;

    @Bind(R.id.promotions_fragment_loading_view)
    ProgressBar promotionsLoading;

    private List<HomeSection> promotions;

    private PromotionsPagerAdapter pagerAdapter;
    private ViewPagerAutoScroller autoScroller;


    public static HomePromotionsFragment newInstance() {
        return new HomePromotionsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_promotions;
    }

    @Override
    protected void initViews() {

        viewPager.getLayoutParams().height = UiUtils.getScaledBannerHeight();

        // First, load rather from memory, then update the promotions
        final PromotionsRepository repo = PromotionsRepository.isSessionExpired();
        promotions = repo.getPromotions();
        if (!AppUtils.isCollectionEmpty(promotions)) {
            loadPromotions();
        }
        repo.loadPromotions(this);
        inkPageIndicator.setOnClickListener(autoScrollToggle);

    }

    @Override
    public void onFailure(final ApiEndpoint endpoint) {
        // If there's no data, please show loading
        if (AppUtils.isCollectionEmpty(promotions)) {
            promotionsLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(final ApiEndpoint endpoint, final Object reference, final ApiError error) {

        // If the view is gone, forget about it; one not yet on screen still takes the reply
        if (getView() == null) {
            return;
        }

        // Success -> no more progress
        promotionsLoading.setVisibility(View.GONE);

        // When there's no error
        if (error == null) {
            // Only the promotions endpoint is handled; other endpoints are ignored.
            switch (endpoint) {

                case PROMOTIONS:
                    promotions = PromotionsRepository.isSessionExpired().getPromotions();
                    loadPromotions();
                    break;

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoScroller is only created in loadPromotions, which runs only when promotions are
        // non-empty.
        if (!AppUtils.isCollectionEmpty(promotions)) {
            autoScroller.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(autoScroller != null)
            autoScroller.stopAutoScroll();
    }

    @Override
    public void onDestroyView() {

        // Clearing these lets a new view start fresh; a later loadPromotions then builds a new
        // scroller for the new pager.
        promotions = null;
        pagerAdapter = null;
        viewPager.removeOnPageChangeListener(autoScroller);
        autoScroller = null;

        super.onDestroyView();
    }

    /**
     * Loads all promotions image and page indicator
     */
    private void loadPromotions() {

        if (AppUtils.isCollectionEmpty(promotions)) {
            // No promotions - hide the whole view
            hidePromotions();

        } else {

            viewPager.getLayoutParams().height = UiUtils.getScaledBannerHeight();

            // Set the pager with an adapter
            pagerAdapter = new PromotionsPagerAdapter(getActivity(), promotions);
            viewPager.setAdapter(pagerAdapter);

            // Set the current page to be the first one, use index 0 in case of English
            // use (size - 1) in case of Arabic
            if (localizer.isArabic()) {
                // With the list reversed, the last index holds the first promotion, so Arabic
                // starts there; English stays at index 0.
                viewPager.setCurrentItem(promotions.size() - 1, false);
            }

            inkPageIndicator.setViewPager(viewPager);

            // Only one scroller is created per view, so repeated loads do not stack timers.
            if (autoScroller == null) {
                // Start auto scroll
                autoScroller = new ViewPagerAutoScroller(viewPager);
                autoScroller.startAutoScroll();
            }
        }
    }

    /**
     * Hides the promotions view when there are no promotions
     */
    private void hidePromotions() {
        rootView.setVisibility(View.GONE);
    }


    // Ten taps on the page indicator toggle the auto scroller
    private View.OnClickListener autoScrollToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The count only resets when a toggle fires, so every tag past ten toggles again until
            // then.
            clickCount++;
            if(clickCount >= 10) {
                if (autoScroller.isRunning()) {
                    autoScroller.stopAutoScroll();
                    Toast.makeText(getContext(), "Auto Scroller Stopped", Toast.LENGTH_SHORT).show();
                    clickCount = 0;
                } else {
                    autoScroller.startAutoScroll();
                    Toast.makeText(getContext(), "Auto Scroller Started", Toast.LENGTH_SHORT).show();
                    clickCount = 0;
                }

            }
        }
    };

    private int clickCount = 0;

}
