/*
 * Scrolls its single child along both axes. Measuring leaves the child unconstrained, so it can be
 * larger than the view, and scrollTo clamps every position to how far the child overhangs.
 * onInterceptTouchEvent takes a gesture away from the child once it moves past the touch slop.
 * onTouchEvent then turns drags into scrollBy calls and fast releases into OverScroller flings,
 * which computeScroll plays back frame by frame. Both touch methods share lastX and lastY, and
 * every resulting position reaches the listener through onScrollChanged.
 */
package net.telmeria.rockettv.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A scroller that moves its single child both horizontally and vertically (drag and fling), and
 * reports each scroll change to one optional listener.
 */
public class TwoDScrollView extends FrameLayout {

    /** Told of every change of the scroll position. */
    public interface ScrollListener {
        void onTwoDScrolled(int l, int t);
    }

    private final OverScroller scroller;
    /**
     * Slop and fling limits come from ViewConfiguration already scaled, so they are in pixels for
     * this display.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Created on the first touch event of a gesture and recycled when the gesture ends; it is null
     * between gestures.
     */
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    /**
     * Whether the current gesture has been taken away from the child; set in the intercept logic
     * and cleared on up or cancel.
     */
    private boolean dragging;
    private ScrollListener scrollListener;

    public TwoDScrollView(Context context) {
        this(context, null);
    }

    public TwoDScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoDScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setTwoDScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /** The child is measured at its own size in both directions, so it can be larger than this view. */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // UNSPECIFIED lets the child take the full size it asks for; neither the parent's specs
        // nor the child's layout params play any part.
        child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        // FrameLayout's measuring goes through this method, so routing it here applies the
        // unconstrained measure there too; margins are not subtracted.
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    private int maxScrollX() {
        // How far the child overhangs. A 1000px-wide child in a 400px view gives 600; a smaller
        // child, or no child at all, gives 0, and that axis cannot scroll.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
    }

    private int maxScrollY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy, the animation in computeScroll and outside callers all end up here, so the
        // position always stays between 0 and the overhang. Asking for (-50, 900) with a 600 by
        // 300 overhang lands at (0, 300).
        super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
    }

    public void smoothScrollTo(int x, int y) {
        int targetX = Math.max(0, Math.min(x, maxScrollX()));
        int targetY = Math.max(0, Math.min(y, maxScrollY()));
        // Any running fling or smooth scroll is stopped first, so the new one starts from the real
        // current position.
        scroller.abortAnimation();
        // startScroll takes distances, not a target, hence the subtraction of the current scroll.
        scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY());
        // Asks for a frame, so that computeScroll runs and starts stepping the animation.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs. Each frame applies the new
        // position and asks for the next frame, until the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onTwoDScrolled(l, t);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch that lands during a fling is taken at once: the fling stops, and the tap
                // never reaches the child.
                dragging = !scroller.isFinished();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // Crossing the slop on either axis starts a drag. lastX and lastY are reset to
                // this point, so the first scrollBy in onTouchEvent does not jump by the slop
                // distance.
                if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true sends the child a cancel and routes the rest of the gesture to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // The tracker only gets events that reach this method, so for a gesture taken from a child
        // the velocity comes from the moves after that point.
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                lastX = ev.getX();
                lastY = ev.getY();
                // Returning true on down claims the gesture when no child consumed it, so the
                // moves that follow come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The finger delta is inverted because the content follows the finger. Moving the
                // finger 30px left gives scrollBy(30, ...), which shows content further to the
                // right.
                scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Units of 1000 give pixels per second, capped at the device's maximum fling
                // speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int vx = (int) velocityTracker.getXVelocity();
                int vy = (int) velocityTracker.getYVelocity();
                // A release faster than the minimum on either axis starts a fling. The velocities
                // are negated for the same reason the drag delta is, and the fling is kept within
                // the current overhang.
                if (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity) {
                    scroller.fling(getScrollX(), getScrollY(), -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                    postInvalidateOnAnimation();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Both up and cancel end here, so the tracker is always recycled and cleared when
                // a gesture ends.
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                // Other actions, such as a second pointer going down, are left to FrameLayout's
                // own handling.
                return super.onTouchEvent(ev);
        }
    }
}
