/*
 * Provides an ExpandableListView together with an adapter base, so that the list always gets its
 * child rows and child counts from the subclass's getRealChildView and getRealChildrenCount. The
 * standard getChildView and getChildrenCount are final and hand the call on unchanged, and
 * expandGroupAnimated goes straight to the plain expandGroup.
 */
package net.telmeria.rockettv.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose adapter gives its children through getRealChildView and
 * getRealChildrenCount. Groups expand at once; the expand behaviour value is kept but draws no
 * animation.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private int expandBehavior;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpandBehavior(int expandBehavior) {
        this.expandBehavior = expandBehavior;
    }

    public boolean expandGroupAnimated(int groupPosition) {
        // Hands back expandGroup's own result unchanged; the group opens in a single step.
        return expandGroup(groupPosition);
    }

    /**
     * Adapter for this list: subclasses give the real children, which the list shows as they are.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            // Final, so no subclass can go around getRealChildView; the list receives exactly the
            // view built there, including a reused convertView.
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // Also final, so the count the list lays out a group with is always
            // getRealChildrenCount's; it must agree with how many children getRealChildView can
            // build for that group.
            return getRealChildrenCount(groupPosition);
        }
    }
}
