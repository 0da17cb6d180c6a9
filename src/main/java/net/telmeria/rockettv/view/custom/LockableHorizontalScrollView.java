/*
 * While scrollingEnabled is false, both touch hooks return false without calling the superclass.
 * The view then neither takes a drag away from its children nor consumes touches itself, so the
 * events go to the children or back up to the parent. Moving it in code with scrollTo or scrollBy
 * still works.
 */
package net.telmeria.rockettv.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose own touch scrolling can be switched off; it can still be moved in
 * code (scrollTo), so it can follow another scroller.
 */
public class LockableHorizontalScrollView extends HorizontalScrollView {

    private boolean scrollingEnabled = true;

    public LockableHorizontalScrollView(Context context) {
        super(context);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the superclass never sees a touch event while scrolling is
        // locked.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
