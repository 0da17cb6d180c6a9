/*
 * Combines a SeekBar that snaps to evenly spaced ticks with a row of text labels under those
 * ticks, all inside one FrameLayout. Styling comes from XML attributes read in init, and the tick
 * count, titles and current tick can also be set in code. The inner bar reports tick moves and
 * touch releases to the outer view, which restyles the labels and passes each event on to its own
 * listener. Label positions depend on the bar's tick spacing, which is known only after the bar is
 * sized, so the labels are placed in onLayout.
 */
package net.telmeria.rockettv.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import net.telmeria.rockettv.R;

public class TickSeekView extends FrameLayout implements TickChangeListener {

  /**
   * Outside receiver of tick events; may be null, and every relay checks it first.
   */
  private TickChangeListener tickListener;

  private TextView[] tickViews;
  /**
   * Label i shows toString() of element i and is placed under tick i.
   */
  private Object[] tickTitles;
  /**
   * Text appearance resource ids from attributes 5 and 6; 0 when the attribute is absent.
   */
  private int activeTickStyle;
  private int inactiveTickStyle;
  private TickBar seekBar;
  /**
   * Pixels between the bar's bottom and the label row, from attribute 4; 0 when unset.
   */
  private int tickOffset;
  /**
   * Set when labels are rebuilt, so the next onLayout places them even if the bounds did not
   * change.
   */
  private boolean tickViewsChanged;

  public TickSeekView(Context context) {
    super(context);
    init(context, null);
  }

  public TickSeekView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public TickSeekView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TickSeekView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  /**
   * Attributes are read by index into R.styleable.TickSeekView and only as resource references; a
   * literal value yields id 0 and is skipped, which leaves the bar's default.
   */
  private void init(Context context, AttributeSet attrs) {
    seekBar = new TickBar(context);
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TickSeekView, 0, 0);
    // Index 0 names an integer resource that holds the tick count, not the count itself.
    int ticksCount = a.getResourceId(0, 0);
    if (ticksCount != 0) {
      setTicksCount(getResources().getInteger(ticksCount));
    }

    int selectorDrawable = a.getResourceId(1, 0);
    if (selectorDrawable != 0) {
      Drawable indicatorDrawable = ContextCompat.getDrawable(getContext(), selectorDrawable);
      seekBar.setTickDrawable(indicatorDrawable);
    }

    int progressDrawable = a.getResourceId(2, 0);
    if (progressDrawable != 0) {
      Drawable progDrawable = ContextCompat.getDrawable(getContext(), progressDrawable);
      seekBar.setProgressDrawable(progDrawable);
    }

    int thumbDrawable = a.getResourceId(3, 0);
    if (thumbDrawable != 0) {
      Drawable thumb = ContextCompat.getDrawable(getContext(), thumbDrawable);
      seekBar.setThumb(thumb);
    }

    int tickOffset = a.getResourceId(4, 0);
    if (tickOffset != 0) {
      this.tickOffset = getResources().getDimensionPixelSize(tickOffset);
    }

    activeTickStyle = a.getResourceId(5, 0);
    inactiveTickStyle = a.getResourceId(6, 0);

    a.recycle();

    // The outer view listens to its own bar, so label styles and the outside listener follow the
    // bar's tick changes.
    seekBar.setTickListener(this);
    addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    if (changed || tickViewsChanged) {
      if (tickViews != null) {
        tickViewsChanged = false;
        // Labels sit below the bar at the bar's measured height plus the configured offset. They
        // are repositioned when the layout bounds change or new labels have been created.
        int y = seekBar.getMeasuredHeight() + tickOffset;
        for (int i = 0; i < tickViews.length; i++) {
          TextView tickView = tickViews[i];
          LayoutParams params = (LayoutParams) tickView.getLayoutParams();
          params.setMargins(0, y, 0, 0);
          // The last label is aligned to the frame's end edge rather than placed by its tick's x.
          if (i == tickViews.length - 1) {
            params.gravity = Gravity.END;
          } else {
            // Shifts the label left of the x from getTickX by half its text width; a tick at 78
            // with text 40 px wide gives a margin of 58.
            int x = seekBar.getTickX(i) - (measureTextWidth(tickView) / 2);
            params.setMarginStart(x);
          }
          tickView.setLayoutParams(params);
        }
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // While enabled, every touch on the frame, labels included, goes to the bar and the bar's
    // result is returned; when disabled, FrameLayout handles the touch.
    if (isEnabled()) {
      return seekBar.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }

  public void setTickChangedListener(TickChangeListener listener) {
    this.tickListener = listener;
  }

  /**
   * Only the bar changes; labels are added or removed solely through setTickTitles.
   */
  public void setTicksCount(int ticksCount) {
    seekBar.setTickCount(ticksCount);
  }

  /**
   * A null array is ignored and the current labels stay.
   */
  public void setTickTitles(Object[] titles) {
    if (titles != null) {
      this.tickTitles = titles;
      createTickViews();
      // isInLayout exists from API 18 on; there a layout is not requested from inside a layout
      // pass, while older versions always request one.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        if (!isInLayout()) {
          requestLayout();
        }
      } else {
        requestLayout();
      }
    }
  }

