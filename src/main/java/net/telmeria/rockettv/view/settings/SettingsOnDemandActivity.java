/*
 * Shows the user's on-demand purchase history in a pull-to-refresh list. The history is requested
 * from ProductManager on every resume and on every pull, with this activity as the
 * ResponseListener. onSuccess either reports the API error or passes the list to showHistory.
 * showHistory builds the VodHistoryAdapter on the first result and replaces its items on later
 * ones.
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
import net.telmeria.rockettv.session.ProductManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.Titled;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseActivity;
import net.telmeria.rockettv.view.custom.RocketSwipeRefreshLayout;

public class SettingsOnDemandActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {

    /**
     * Null until the first successful load; after that it is reused, so the RecyclerView keeps one
     * adapter for the life of the activity.
     */
    private VodHistoryAdapter adapter;

    @Bind(R.id.settings_vod_history_loading)
    ProgressBar loadingView;
    @Bind(R.id.settings_vod_history_header)
    TextView headerView;
    @Bind(R.id.settings_vod_history_list)
    RecyclerView vodHistoryRecycler;
    @Bind(R.id.tvods_empty_view)
    TextView emptyView;
    @Bind(R.id.settings_vod_history_swipe)
    RocketSwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings_on_demand;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(translateRes(R.string.settings_account_settings_on_demand).toUpperCase());

        headerView.setText(translateRes(R.string.settings_vod_history_purchase_history));

        // Declares that the list's own size does not depend on its items, which lets the
        // RecyclerView skip a relayout when the items change.
        vodHistoryRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(SettingsOnDemandActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        vodHistoryRecycler.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen always fetches the history again.
        ProductManager.getInstance().loadUserEntitlements(this);
    }

    protected boolean isAuthRequired() {
        return false;
    }

    @Override
    public void onFailure(ApiEndpoint apiEndpoint) {
        // The progress bar is shown only when the pull-to-refresh spinner is not already showing,
        // so the two indicators never appear together.
        if (!swipeRefreshLayout.isRefreshing()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(ApiEndpoint apiEndpoint, Object o, ApiError apiError) {
        loadingView.setVisibility(View.GONE);
        // On an error the empty view is shown, while the list keeps whatever items it already had.
        if (apiError != null) {
            UiUtils.showError(apiError, this);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Unchecked cast: the result must be a List of Titled entries, which is what
            // VodHistoryAdapter binds.
            showHistory((List<Titled>) o);
        }
        // Cleared in both branches, so a pull that ends in an error does not leave the spinner
        // running.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showHistory(List<Titled> history) {
        if (this.adapter == null) {
            this.adapter = new VodHistoryAdapter(history);
            vodHistoryRecycler.setAdapter(adapter);
        } else {
            adapter.replaceItems(history);
        }

        // The empty view is visible only when the list has no entries; a null list would throw
        // here.
        emptyView.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRefresh() {
        ProductManager.getInstance().loadUserEntitlements(this);
    }
}
