/*
 * Shows the mini EPG channels as a tabbed ViewPager section on the home screen. Data comes from
 * ChannelCache in two steps: the channel list arrives through the ResponseListener callbacks, and
 * the schedule arrives through a local broadcast. Once both are present, showContent builds the
 * adapter a single time and then redraws it every 60 seconds while the fragment is resumed. Any
 * error, or an empty channel list, hides the root view. The host context must implement
 * SeeAllCallback.
 */
package net.telmeria.rockettv.view.home.miniepg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model2.Link;
import net.telmeria.rockettv.model2.Program;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.home.SeeAllCallback;
import net.telmeria.http.model.ApiError;

/**
 * Mini EPG section to display a list of mini EPG channels
 */
public class MiniEPGFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ResponseListener {
    /**
     * Key under which newInstance stores the section config in the arguments.
     */
    private static String SECTION_CONFIG = "SECTION_CONFIG";

    /**
     * These fields are assigned by the generated binder and cleared again by its unbind.
     */
    @Bind(R.id.section_title_view)
    TextView sectionTitleView;
    @Bind(R.id.see_all_link)
    TextView seeAllLink;
    @Bind(R.id.mini_epg_tabs)
    TabLayout tabsLayout;
    @Bind(R.id.mini_epg_pager)
    ViewPager viewPager;
    @Bind(R.id.mini_epg_loading)
    ProgressBar loadingView;
    @Bind(R.id.temp_space_view)
    View tempEmptySpace;

    private Program sectionConfig;
    /**
     * Stays null until showContent first finds current programs; while it is null, the pager has
     * no adapter or tabs.
     */
    private MiniEpgAdapter adapter;
    private ChannelCache epgManager;
    private SeeAllCallback seeAllCallback;

    public static BaseFragment newInstance(Program sectionConfig) {
        MiniEPGFragment miniEpgFragment = new MiniEPGFragment();
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable(SECTION_CONFIG, sectionConfig);
        miniEpgFragment.setArguments(fragmentArgs);
        return miniEpgFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mini_epg;
    }