  /**
   * The bar's own progress callback can also report this change through onTickChanged, so the
   * listener may receive the same index twice.
   */
  public void setCurrentTick(int index) {
    seekBar.setCurrentTick(index);
    if (tickListener != null) {
      tickListener.onTickChanged(index);
    }
  }

  public void setAllowDragging(boolean allow) {
    seekBar.setAllowDragging(allow);
  }

  @Override
  public void onTickChanged(int position) {
    if (tickListener != null) {
      tickListener.onTickChanged(position);
    }
    // Restyling reads the bar's current tick to mark exactly one label active.
    updateTickStyles();
  }

  @Override
  public void onTickSelected(int position) {
    if (tickListener != null) {
      tickListener.onTickSelected(position);
    }
  }

  /**
   * Old labels leave the frame before the array is replaced, so repeated calls don't stack views.
   */
  private void createTickViews() {
    if (tickViews != null) {
      for (TextView tickView : tickViews) {
        removeView(tickView);
      }
    }

    if (tickTitles != null) {
      tickViews = new TextView[tickTitles.length];
      tickViewsChanged = true;
      for (int i = 0; i < tickTitles.length; i++) {
        TextView tickView = new TextView(getContext());
        tickView.setText(tickTitles[i].toString());
        // New labels start in a fixed inactive style, not inactiveTickStyle; the attribute styles
        // apply from the next tick change.
        TextViewCompat.setTextAppearance(tickView, R.style.ParentalControlsLabelInactive);
        addView(tickView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tickViews[i] = tickView;
      }
    }
  }

  private void updateTickStyles() {
    if (tickViews != null) {
      for (int i = 0; i < tickViews.length; i++) {
        TextViewCompat.setTextAppearance(tickViews[i],
            (i == seekBar.getCurrentTick()) ? activeTickStyle : inactiveTickStyle);
      }
    }
  }

  /**
   * getTextBounds gives the tight ink bounds of the text, which can be a little narrower than the
   * laid out TextView.
   */
  private static int measureTextWidth(TextView textView) {
    Rect bounds = new Rect();
    Paint textPaint = textView.getPaint();
    String text = textView.getText().toString();
    textPaint.getTextBounds(text, 0, text.length(), bounds);
    return bounds.width();
  }

  /**
   * Works in progress units out of 100, split into equal tick steps; every progress change,
   * including ones it makes itself, is snapped to a tick, and currentTick records that tick.
   */
  private class TickBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private static final int MAX_PROGRESS = 100;
    /**
     * Counts gaps between ticks, not ticks; 0 until setTickCount runs.
     */
    private int tickCount = 0;
    private TickChangeListener tickListener;
    private int tickStep;
    /**
     * When false, the thumb jumps to the nearest tick on every progress change; when true, it
     * moves freely and snaps only when the touch ends.
     */
    private boolean allowDragging;

    private Paint tickPaint;
    private int tickWidth;
    private Bitmap tickBitmap = null;
    private int currentTick;
    /**
     * Top y of the tick bitmaps, which centers them vertically in the bar.
     */
    private int thumbOffsetY;

    public TickBar(Context context) {
      super(context);
      setup();
    }

    private void setup() {
      setMax(MAX_PROGRESS);

      allowDragging = false;

      tickPaint = new Paint();

      setOnSeekBarChangeListener(this);
    }

    public void setTickCount(int count) {
      tickCount = count - 1;
      // tickCount holds the number of gaps, one less than the tick count given. With a range of
      // 100 and 5 ticks, tickCount is 4 and tickStep is 25. The max is trimmed to a whole number of
      // steps, so 7 ticks give a step of 16 and a max of 96, and the last tick sits at the end. A
      // single tick leaves a max of 0.
      tickStep = MAX_PROGRESS / Math.max(tickCount, 1);
      setMax(tickStep * Math.max(tickCount, 0));
      // tickWidth is not recomputed here; it changes only at the next onSizeChanged.
      invalidate();
    }

    public void setTickDrawable(Drawable drawable) {
      this.tickBitmap = drawableToBitmap(drawable);
      invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);

      if (tickCount >= 1) {
        // tickWidth is the pixel distance between ticks inside the padding. It is set once at
        // least one gap exists, with or without a tick bitmap.
        tickWidth = (getMeasuredWidth() - getPaddingStart() - getPaddingEnd()) / tickCount;
        if (tickBitmap != null) {
          // A bar 48 px high with a 12 px bitmap gives 24 - 6 = 18.
          thumbOffsetY = (getMeasuredHeight() / 2) - (tickBitmap.getHeight() / 2);
        }
      }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      if (tickBitmap != null && tickCount >= 1) {
        int start = getPaddingStart();
        Rect thumbBounds = getThumb().getBounds();
        // Only inner ticks, 1 to tickCount - 1, are drawn, so the two end ticks get no bitmap.
        // With width 300, padding 16 on each side and 4 gaps, tickWidth is 67, and a 10 px bitmap
        // at i = 1 lands at 67 + 16 - 5 = 78.
        for (int i = 1; i < tickCount; i++) {
          int x = (tickWidth * i) + start - (tickBitmap.getWidth() / 2);
          // A tick whose left edge falls inside the thumb's horizontal bounds is skipped, so it
          // isn't painted over the thumb.
          if (x < thumbBounds.left || x > thumbBounds.right) {
            canvas.drawBitmap(tickBitmap, x, thumbOffsetY, tickPaint);
          }
        }
      }
    }

