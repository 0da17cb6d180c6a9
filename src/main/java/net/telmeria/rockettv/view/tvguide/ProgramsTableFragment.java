/*
 * Base for the program-table fragment: the host pushes a day and a channel filter through the
 * abstract setters and receives events through the ProgramsTableCallbacks stored in listener.
 */
package net.telmeria.rockettv.view.tvguide;

import java.util.Calendar;
import java.util.List;

import net.telmeria.rockettv.view.base.BaseFragment;

public abstract class ProgramsTableFragment extends BaseFragment {

    protected ProgramsTableCallbacks listener;

    /**
     * Always returns a ProgramsTableFragmentOld instance.
     */
    public static ProgramsTableFragment create(){
       return new ProgramsTableFragmentOld();
    }

    public void setListener(ProgramsTableCallbacks callbacks) {
        listener = callbacks;
    }

    public abstract void setSelectedDay(Calendar calendar);
    public abstract void setChannelFilter(List<String> choices);

    public interface ProgramsTableCallbacks {
        void onControlsDisabled();
        void onControlsEnabled();
        void onTodaySelected();
    }
}