    @Override
    protected void initViews() {
        this.epgManager = ChannelCache.getInstance();
        // A null config falls back to the built-in title and see-all strings.
        this.sectionConfig = (Program) getArguments().getSerializable(SECTION_CONFIG);

        if (this.sectionConfig != null) {
            this.sectionTitleView.setText(translate(this.sectionConfig.getSubtitle()));
            this.seeAllLink.setText(translate(this.sectionConfig.getSummary()));
        } else {
            this.sectionTitleView.setText(translateRes(R.string.home_mini_epg_title));
            this.seeAllLink.setText(translateRes(R.string.home_mini_epg_see_all));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a clear message if the host does not implement the callback.
            this.seeAllCallback = (SeeAllCallback) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString() + " must implement SeeAllCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If mini EPG channels are already loaded, show or refresh their schedule
        if (!AppUtils.isCollectionEmpty(this.epgManager.getMiniEpgChannelIds())) {
            // Channels known but their schedule not loaded yet: wait for the schedule broadcast
            if (this.adapter == null && !this.epgManager.hasCurrentPrograms()) {
                // The receiver unregisters itself once a broadcast arrives without an error.
                this.registerScheduleReceiver();
            // If the adapter is null, show the content in a post()
            } else if (this.adapter == null) {
                // Defers showEpg to the pager's message queue instead of building the adapter
                // inside onResume.
                this.viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        showEpg();
                    }
                });
            // If the adapter is already initialized refresh the schedule
            } else {
                // The adapter already exists: redraw it and restart the refresh cycle that onStop
                // cancelled.
                this.adapter.notifyDataSetChanged();
                this.scheduleRefresh();
            }
        }
        // Otherwise load the channels
        else {
            // Results arrive in onSuccess; the loading view is shown from onFailure (request started).
            this.epgManager.loadMiniEpgChannels(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        // Both the receiver and the periodic refresh stop while the fragment is stopped; onResume
        // starts them again as needed.
        this.unregisterScheduleReceiver();
        this.cancelRefresh();
    }

    @Override
    public void onDestroyView() {
        // Unregistering again is harmless, because LocalBroadcastManager ignores a receiver it
        // does not hold.
        this.unregisterScheduleReceiver();
        this.cancelRefresh();
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected page index becomes the tabs' content description, for example "2".
        tabsLayout.setContentDescription(String.valueOf(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object object, ApiError error) {
        // Responses that arrive after the view is torn down are dropped, so no detached view is
        // touched; one that beats the first layout is still shown.
        if (getView() == null) return;
        // An error on any endpoint hides the whole section.
        if (error != null) {
            this.rootView.setVisibility(View.GONE);
        } else {
            this.rootView.setVisibility(View.VISIBLE);
            // Other endpoints are ignored.
            switch (endpoint) {
                case USER_MINI_EPG_CHANNELS:
                case CATALOG_MINI_EPG_CHANNELS:
                    // Check if any channels returned
                    if (!AppUtils.isCollectionEmpty(this.epgManager.getMiniEpgChannelIds())) {
                        if (this.epgManager.hasCurrentPrograms()) {
                            this.showEpg();
                        } else {
                            this.registerScheduleReceiver();
                        }
                    } else {
                        // With no channels returned, the section stays hidden.
                        this.rootView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // onFailure makes the loading view visible.
        this.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The first call with current programs builds the adapter, links the tabs, listens for page
     * changes and opens the second page (index 1). Later calls only redraw. Every call that finds
     * programs posts another refresh.
     */
    private void showContent() {
        if (!this.epgManager.hasCurrentPrograms()) {
            this.rootView.setVisibility(View.GONE);
        } else {
            this.rootView.setVisibility(View.VISIBLE);

            if (this.adapter == null) {
                this.adapter = new MiniEpgAdapter(this.getActivity());
                this.viewPager.setAdapter(this.adapter);
                this.tabsLayout.setupWithViewPager(this.viewPager);
                this.viewPager.addOnPageChangeListener(this);
                this.viewPager.setCurrentItem(1);
            } else {
                this.adapter.notifyDataSetChanged();
            }
            this.scheduleRefresh();
        }
    }

    private void registerScheduleReceiver() {
        // The action string must match the one the schedule loader broadcasts.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(
                this.scheduleReceiver,
                new IntentFilter("INTENT_ACTION_CHANNELS_SCHEDULE_COMPLETED"));
    }

    private void unregisterScheduleReceiver() {
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.scheduleReceiver);
    }

    /**
     * On an error the section is hidden and the receiver stays registered. On success the EPG is
     * shown if programs exist, and the receiver is then removed.
     */
    private BroadcastReceiver scheduleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the view is gone are ignored.
            if (getView() == null) return;
            // check if an error has occurred
            ApiError error = (ApiError) intent.getSerializableExtra("INTENT_EXTRA_ERROR");
            if (error != null) {
                rootView.setVisibility(View.GONE);
            } else {
                if (epgManager.hasCurrentPrograms()) {
                    MiniEPGFragment.this.showEpg();
                }
                unregisterScheduleReceiver();
            }
        }
    };

    @OnClick(R.id.see_all_link)
    public void onSeeAllClicked() {
        // Both the host callback and the config are needed; the config's link is assumed to be
        // non-null.
        if (this.seeAllCallback != null && this.sectionConfig != null) {
            Link link = this.sectionConfig.getLink();
            this.seeAllCallback.onSeeAll(link.getLabel(), link.getUrl());
        }
    }

    /**
     * Reschedules itself after each redraw, giving a redraw once a minute until cancelRefresh
     * removes it; if the adapter is null, the cycle stops.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (MiniEPGFragment.this.adapter != null) {
                MiniEPGFragment.this.adapter.notifyDataSetChanged();
                MiniEPGFragment.this.scheduleRefresh();
            }
        }
    };

    public void scheduleRefresh() {
        // 60000 ms is one minute. Each call posts another pending run, and removeCallbacks clears
        // all of them.
        this.viewPager.postDelayed(this.refreshTask, 60000L);
    }

    public void cancelRefresh() {
        this.viewPager.removeCallbacks(this.refreshTask);
    }

    /**
     * The loading view and spacer are hidden even when showContent hid the section for lack of
     * programs.
     */
    private void showEpg() {
        this.showContent();
        this.loadingView.setVisibility(View.GONE);
        this.tempEmptySpace.setVisibility(View.GONE);
    }
}
