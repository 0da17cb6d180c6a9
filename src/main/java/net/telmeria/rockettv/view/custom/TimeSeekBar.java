/*
 * Lets a DiscreteSeekBar show its values as time. With time format on, a DURATION value goes to
 * UiUtils.formatClock. Any other type, including an unset one, is read as epoch milliseconds and
 * shown as an hh:mm time with its AM/PM marker on a second line. With time format off, the base
 * class formats the value.
 */
package net.telmeria.rockettv.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Calendar;

import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.UiUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TimeSeekBar extends DiscreteSeekBar {

  private TimeFormatter timeFormatter;
  private TimeFormatter amPmFormatter;

  private boolean useTimeFormat =  true;

  private ProgressType progressType;

  /**
   * A single Calendar is reset for each label instead of a new one being made per call.
   */
  private Calendar calendar;

  public enum ProgressType {
    UTC_TIME,
    DURATION
  }

  public TimeSeekBar(Context context) {
    super(context);
    calendar = Calendar.getInstance();
    initFormatters();
  }

  public TimeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    calendar = Calendar.getInstance();
    initFormatters();
  }

  public TimeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    calendar = Calendar.getInstance();
    initFormatters();
  }

  private void initFormatters() {
    // In the layout editor's preview the formatters are not created and stay null.
    if (!isInEditMode()) {
      timeFormatter = new TimeFormatter("hh:mm", Localization.getCurrentLocale());
      amPmFormatter = new TimeFormatter("a", Localization.getCurrentLocale());
    }
  }

  @Override protected String a(long value) {
    String label;
    if (useTimeFormat) {
      if (progressType == ProgressType.DURATION) {
        // The flag is true when the max is under 3,600,000 ms, which is one hour.
        label = UiUtils.formatClock(value, getMax() < (1000 * 60 * 60));
      } else {
        calendar.setTimeInMillis(value);

        String amPm = amPmFormatter.format(calendar.getTime());
        // When the marker is empty, the time stands alone; otherwise %n puts the marker on its own
        // line.
        if (TextUtils.isEmpty(amPm)) {
          label = timeFormatter.format(calendar.getTime());
        } else {
          label = String.format("%s%n%s", timeFormatter.format(calendar.getTime()), amPm);
        }
      }
    } else {
      label = super.a(value);
    }
    return label;
  }

  public void setProgressType(ProgressType progressType) {
    this.progressType = progressType;
  }

  public void setTimeFormat(boolean useTimeFormat) {
    this.useTimeFormat = useTimeFormat;
  }
}
