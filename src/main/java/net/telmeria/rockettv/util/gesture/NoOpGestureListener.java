/*
 * Implements each of the eleven SwipeTouchListener.GestureListener callbacks by returning false;
 * it keeps no state and ignores every argument.
 */
package net.telmeria.rockettv.util.gesture;

/**
 * The class is neither abstract nor final, so a subclass can override only the gestures it handles
 * and inherit false for the rest. An instance can also fill a listener slot with no
 * gesture-specific behaviour.
 */
public class NoOpGestureListener implements SwipeTouchListener.GestureListener {
    @Override
    public boolean onSwipeUp(int fingers, long duration, double distance) {
        return false;
    }

    @Override
    public boolean onSwipeDown(int fingers, long duration, double distance) {
        return false;
    }

    @Override
    public boolean onSwipeLeft(int fingers, long duration, double distance) {
        return false;
    }

    @Override
    public boolean onSwipeRight(int fingers, long duration, double distance) {
        return false;
    }

    @Override
    public boolean onPinch(int fingers, long duration, double scale) {
        return false;
    }

    @Override
    public boolean onRotate(int fingers, long duration, double scale) {
        return false;
    }

    @Override
    public boolean onTap(int fingers) {
        return false;
    }

    @Override
    public boolean onHold(int fingers) {
        return false;
    }

    @Override
    public boolean onSwipe(int fingers, long duration, double distance) {
        return false;
    }

    @Override
    public boolean onFling(int fingers, long duration, double distance) {
        return false;
    }

    @Override
    public boolean onScroll(int fingers, long duration, double distance) {
        return false;
    }
}
