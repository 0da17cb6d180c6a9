/*
 * Draws one dot for each page of the attached ViewPager's adapter. setViewPager moves the
 * page-change listener over to the new pager and reads its current page. onPageSelected stores the
 * new page and redraws. onMeasure and onDraw both count the pages again from the adapter on every
 * call. With no pager or no adapter the count is zero, so the view measures to its padding and
 * draws nothing.
 */
package net.telmeria.rockettv.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of a ViewPager, with the current page's dot filled and the
 * others faint. Follows the pager's page changes.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotDiameter;
    private final float dotGap;
    private ViewPager viewPager;
    private int currentPage;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // 8dp turned into pixels once: at density 2, both the diameter and the gap are 16px.
        dotDiameter = 8 * density;
        dotGap = 8 * density;
        selectedPaint.setColor(0xFFFFFFFF);
        // The same white as the selected dot, with an alpha of 0x66 out of 0xFF, about 40%
        // opacity.
        unselectedPaint.setColor(0x66FFFFFF);
    }

    public void setViewPager(ViewPager viewPager) {
        // The listener is removed from the old pager first, so a pager that has been replaced no
        // longer moves this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // requestLayout is needed because the measured width depends on the new pager's page
        // count; invalidate redraws the selected dot.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pages = getPageCount();
        // Padding plus all the dots plus the gaps between them. Three pages with 16px dots and
        // gaps give 48 + 32 = 80 plus padding. For 0 pages, max keeps the gap term at zero instead
        // of minus one gap.
        int width = (int) (getPaddingLeft() + getPaddingRight() + pages * dotDiameter + Math.max(0, pages - 1) * dotGap);
        int height = (int) (getPaddingTop() + getPaddingBottom() + dotDiameter);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pages = getPageCount();
        // Returning early also keeps (pages - 1) below from going negative.
        if (pages == 0) {
            return;
        }
        float rowWidth = pages * dotDiameter + (pages - 1) * dotGap;
        float radius = dotDiameter / 2;
        // Centres the row and starts x at the first dot's centre. With a 100px view and an 80px
        // row, x is 10 + 8 = 18, then 50, then 82.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < pages; i++) {
            canvas.drawCircle(x, y, radius, i == currentPage ? selectedPaint : unselectedPaint);
            x += dotDiameter + dotGap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
