/*
 * A relative layout that inflates its own child layout and shows one localized number in its text
 * view. Each of the four constructors calls init, so the text view exists before setCount can run.
 * RewindAdapter uses it as the episode count badge.
 */
package net.telmeria.rockettv.view.rewind;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.util.Localization;

public class RewindCountView extends RelativeLayout {

    private TextView countView;

    public RewindCountView(Context context) {
        super(context);
        init();
    }

    public RewindCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RewindCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public RewindCountView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Passing this as the parent attaches the inflated children directly to this view, so
        // findViewById on the next line can find the text view.
        inflate(getContext(), R.layout.rewind_count_view, this);
        countView = (TextView) findViewById(R.id.rewind_count_text_view);
    }

    public void setCount(int count) {
        // The number goes through Localization.formatNumber, so the digits follow the app's locale
        // rather than Integer.toString.
        countView.setText(Localization.formatNumber(count));
    }

}
