// Stand-in for the discrete seek bar widget library (no registry serves it here): a local long-based
// fork, as the app's TimeSeekBar and players need it (long min/max/progress, a secondary progress for
// the buffered or live edge, and the overridable label method a(long)). Only the members the app calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

    /** Told of progress changes and of the start and end of a drag. */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, long value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private long min;
    private long max = 100;
    private long progress;
    private long secondaryProgress;
    private boolean indicatorPopupEnabled = true;
    private boolean dragging;
    private OnProgressChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float trackHeight;
    private final float thumbRadius;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub ignores the library's own XML attributes in attrs, such as range, value and
     * colors. Range and progress come only from the setters, and colors only from the fixed gray
     * and white paints, while the library's widget styles itself from those attributes.
     */
    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        trackHeight = 2 * density;
        thumbRadius = 6 * density;
        trackPaint.setColor(Color.GRAY);
        secondaryPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        // The stub is focusable but has no key handling, unlike the library, which moves the thumb
        // with the left and right D-pad keys.
        setFocusable(true);
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        setProgressInternal(progress, false);
        secondaryProgress = clamp(secondaryProgress);
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        setProgressInternal(progress, false);
        secondaryProgress = clamp(secondaryProgress);
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        setProgressInternal(progress, false);
    }

    public long getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(long secondaryProgress) {
        this.secondaryProgress = clamp(secondaryProgress);
        invalidate();
    }

    public void setIndicatorPopupEnabled(boolean enabled) {
        indicatorPopupEnabled = enabled;
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /** The indicator's label for a value; subclasses format it. */
    protected String a(long value) {
        return String.valueOf(value);
    }

    private long clamp(long value) {
        return Math.max(min, Math.min(max, value));
    }

    private void setProgressInternal(long value, boolean fromUser) {
        long clamped = clamp(value);
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    private float fraction(long value) {
        return max == min ? 0f : (float) (value - min) / (max - min);
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(0f, getWidth() - getPaddingRight() - thumbRadius - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The stub makes room for the value label within its own measured height and draws it on
        // its own canvas only while dragging. The library instead shows the indicator in a
        // floating popup above the bar.
        int wanted = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (indicatorPopupEnabled) {
            wanted += (int) (textPaint.getTextSize() * 2.5f);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float width = trackWidth();
        float cy = getHeight() - getPaddingBottom() - thumbRadius;
        float half = trackHeight / 2;
        canvas.drawRect(left, cy - half, left + width, cy + half, trackPaint);
        canvas.drawRect(left, cy - half, left + width * fraction(secondaryProgress), cy + half, secondaryPaint);
        float thumbX = left + width * fraction(progress);
        canvas.drawRect(left, cy - half, thumbX, cy + half, progressPaint);
        canvas.drawCircle(thumbX, cy, thumbRadius, progressPaint);
        if (indicatorPopupEnabled && dragging) {
            String[] lines = a(progress).split("\n");
            float lineHeight = textPaint.getTextSize();
            float y = cy - thumbRadius - lineHeight * (lines.length - 1) - lineHeight / 2;
            for (String line : lines) {
                canvas.drawText(line, thumbX, y, textPaint);
                y += lineHeight;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    trackTo(event.getX());
                }
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float x) {
        float width = trackWidth();
        float f = width <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        setProgressInternal(min + Math.round((double) (max - min) * f), true);
    }
}
