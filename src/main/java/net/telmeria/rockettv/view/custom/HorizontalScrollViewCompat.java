package net.telmeria.rockettv.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll change to one optional listener.
 */
public class HorizontalScrollViewCompat extends HorizontalScrollView {

    /**
     * Listener that will be called when the scroll view has been scrolled.
     */
    public interface OnScrollChangedListener {
        /**
         * Called when the scroll view has been scrolled. to take actions
         * accordingly.
         */
        public void onScrolled(final int l, final int t, final int oldl, final int oldt);
    }

    OnScrollChangedListener scrollListener;

    public HorizontalScrollViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalScrollViewCompat(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    /**
     * API >= 21
     */
    @TargetApi(21)
    public HorizontalScrollViewCompat(Context context, AttributeSet pAttrs, int defStyleAttrs, int defStyleRes) {
        super(context, pAttrs, defStyleAttrs, defStyleRes);
        // Only this constructor sets the layout direction to follow the locale; the others keep
        // the default.
        this.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
    }

    public HorizontalScrollViewCompat(Context context) {
        super(context);
    }

    /**
     * Specifies the listener to be called when the scroll view has been
     * scrolled
     *
     * @param scrollListener
     */
    public void setScrollListener(final OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Forwards scroll changes to the listener, if one is set.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // The superclass handles the scroll first, then the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null){
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }
}
