/*
 * Lists the user's subscriptions in a pull-to-refresh list. On every resume and every pull, it
 * asks the object returned by SubscriptionsRepository.isSessionExpired() to load them, with this
 * activity as the ResponseListener. A successful response goes to a SubscriptionsAdapter, which is
 * created once and then refilled. An error is only reported, and both outcomes hide the progress
 * bar and stop the spinner.
 */
package net.telmeria.rockettv.view.settings;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import java.util.List;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Slot;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;

public class SettingsSubscriptionsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {

    @Bind(R.id.settings_subscriptions_loading)
    ProgressBar loadingView;
    @Bind(R.id.settings_subscriptions_header)
    TextView headerView;
    @Bind(R.id.settings_subscriptions_list)
    RecyclerView subscriptionsRecycler;
    @Bind(R.id.settings_subscriptions_swipe)
    RocketSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null until the first successful load; later results replace its items rather than making a
     * new adapter.
     */
    private SubscriptionsAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_subscriptions;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setTitle(translateRes(R.string.settings_account_settings_subscriptions).toUpperCase());

        headerView.setText(translateRes(R.string.settings_subscriptions_purchase_history));

        // Declares that the list's own size does not change with its contents, which lets the
        // RecyclerView skip a relayout when the items change.
        subscriptionsRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(SettingsSubscriptionsActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subscriptionsRecycler.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again each time the screen returns.
        SubscriptionsRepository.isSessionExpired().loadUserSubscriptions(this);
    }

    protected boolean isAuthRequired() {
        return false;
    }

    @Override
    public void onFailure(ApiEndpoint apiEndpoint) {
        // The progress bar appears only when the pull-to-refresh spinner is not showing.
        if (!swipeRefreshLayout.isRefreshing()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(ApiEndpoint apiEndpoint, Object o, ApiError apiError) {
        loadingView.setVisibility(View.GONE);
        // An error shows only a message; the list keeps its previous items, and this screen has no
        // empty view.
        if (apiError != null) {
            UiUtils.showError(apiError, this);
        } else {
            // Unchecked cast: the result must be a List of Slot, the type SubscriptionsAdapter
            // binds.
            showSubscriptions((List<Slot>) o);
        }
        // Stopped in both branches, so a pull always ends its spinner.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showSubscriptions(List<Slot> subscriptions) {
        if (adapter == null) {
            adapter = new SubscriptionsAdapter(subscriptions);
            subscriptionsRecycler.setAdapter(adapter);
        } else {
            adapter.replaceItems(subscriptions);
        }
    }

    @Override
    public void onRefresh() {
        SubscriptionsRepository.isSessionExpired().loadUserSubscriptions(this);
    }
}
