/*
 * Lays out one channel's broadcasts as a horizontal timeline covering 24 hours from windowStart.
 * buildCells fills every gap before, between and after the given broadcasts with placeholder
 * Broadcast objects so the cells tile the window. onBindViewHolder sizes each cell as its clipped
 * length in minutes times minuteWidth. Cells whose isCatchupEnabled() is true are treated as
 * placeholders: they are drawn transparent without text and ignore clicks. Any other cell opens
 * ProgramDetailsActivity. Binding a LIVE broadcast records its position for getLiveItemPosition.
 */
package net.telmeria.rockettv.view.tvguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.Broadcast;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;

public class ProgramsAdapter extends RecyclerView.Adapter<ProgramsAdapter.ProgramViewHolder> {
    /**
     * Set by the three-argument constructor, setPrograms and setProgramsFrom; getItemCount and
     * every position lookup read it.
     */
    private List<Broadcast> cells;
    /**
     * Window bounds in epoch milliseconds; windowEnd is always windowStart plus 86400000 ms (24
     * hours).
     */
    private long windowStart;
    private long windowEnd;
    private Activity activity;

    /**
     * Pixel width of one minute, so a 90-minute broadcast is 90 * minuteWidth pixels wide.
     */
    private int minuteWidth = 0;
    private int horizontalPadding;
    private int verticalPadding;
    private TimeFormatter timeFormatter;
    private Drawable liveIcon;
    /**
     * Updated only while binding a LIVE cell, so it holds the last such position bound so far, and
     * 0 before any.
     */
    private int liveItemPosition;

    public ProgramsAdapter(Activity activity) {
        minuteWidth = (int) activity.getResources().getDimension(R.dimen.tv_guid_minute_width);
        this.activity = activity;
        timeFormatter = new TimeFormatter("hh:mm a", Localization.getCurrentLocale());
        horizontalPadding = activity.getResources().getDimensionPixelSize(R.dimen.padding_large);
        verticalPadding = activity.getResources().getDimensionPixelSize(R.dimen.padding_normal);
        liveIcon = ContextCompat.getDrawable(activity, R.drawable.program_play);
    }

    public ProgramsAdapter(Activity activity, List<Broadcast> programs, long windowStart) {
        this(activity);
        this.windowStart = windowStart;
        this.windowEnd = windowStart + 86400000L;

        cells = buildCells(programs);
    }

    /**
     * Expects programs ordered by start time. Example with windowStart 00:00 and programs
     * 01:00-02:00 and 02:00-03:30: it yields placeholder 00:00-01:00, the first program, the
     * second program with no gap because the start equals the last end, then placeholder
     * 03:30-24:00. A null list yields no cells at all.
     */
    private List<Broadcast> buildCells(List<Broadcast> programs) {
        List<Broadcast> newCells = new ArrayList<>();

        if (programs != null) {
            long lastProgramEndTime = windowStart;
            //Building the timeline of programs
            for (Broadcast program : programs) {
                // Strictly greater, so back-to-back broadcasts get no zero-length placeholder
                // between them.
                if (program.getMediaStartTime() > lastProgramEndTime) {
                    Broadcast placeholder = new Broadcast(true);
                    placeholder.setStartTime(lastProgramEndTime);
                    placeholder.setEndTime(program.getMediaStartTime());
                    newCells.add(placeholder);
                }
                newCells.add(program);
                lastProgramEndTime = program.getMediaEndTime();
            }

            //Appending placeholder for whatever remaining day time
            if (lastProgramEndTime < windowEnd) {
                Broadcast placeholder = new Broadcast(true);
                placeholder.setStartTime(lastProgramEndTime);
                placeholder.setEndTime(windowEnd);
                newCells.add(placeholder);
            }
        }

        return newCells;
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_guide_program_cell, parent, false);

        final ProgramViewHolder holder = new ProgramViewHolder(view);
        // The position is read at click time because a recycled holder may now show another cell;
        // NO_POSITION, reported while the adapter updates are still pending, is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openProgramDetails(position);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        Broadcast program = cells.get(position);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Writes the width straight into the existing layout params; the layout pass that follows
        // binding picks it up.
        layoutParams.width = getMinuteSpan(program) * minuteWidth;

        boolean isPlaceholder = program.isCatchupEnabled();
        holder.title.setVisibility(isPlaceholder ? View.GONE : View.VISIBLE);
        holder.timing.setVisibility(isPlaceholder ? View.GONE : View.VISIBLE);
        holder.itemView.setBackgroundResource(isPlaceholder ? android.R.color.transparent : R.drawable.program_cell_bg);

        if (!isPlaceholder) {
            // Padding, icon and timing indent are set again on every bind because holders are
            // reused between placeholder and real cells.
            holder.itemView.setPaddingRelative(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);


            holder.title.setText(Localization.getInstance().localize(program.getName()));
            // Both ends use the "hh:mm a" pattern, for example "09:00 PM - 10:30 PM".
            String timing = String.format("%s - %s", timeFormatter.format(new Date(program.getMediaStartTime())), timeFormatter.format(new Date(program.getMediaEndTime())));
            holder.timing.setText(timing);

            if (program.getStatus() == Broadcast.Status.LIVE) {
                holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(liveIcon, null, null, null);

                // Indents the timing line by the icon width plus the title's drawable padding so
                // it lines up with the title text after the live icon.
                int padding = liveIcon.getIntrinsicWidth() + holder.title.getCompoundDrawablePadding();
                holder.timing.setPaddingRelative(padding, 0, 0, 0);

                liveItemPosition = holder.getAdapterPosition();
            } else {
                holder.title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                holder.timing.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }

    public Broadcast getProgram(int position){
        return cells.get(position);
    }

    private void openProgramDetails(int position) {
        Broadcast details = cells.get(position);

        // Placeholder cells have no details to show, so clicks on them do nothing.
        if (!details.isCatchupEnabled()) {
            Intent intent = ProgramDetailsActivity.createIntent(activity,details);
            activity.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    /**
     * Clips the span to the window, checking the start edge first. Example: a program from 23:00
     * the day before to 01:30 with windowStart at 00:00 gives (01:30 - 00:00) / 60000 = 90
     * minutes. Integer division drops partial minutes.
     */
    private int getMinuteSpan(Broadcast program) {
        if (program.getMediaStartTime() < windowStart) {
            return (int) ((program.getMediaEndTime() - windowStart) / 60000L);
        }
        if (program.getMediaEndTime() > windowEnd) {
            return (int) ((windowEnd - program.getMediaStartTime()) / 60000L);
        }
        return (int) ((program.getMediaEndTime() - program.getMediaStartTime()) / 60000L);
    }

    public int getLiveItemPosition() {
        return liveItemPosition;
    }

    /**
     * Keeps the current window and rebuilds all cells, then redraws the whole list.
     */
    public void setPrograms(List<Broadcast> programs) {
        cells = buildCells(programs);
        notifyDataSetChanged();
    }

    /**
     * Moves the 24-hour window to fromTimeStamp before rebuilding, so gaps and clipping are
     * measured against the new bounds.
     */
    public void setProgramsFrom(List<Broadcast> programs, long fromTimeStamp) {
        windowStart = fromTimeStamp;
        windowEnd = fromTimeStamp + 86400000L;
        cells = buildCells(programs);
        notifyDataSetChanged();
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView timing;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.program_title);
            this.timing = (TextView) itemView.findViewById(R.id.program_timing);
        }
    }
}