    @Override
    public void setAlpha(float alpha) {
      super.setAlpha(alpha);
      // Paint alpha runs from 0 to 255, so 0.5 becomes 127.
      tickPaint.setAlpha((int) (alpha * 255));
    }

    /**
     * Uses the same formula as onDraw, so a label lines up with the tick bitmap's left edge, or
     * with the tick point when there is no bitmap. It is meaningful only after onSizeChanged has
     * set tickWidth.
     */
    private int getTickX(int tickIndex) {
      return getPaddingStart() + (tickWidth * tickIndex)
          - (tickBitmap != null ? tickBitmap.getWidth() / 2 : 0);
    }

    private void setTickListener(TickChangeListener listener) {
      this.tickListener = listener;
    }

    private int getCurrentTick() {
      return currentTick;
    }

    private void setCurrentTick(int tick) {
      // Indices 0 through tickCount are accepted, tickCount being the last tick. moveThumb runs
      // before the field changes so that it receives both the old and the new index.
      if (tick < (tickCount + 1)) {
        moveThumb(currentTick, tick);
        this.currentTick = tick;
      }
    }

    private void setAllowDragging(boolean allow) {
      this.allowDragging = allow;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Snap the progress to the nearest tick
      int lowerValue = Math.round(getProgress() / tickStep) * tickStep;
      int greaterValue = lowerValue + tickStep;
      int middleValue = (tickStep / 2) + lowerValue;
      // Progress above the midpoint rounds up: with step 25, progress 60 gives lower 50, middle 62
      // and tick 2, while progress 63 gives tick 3.
      int tick = (getProgress() > middleValue) ? greaterValue / tickStep : lowerValue / tickStep;

      if (tick != currentTick) {
        currentTick = tick;
        if (tickListener != null) {
          tickListener.onTickChanged(currentTick);
        }
      }

      // currentTick already equals tick here, so the progress is set to tick * tickStep; this
      // re-enters the method once with the snapped value, which yields the same tick and no
      // further change.
      if (!allowDragging) {
        moveThumb(currentTick, tick);
      }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
      // NO-OP
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
      // Snaps the thumb to the current tick on release, which matters when dragging is allowed,
      // then reports the final choice.
      setProgress(currentTick * tickStep);
      if (tickListener != null) {
        tickListener.onTickSelected(currentTick);
      }
    }

    /**
     * Both branches set progress to nextTick * tickStep, since the first runs only when the two
     * ticks are equal.
     */
    private synchronized void moveThumb(int currentTick, int nextTick) {
      int currentP = currentTick * tickStep;
      int nextP = nextTick * tickStep;
      if (currentTick == nextTick) {
        setProgress(currentP);
      } else {
        setProgress(nextP);
      }
    }
  }

  private static Bitmap drawableToBitmap(Drawable drawable) {
    Bitmap bitmap;

    // A BitmapDrawable's own bitmap is returned as it is; any other drawable is drawn once at its
    // intrinsic size, and one that reports no intrinsic size (-1) makes createBitmap throw.
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else {
      bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
    }

    return bitmap;
  }
}
