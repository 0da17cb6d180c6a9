/*
 * Lists the user's subscriptions. initViews fills a SubscriptionAdapter from the repository's
 * list, and both onResume and pull-to-refresh ask the repository to reload, with this fragment as
 * the listener. A reply without an error makes the adapter redraw, and tapping a cell opens
 * SubscriptionDetailsActivity for that Asset. No reload is requested while the session is logged
 * out.
 */
package net.telmeria.rockettv.view.subscriptions;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import java.util.ArrayList;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.session.SubscriptionsRepository;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Asset;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.base.SelectableRecyclerAdapter;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;

public class SubscriptionsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        ResponseListener, SelectableRecyclerAdapter.ItemSelectListener {

    @Bind(R.id.subscriptions_recycler) RecyclerView subscriptionsRecycler;
    @Bind(R.id.subscriptions_recycler_swipe) RocketSwipeRefreshLayout swipeRefreshLayout;

    private SubscriptionsRepository subscriptionManager;
    private SubscriptionAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subscriptions;
    }

    @Override
    protected void initViews() {
        subscriptionManager = SubscriptionsRepository.isSessionExpired();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subscriptionsRecycler.setLayoutManager(layoutManager);
        subscriptionsRecycler.setHasFixedSize(true);

        ArrayList<Asset> subscriptions = subscriptionManager.getSubscriptions();
        subscriptions = filterVisible(subscriptions);

        adapter = new SubscriptionAdapter(subscriptions);
        subscriptionsRecycler.setAdapter(adapter);
        // The selection listener is set after the adapter is attached, and taps arrive in
        // onItemSelected.
        adapter.setSelectionListener(this);

        // The swipe gesture is enabled only when the session is not logged out; this is checked
        // once here, and onRefresh checks it again for each pull.
        swipeRefreshLayout.setEnabled(!SessionManager.getInstance().isLoggedOut());
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Keeps, in their original order, only the assets whose isActive() is false, and returns them
     * in a new list; an empty input gives an empty list.
     */
    private ArrayList<Asset> filterVisible(ArrayList<Asset> subscriptions) {
        ArrayList<Asset> filtered = new ArrayList<>();
        for (Asset a : subscriptions) {
            if (!a.isActive()) {
                filtered.add(a);
            }
        }
        return filtered;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!SessionManager.getInstance().isLoggedOut()) {
            loadSubscriptions();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped together with the view; onSuccess returns early through isVisible
        // before it would touch it.
        adapter = null;
    }

    @Override
    public void onItemSelected(int position, SelectableRecyclerAdapter.ItemHolder itemHolder) {
        // The position comes from the adapter's own selection callback, so it indexes the same
        // filtered list the cells show.
        Asset subscription = (Asset) adapter.getItem(position);
        startActivity(SubscriptionDetailsActivity.newIntent(subscription, getActivity()));
    }

    private void loadSubscriptions() {
        subscriptionManager.loadUserSubscriptions(this);
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {

    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object result, ApiError error) {
        // A reply can arrive after the fragment has left the screen; returning here skips the
        // adapter and swipe layout, which are cleared once the view is destroyed.
        if (!isVisible()) {
            return;
        }

        if (error == null) {
            adapter.notifyDataSetChanged();
        }
        // The refresh spinner is stopped whether or not the reply carried an error.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // A pull while logged out does nothing, matching the enabled state set in initViews.
        if (SessionManager.getInstance().isLoggedOut()) {
            return;
        }
        loadSubscriptions();
    }
}
