/*
 * A toggle that adds content to the watchlist or removes it. setContent names the content and sets
 * the icon from WatchlistManager's state. A click sends an add or remove request with the button
 * as listener; onFailure swaps the icon for a spinner, and onSuccess restores the icon, reads the
 * state from the manager again and tells the status listener. updateWatchlist asks the manager to
 * refresh its ids and shows the spinner only when asked to.
 */
package net.telmeria.rockettv.view.watchlist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import net.telmeria.http.model.ApiError;
import net.telmeria.rockettv.R;
import net.telmeria.rockettv.api.ResponseListener;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.session.WatchlistManager;
import net.telmeria.rockettv.model.ApiEndpoint;
import net.telmeria.rockettv.model.ContentItem;
import net.telmeria.rockettv.view.UiUtils;

public class WatchlistButton extends FrameLayout implements View.OnClickListener, ResponseListener {
    private WatchlistStatusListener statusListener;
    private ImageView addRemoveIcon;
    private ProgressBar loadingIndicator;
    private boolean inWatchlist;

    private WatchlistManager watchlistManager;
    private String contentId;
    private ContentItem.DeliveryType contentType;
    /**
     * When true, an id refresh started by updateWatchlist shows the spinner; onSuccess clears it.
     */
    private boolean pending;

    public WatchlistButton(Context context) {
        super(context);
        init();
    }

    public WatchlistButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatchlistButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WatchlistButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // In a layout editor nothing is inflated and the fields stay null; refreshIcon makes the
        // same check.
        if (!isInEditMode()) {
            inflate(this.getContext(), R.layout.watchlist_button_layout, this);

            watchlistManager = WatchlistManager.getInstance();
            addRemoveIcon = (ImageView) findViewById(R.id.watchlist_button_add_remove);
            loadingIndicator = (ProgressBar) findViewById(R.id.watchlist_button_loading);

            addRemoveIcon.setOnClickListener(this);
        }
    }

    public void setContent(ContentItem.DeliveryType type, String contentId) {
        this.contentType = type;
        this.contentId = contentId;
        refreshIcon();
    }

    public void updateWatchlist(boolean showProgress) {
        // Skipped when the session is logged out, so no refresh request is sent and no spinner
        // appears.
        if (!SessionManager.getInstance().isLoggedOut()) {
            pending = showProgress;
            watchlistManager.refreshWatchlistIds(this);
        }
    }

    public void setStatusListener(WatchlistStatusListener listener) {
        this.statusListener = listener;
    }

    public boolean isInWatchlist() {
        return inWatchlist;
    }

    @Override
    public void onClick(View v) {
        // Needs the hosting Activity. If none is found, or the guest check blocks the action, the
        // click does nothing. Whether it adds or removes depends on the state last read by
        // refreshIcon.
        if (getActivity() != null && !UiUtils.showGuestBlockedIfNeeded(getActivity())) {
            if (inWatchlist) {
                watchlistManager.removeFromWatchlist(contentType, contentId, this);
            } else {
                watchlistManager.addToWatchlist(contentType, contentId, this);
            }
        }
    }

    @Override
    public void onFailure(ApiEndpoint endpoint) {
        // Add and remove requests always show the spinner. An id refresh shows it only when
        // updateWatchlist asked for progress.
        if (pending || endpoint != ApiEndpoint.WATCHLIST_REFRESH_IDS) {
            loadingIndicator.setVisibility(View.VISIBLE);
            addRemoveIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(ApiEndpoint endpoint, Object response, ApiError error) {
        pending = false;
        loadingIndicator.setVisibility(View.GONE);
        addRemoveIcon.setVisibility(View.VISIBLE);
        // The state is read from the manager rather than from the response, and the listener is
        // then given that state.
        refreshIcon();

        if (statusListener != null) {
            statusListener.onStatusChanged(inWatchlist);
        }
    }

    private void refreshIcon() {
        if (!isInEditMode()) {
            inWatchlist = watchlistManager.isInWatchlist(contentId);

            if (inWatchlist) {
                addRemoveIcon.setImageResource(R.drawable.watchlist_remove_ico);
                addRemoveIcon.setContentDescription("Remove from Watchlist Button");
            } else {
                addRemoveIcon.setImageResource(R.drawable.watchlist_add_icon);
                addRemoveIcon.setContentDescription("Add to Watchlist Button");
            }
        }
    }

    private Activity getActivity() {
        Activity activity = null;
        Context context = getContext();

        // Unwraps the chain of wrapped contexts until it reaches an Activity, and returns null if
        // the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity)context;
                break;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }

        return activity;
    }

    public interface WatchlistStatusListener {
        void onStatusChanged(boolean inWatchlist);
    }
}
