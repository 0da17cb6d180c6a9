/*
 * Turns one touch sequence into a numeric gesture code, a duration and an average travel distance.
 * onDown records each finger's start point and the time. onMove reads the fingers' current points,
 * fills the per-finger delta arrays and calls classifyGesture, which reads those arrays. reset
 * clears the finger count between sequences. Calls go onDown, then any number of onMove, then
 * reset, and every onMove measures from the start points of the latest onDown. At most four
 * fingers are tracked, and all of this state lives in the one instance, shared by every call.
 */
package net.telmeria.rockettv.util.gesture;

import android.os.SystemClock;
import android.view.MotionEvent;

public class TouchGestureDetector {

    /**
     * Indexed by MotionEvent pointer index; onDown fills at most four slots, so index 4 is never
     * written.
     */
    private double[] startX = new double[5];  // touch location when finger hit screen
    private double[] startY = new double[5];
    private double[] currentX = new double[5]; // current touch location
    private double[] currentY = new double[5];
    private double[] historyX = new double[5];
    private double[] historyY = new double[5];
    /**
     * Signed movement of each finger from its start point, in pixels. Screen y grows downward, so
     * a negative deltaY means the finger moved up.
     */
    private double[] deltaX = new double[5];   // difference between start and current
    private double[] deltaY = new double[5];
    private int pointerCount = 0; // how many fingers are touching

    private long holdTimeout;
    private long tapTimeout;
    private long downTime;     // when the finger hit screen
    private long resetTime;    // when the detector was last reset
    private long lastDownTime; // last downTime before reset
    private long upTime;       // time of the last move event

    /**
     * Dominance factor a swipe must meet. With 3, a finger that moved 40 px up must have moved
     * less than 40/3, about 13.3 px, sideways to count as an up swipe.
     */
    private int minRatio = 3;  // min ratio between main and cross axis movement for a swipe

//---------------------------------------------------------------------//
// Result of a gesture
//---------------------------------------------------------------------//

    public class GestureResult {
        /**
         * duration is in milliseconds because both of its endpoints come from
         * SystemClock.uptimeMillis. type is a classifyGesture code, such as 23 for a two-finger
         * left swipe. distance is the mean straight-line pixel travel across the fingers.
         */
        private long duration;
        private int type;
        private double distance;

        public long getDuration() { return duration; }
        public void setDuration(long d) { duration = d; }
        public int getType() { return type; }
        public void setType(int t) { type = t; }
        public double getDistance() { return distance; }
        public void setDistance(double d) { distance = d; }
    }

//---------------------------------------------------------------------//
// Touch Gesture detector
//---------------------------------------------------------------------//

    public TouchGestureDetector() {
        // Defaults are a swipe ratio of 3, 500 for tapTimeout and 5000 for holdTimeout.
        this(3, 500, 5000);
    }

    public TouchGestureDetector(int ratio, int tap, int hold) {
        minRatio = ratio;
        holdTimeout = hold;
        tapTimeout = tap;
    }

    // Records the start positions on a touch down event
    public void onDown(MotionEvent event) {
        // Five or more fingers are clamped to four, so classifyGesture only ever sees counts from
        // 1 to 4. An event with 6 pointers stores indices 0 to 3 and ignores the rest.
        int activePointers = event.getPointerCount();
        if (activePointers >= 5) activePointers = 4;
        for (int i = 0; i < activePointers; i++) {
            startX[i] = event.getX(i);
            startY[i] = event.getY(i);
        }
        pointerCount = activePointers;
        // Start of the duration that onMove reports; a repeat call overwrites both this time and
        // the start points.
        downTime = SystemClock.uptimeMillis();
    }

    // Reset for the next touch sequence
    public void reset() {
        // With pointerCount at 0, an onMove before the next onDown skips its loop and returns type
        // 0 with a distance of 0/0, which is NaN in double arithmetic.
        pointerCount = 0;
        resetTime = SystemClock.uptimeMillis();
        lastDownTime = downTime;
    }

