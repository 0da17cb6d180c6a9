/*
 * Advances a ViewPager one page at a time on a timer and wraps around at either end. The
 * constructor registers this object as the pager's page change listener and builds a task that
 * steps backward for right-to-left layouts and forward otherwise. startAutoScroll posts the first
 * step. onPageSelected records each newly shown page and, while running is set, reposts the task
 * after intervalMillis, so the cycle continues only as page changes keep arriving. stopAutoScroll
 * removes the pending task and clears the flag.
 */
package net.telmeria.rockettv.view.base;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class ViewPagerAutoScroller implements ViewPager.OnPageChangeListener {

    private Handler handler;
    private Runnable scrollTask;
    private int intervalMillis = 3000;
    private int currentPage;
    private boolean running;

    public ViewPagerAutoScroller(final ViewPager pager) {

        pager.addOnPageChangeListener(this);
        handler = new Handler();
        scrollTask = new Runnable() {
            public void run() {
                if (pager != null) {
                    // With an empty adapter the task returns without moving, so nothing reposts it
                    // and the cycle ends.
                    if (pager.getAdapter().getCount() == 0)
                        return;

                    if (pager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        scrollBackward(pager);
                    } else {
                        scrollForward(pager);
                    }
                }
            }
        };
    }

    private void scrollForward(ViewPager pager) {
        // Example: with 4 pages and currentPage at 3, it becomes 4 and wraps to 0.
        currentPage++;
        if (currentPage >= pager.getAdapter().getCount())
            currentPage = 0;

        if (pager.getAdapter().getCount() > currentPage)
            pager.setCurrentItem(currentPage, true);
    }

    private void scrollBackward(ViewPager pager) {
        currentPage--;

        // Example: with 4 pages, moving back from 0 wraps to 3.
        if (currentPage < 0)
            currentPage = pager.getAdapter().getCount() - 1;

        // Only move to a position within the adapter's bounds
        if (currentPage < pager.getAdapter().getCount())
            pager.setCurrentItem(currentPage, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("RocketTV_Log", "=======================" + running);
        // Syncing with the shown page makes a manual swipe the starting point for the next
        // automatic step.
        currentPage = position;
        if (running) {
            // Removing first keeps at most one pending step from this path, and restarts the delay
            // after every page change.
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, intervalMillis);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void startAutoScroll() {
        handler.postDelayed(scrollTask, intervalMillis);
        running = true;
    }

    public void stopAutoScroll() {
        if (handler != null) {
            handler.removeCallbacks(scrollTask);
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
