/*
 * Measures elapsed time in milliseconds on the monotonic System.nanoTime clock, keeping start and
 * stop as nullable Longs so that null means "not set". start() records the current time and clears
 * the stop time, stop() records the stop time and returns the delta, and getDeltaTime reports -1
 * when the timer was never started.
 */
package com.npaw.youbora.youboralib.utils;

public class Chrono {

    private Long startTime;
    private Long stopTime;

    public void start() {
        setStartTime(Chrono.getNow());
        setStopTime(null);
    }

    public long stop() {
        setStopTime(Chrono.getNow());
        return getDeltaTime();
    }

    public long getDeltaTime() {
        return this.getDeltaTime(true);
    }

    /**
     * Picks one of three states from which fields are null. For example, start at 1000 and stop at
     * 1250 gives 250. A running timer with stopIfRunning set calls stop(), which re-enters here
     * with stopTime now set and takes the finished branch, so the calls do not recurse.
     */
    public long getDeltaTime(boolean stopIfRunning) {
        long delta = -1L;

        if (getStartTime() == null) {
            // Not running

        } else if (getStopTime() == null) {
            // Running

            if (stopIfRunning) {
                delta = stop();
            } else {
                delta = Chrono.getDeltaMsec(getStartTime(), getNow());
            }

        } else {
            // Finished
            delta = Chrono.getDeltaMsec(getStartTime(), getStopTime());
        }

        return delta;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getStopTime() {
        return stopTime;
    }

    public void setStopTime(Long stopTime) {
        this.stopTime = stopTime;
    }

    public static long getNow() {
        // The nanoTime origin is arbitrary, so only differences between two of these values mean
        // anything.
        return System.nanoTime() / 1000000;
    }

    private static long getDeltaMsec(long start, long stop) {
        return stop - start;
    }
}
