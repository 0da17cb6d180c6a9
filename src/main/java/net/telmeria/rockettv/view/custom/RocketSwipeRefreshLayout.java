/*
 * Adds nothing to SwipeRefreshLayout except its own type, with the two constructors needed to
 * build it in code and from XML layouts.
 */
package net.telmeria.rockettv.view.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout.
 */
public class RocketSwipeRefreshLayout extends SwipeRefreshLayout {

    public RocketSwipeRefreshLayout(Context context) {
        super(context);
    }

    public RocketSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