    // Classifies the gesture from the current pointer positions
    // and measures its duration and average distance
    public GestureResult onMove(MotionEvent event) {
        double avgPixels = 0;
        // Only the first pointerCount indices are read, matching the slots onDown filled, so the
        // event must still carry at least that many pointers.
        for (int i = 0; i < pointerCount; i++) {
            currentX[i] = event.getX(i);
            currentY[i] = event.getY(i);
            deltaX[i] = currentX[i] - startX[i];
            deltaY[i] = currentY[i] - startY[i];
            // Straight-line travel of one finger: start (100,200) and current (130,240) give the
            // square root of 30 squared plus 40 squared, which is 50.
            double pixels = Math.sqrt(Math.pow(currentX[i] - startX[i], 2) +
                    Math.pow(currentY[i] - startY[i], 2));
            avgPixels += pixels;
        }
        // Mean over the fingers: two fingers travelling 50 and 70 px give 60.
        avgPixels = avgPixels / pointerCount;
        upTime = SystemClock.uptimeMillis();
        GestureResult gr = new GestureResult();
        // Must run after the loop above, because classifyGesture reads the current and delta
        // values it just wrote.
        gr.setType(classifyGesture());
        gr.setDuration(upTime - downTime);
        gr.setDistance(avgPixels);
        return gr;
    }

