/*
 * Tracks one gesture at a time. TouchGestureDetector collects it from the first down, and ended
 * holds the result taken when the first finger lifts. The final up or a cancel clears both, so
 * every gesture starts fresh. dispatch then decodes the result's type code into a chain of
 * callbacks, and the first callback that returns true stops the rest.
 */
package net.telmeria.rockettv.util.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a view's touches into gestures through TouchGestureDetector and hands each to the
 * listener. A swipe goes first to its direction's callback, then to onSwipe, then to onFling (a
 * swipe quicker than FLING_MS) or onScroll. The first int of each callback is the finger count.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * A swipe shorter than this many milliseconds counts as a fling, otherwise as a scroll;
     * exactly 500 counts as a scroll.
     */
    private static final long FLING_MS = 500;

    public interface GestureListener {
        boolean onSwipeUp(int fingers, long duration, double distance);

        boolean onSwipeDown(int fingers, long duration, double distance);

        boolean onSwipeLeft(int fingers, long duration, double distance);

        boolean onSwipeRight(int fingers, long duration, double distance);

        boolean onPinch(int fingers, long duration, double distance);

        boolean onRotate(int fingers, long duration, double distance);

        boolean onTap(int fingers);

        boolean onHold(int fingers);

        boolean onSwipe(int fingers, long duration, double distance);

        boolean onFling(int fingers, long duration, double distance);

        boolean onScroll(int fingers, long duration, double distance);
    }

    private final TouchGestureDetector detector = new TouchGestureDetector();
    private GestureListener listener;
    /**
     * Holds the result captured at the first pointer-up; it is null while no finger has lifted.
     */
    private TouchGestureDetector.GestureResult ended;

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each new finger restarts the gesture with every finger now down.
                detector.onDown(event);
                ended = null;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The first finger to lift ends a multi-finger gesture, while every finger is
                // still in the event (the final up holds only the last one).
                if (ended == null) {
                    ended = detector.onMove(event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                TouchGestureDetector.GestureResult result = ended != null ? ended : detector.onMove(event);
                ended = null;
                detector.reset();
                // Without a listener the final up is not consumed, though every earlier event was.
                return listener != null && dispatch(result);
            case MotionEvent.ACTION_CANCEL:
                ended = null;
                detector.reset();
                // A cancel drops the gesture and never calls the listener.
                return false;
            default:
                // Moves return true so the view keeps delivering the sequence. They are not passed
                // to the detector, which only sees downs and ups.
                return true;
        }
    }

    private boolean dispatch(TouchGestureDetector.GestureResult result) {
        // The type packs the finger count in its tens and the kind in its units: 21 is a
        // two-finger swipe up, 13 a one-finger swipe left and 30 a three-finger tap.
        int fingers = result.getType() / 10;
        long duration = result.getDuration();
        double distance = result.getDistance();
        boolean consumed;
        switch (result.getType() % 10) {
            case 0:
                // A tap skips the fallback chain.
                return listener.onTap(fingers);
            case 1:
                consumed = listener.onSwipeUp(fingers, duration, distance);
                break;
            case 2:
                consumed = listener.onSwipeDown(fingers, duration, distance);
                break;
            case 3:
                consumed = listener.onSwipeLeft(fingers, duration, distance);
                break;
            case 4:
                consumed = listener.onSwipeRight(fingers, duration, distance);
                break;
            default:
                // 5 pinches together, 6 spreads apart.
                return listener.onPinch(fingers, duration, distance);
        }
        // An unconsumed direction falls back to onSwipe and then, by duration, to onFling or
        // onScroll. For example, a 300 ms swipe left that no callback handles ends in onFling.
        if (!consumed) {
            consumed = listener.onSwipe(fingers, duration, distance);
        }
        if (!consumed) {
            consumed = duration < FLING_MS ? listener.onFling(fingers, duration, distance)
                    : listener.onScroll(fingers, duration, distance);
        }
        return consumed;
    }
}
