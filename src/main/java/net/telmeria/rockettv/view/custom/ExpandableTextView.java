/*
 * Each tap flips the expanded flag and animates the maxLines property from its current value to
 * the new limit. The TextView lays itself out again at each step, so its height grows or shrinks
 * line by line. The view is its own click listener, set in the constructor, so a later
 * setOnClickListener would replace it and stop the toggling.
 */
package net.telmeria.rockettv.view.custom;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text that shows its first lines and expands to the whole text (and back) when tapped, animating
 * its height over the animation duration.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private long animationDuration = 300L;
    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(this);
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Expanding aims at the line count, but never fewer than three lines. A two-line text
        // gives max(2, 3) = 3 and stays the same, while a ten-line text animates from 3 to 10.
        int lines = expanded ? Math.max(getLineCount(), COLLAPSED_LINES) : COLLAPSED_LINES;
        // Given a single value, ofInt reads the start value from getMaxLines.
        ObjectAnimator.ofInt(this, "maxLines", lines).setDuration(animationDuration).start();
    }
}