    // Gesture codes: the tens digit is the finger count, the units digit
    // 0 = tap, 1 = up, 2 = down, 3 = left, 4 = right, 5 = pinch together, 6 = spread apart
    private int classifyGesture() {
        // Stays 0 when pointerCount is 0, the value after reset or before any onDown.
        int gestureResult = 0;

        if (pointerCount == 1) {
            // Tests run in the order up, down, left, right, and the first match wins. With
            // minRatio 3, deltaX 10 and deltaY -40 give 40 > 30, so the code is 11. A diagonal
            // such as (30,-40) fails all four tests and falls to 10.
            if (-deltaY[0] > minRatio * Math.abs(deltaX[0])) {
                gestureResult = 11;
            } else if (deltaY[0] > minRatio * Math.abs(deltaX[0])) {
                gestureResult = 12;
            } else if (-deltaX[0] > minRatio * Math.abs(deltaY[0]) ) {
                gestureResult = 13;
            } else if (deltaX[0] > minRatio * Math.abs(deltaY[0]) ) {
                gestureResult = 14;
            } else  {
                gestureResult = 10;
            }

        } else if (pointerCount == 2) {
            // With several fingers, every finger must pass the same direction test, and if any
            // finger fails, the pinch tests below are tried. Direction is tested before pinch, so
            // two fingers that both move far upward while spreading give 21.
            if (-deltaY[0] > minRatio * Math.abs(deltaX[0]) &&
                    -deltaY[1] > minRatio * Math.abs(deltaX[1])) {
                gestureResult = 21;
            } else if (deltaY[0] > minRatio * Math.abs(deltaX[0]) &&
                    deltaY[1] > minRatio * Math.abs(deltaX[1])) {
                gestureResult = 22;
            } else if (-deltaX[0] > minRatio * Math.abs(deltaY[0]) &&
                    -deltaX[1] > minRatio * Math.abs(deltaY[1])) {
                gestureResult = 23;
            } else if (deltaX[0] > minRatio * Math.abs(deltaY[0]) &&
                    deltaX[1] > minRatio * Math.abs(deltaY[1])) {
                gestureResult = 24;
            } else if (currentDistance(0, 1) > (2 * startDistance(0, 1))) {
                // Reached when the gap between fingers 0 and 1 is now more than twice its start
                // value. For example, a gap of 100 px that becomes 250 px gives 26, and one that
                // shrinks to 40 px, under 0.5 times 100, gives 25. A start gap of zero turns any
                // separation into 26.
                gestureResult = 26;
            } else if (currentDistance(0, 1) < (0.5 * startDistance(0, 1))) {
                gestureResult = 25;
            } else {
                gestureResult = 20;
            }

        } else if (pointerCount == 3) {
            if (-deltaY[0] > minRatio * Math.abs(deltaX[0]) &&
                    -deltaY[1] > minRatio * Math.abs(deltaX[1]) &&
                    -deltaY[2] > minRatio * Math.abs(deltaX[2])) {
                gestureResult = 31;
            } else if (deltaY[0] > minRatio * Math.abs(deltaX[0]) &&
                    deltaY[1] > minRatio * Math.abs(deltaX[1]) &&
                    deltaY[2] > minRatio * Math.abs(deltaX[2])) {
                gestureResult = 32;
            } else if (-deltaX[0] > minRatio * Math.abs(deltaY[0]) &&
                    -deltaX[1] > minRatio * Math.abs(deltaY[1]) &&
                    -deltaX[2] > minRatio * Math.abs(deltaY[2])) {
                gestureResult = 33;
            } else if (deltaX[0] > minRatio * Math.abs(deltaY[0]) &&
                    deltaX[1] > minRatio * Math.abs(deltaY[1]) &&
                    deltaX[2] > minRatio * Math.abs(deltaY[2])) {
                gestureResult = 34;
            } else if ((currentDistance(0, 1) > 1.75 * startDistance(0, 1)) &&
                    (currentDistance(1, 2) > 1.75 * startDistance(1, 2)) &&
                    (currentDistance(2, 0) > 1.75 * startDistance(2, 0))) {
                // Reached only when all three sides of the triangle the fingers form grew past
                // 1.75 times their start length. The pinch case below needs all three sides shrunk
                // under 0.66 times.
                gestureResult = 36;
            } else if ((currentDistance(0, 1) < (0.66 * startDistance(0, 1)))  &&
                       (currentDistance(1, 2) < (0.66 * startDistance(1, 2)))  &&
                       (currentDistance(2, 0) < (0.66 * startDistance(2, 0)))) {
                gestureResult = 35;
            } else {
                gestureResult = 30;
            }

        } else if (pointerCount == 4) {
            if (-deltaY[0] > minRatio * Math.abs(deltaX[0]) &&
                    -deltaY[1] > minRatio * Math.abs(deltaX[1]) &&
                    -deltaY[2] > minRatio * Math.abs(deltaX[2]) &&
                    -deltaY[3] > minRatio * Math.abs(deltaX[3])) {
                gestureResult = 41;
            } else if (deltaY[0] > minRatio * Math.abs(deltaX[0]) &&
                    deltaY[1] > minRatio * Math.abs(deltaX[1]) &&
                    deltaY[2] > minRatio * Math.abs(deltaX[2]) &&
                    deltaY[3] > minRatio * Math.abs(deltaX[3])) {
                gestureResult = 42;
            } else if (-deltaX[0] > minRatio * Math.abs(deltaY[0]) &&
                    -deltaX[1] > minRatio * Math.abs(deltaY[1]) &&
                    -deltaX[2] > minRatio * Math.abs(deltaY[2]) &&
                    -deltaX[3] > minRatio * Math.abs(deltaY[3])) {
                gestureResult = 43;
            } else if (deltaX[0] > minRatio * Math.abs(deltaY[0]) &&
                    deltaX[1] > minRatio * Math.abs(deltaY[1]) &&
                    deltaX[2] > minRatio * Math.abs(deltaY[2]) &&
                    deltaX[3] > minRatio * Math.abs(deltaY[3])) {
                gestureResult = 44;
            } else if ((currentDistance(0, 1) > (1.5 * startDistance(0, 1)) &&
                        (currentDistance(1, 2) > (1.5 * startDistance(1, 2)) &&
                        (currentDistance(2, 3) > (1.5 * startDistance(2, 3)) &&
                        (currentDistance(3, 0) > (1.5 * startDistance(3, 0))))))) {
                // Four fingers check the ring of adjacent pairs 0-1, 1-2, 2-3 and 3-0 and not the
                // diagonals, with thresholds of 1.5 for spread and 0.8 for pinch. For example,
                // every side growing from 100 to 160 px gives 46.
                gestureResult = 46;
            } else if ((currentDistance(0, 1) < (0.8 * startDistance(0, 1)) &&
                        (currentDistance(1, 2) < (0.8 * startDistance(1, 2)) &&
                        (currentDistance(2, 3) < (0.8 * startDistance(2, 3)) &&
                        (currentDistance(3, 0) < (0.8 * startDistance(3, 0))))))) {
                gestureResult = 45;
            } else {
                gestureResult = 40;
            }
        }

        return gestureResult;
    }

    /**
     * Euclidean distance between two fingers' start points as saved by onDown; currentDistance
     * below computes the same from the points of the latest onMove.
     */
    private double startDistance(int p1, int p2) {
        return Math.sqrt(Math.pow(startX[p1] - startX[p2], 2) +
                         Math.pow(startY[p1] - startY[p2], 2));
    }

    private double currentDistance(int p1, int p2) {
        return Math.sqrt(Math.pow(currentX[p1] - currentX[p2], 2) +
                         Math.pow(currentY[p1] - currentY[p2], 2));
    }

}
