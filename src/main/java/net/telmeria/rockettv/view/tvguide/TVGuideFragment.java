/*
 * Hosts the TV guide screen. A day button and a channel-filter button share one drop-down area
 * that shows either a list of days or a list of channel categories, while a child
 * ProgramsTableFragment shows the programs. initViews builds the days around today, adds the
 * child, loads categories from ChannelCache and registers for favorite-change broadcasts. A tap in
 * either list is sent to the child through setSelectedDay or setChannelFilter. selectedTab records
 * which list the drop-down last showed, and toggleDropDown reads it to decide whether a button
 * press opens, closes or switches the drop-down.
 */
package net.telmeria.rockettv.view.tvguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model.Filter;
import net.telmeria.rockettv.session.ChannelCache;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.util.TimeFormatter;
import net.telmeria.rockettv.view.UiUtils;
import net.telmeria.rockettv.view.base.BaseFragment;

public class TVGuideFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        ProgramsTableFragment.ProgramsTableCallbacks {
    @Bind(R.id.select_day_button)
    TextView selectDayButton;
    @Bind(R.id.channels_filter_button)
    TextView channelsFilterButton;
    @Bind(R.id.dates_list_view)
    ListView datesList;
    @Bind(R.id.filters_list_view)
    ListView filtersList;
    @Bind(R.id.drop_down_content)
    FrameLayout dropDownContent;

    /**
     * One Calendar per day, from today minus getMaxRetries() days to today plus getTrialDays()
     * days.
     */
    private Calendar[] days;
    /**
     * Index into days; createDays points it at today's entry, and onDestroyView resets it to 0.
     */
    private int selectedDayIndex;
    private List<Filter> filters;
    private Filter selectedFilter;
    private ProgramsTableFragment programsFragment;
    private TimeFormatter dateFormatter;
    /**
     * 0 before any button press, 1 after the day button, 2 after the filter button.
     */
    private int selectedTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tvguide;
    }

    @Override
    protected void initViews() {
        dateFormatter = new TimeFormatter(translateRes(R.string.date_format_tv_guid),
                Localization.getCurrentLocale());
        channelsFilterButton.setText(translateRes(R.string.channel_filter_all_channels));

        setupDates();

        // The child is created only when the field is null, and onDestroyView clears the field, so
        // each new view gets a new child fragment with this fragment as its listener.
        if (programsFragment == null) {
            programsFragment = ProgramsTableFragment.create();
            programsFragment.setListener(this);
        }
        getChildFragmentManager().beginTransaction()
                .add(R.id.programs_table_fragment_holder, programsFragment).commit();

        // Loads categories only while filters is null, so a list that already exists is kept.
        loadFilters();

        registerFavoriteReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These checks skip the refresh when categories were never loaded or the view has no
        // filter adapter yet.
        if(filters != null && filtersList != null && filtersList.getAdapter() !=null) {

            // Only the filter whose getIndex() is 1 is re-applied on resume. If its choices became
            // empty meanwhile, the first filter is selected instead, and that one is applied and
            // labelled.
            if (selectedFilter.getIndex() == 1) {
                if (selectedFilter.getChoices().isEmpty()) {
                    selectedFilter = filters.get(0);
                }
                programsFragment.setChannelFilter(selectedFilter.getChoices());
                updateFilterLabel();
            }

            ((FiltersAdapter) filtersList.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes an open drop-down; when it is already closed, this just defers
        // to the base class.
        onBackPressed();
    }

    @Override
    public void onDestroyView() {
        days = null;
        filters = null;
        selectedFilter = null;
        dateFormatter = null;
        programsFragment = null;
        selectedDayIndex = 0;
        datesList.clearChoices();
        unregisterFavoriteReceiver();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Closes the drop-down by calling the handler of the tab it shows; toggleDropDown then
        // sees the same tab and hides it. Returning true consumes the back press.
        if (dropDownContent.getVisibility() == View.VISIBLE) {
            if(selectedTab == 1){
                onSelectDayClicked();
            }else {
                onFilterChannelsClicked();
            }
            return true;
        }
        return super.onBackPressed();
    }

    @OnClick(R.id.select_day_button)
    public void onSelectDayClicked() {
        if (toggleDropDown(selectDayButton)) {
            datesList.setVisibility(View.VISIBLE);
            filtersList.setVisibility(View.GONE);
            datesList.setSelection(selectedDayIndex - 1);
        }
        selectedTab = 1;
    }

    @OnClick(R.id.channels_filter_button)
    public void onFilterChannelsClicked() {
        if (toggleDropDown(channelsFilterButton)) {
            datesList.setVisibility(View.GONE);
            filtersList.setVisibility(View.VISIBLE);
            // Scrolls to one row above the currently selected filter.
            filtersList.setSelection(filters.indexOf(selectedFilter) - 1);
        }
        selectedTab = 2;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A date tap first closes the drop-down, because selectedTab is 1 at that point. The day
        // is pushed to the child only if it differs from the current one.
        if (adapterView == datesList) {
            onSelectDayClicked();
            if (selectedDayIndex != position) {
                selectedDayIndex = position;
                refreshSelectedDay();
            }
        } else {
            // Taps on the current filter or on a filter with no choices are ignored;
            // FiltersAdapter also draws the empty ones disabled.
            if (selectedFilter != filters.get(position) && !filters.get(position).getChoices().isEmpty()) {
                onFilterChannelsClicked();
                ((FiltersAdapter) filtersList.getAdapter()).notifyDataSetChanged();
                selectedFilter = filters.get(position);
                updateFilterLabel();
                programsFragment.setChannelFilter(selectedFilter.getChoices());
            }
        }
    }

    /**
     * Redraws date rows so the activated row moves, relabels the day button, then passes the new
     * day to the child.
     */
    private void refreshSelectedDay() {
        ((DatesAdapter) datesList.getAdapter()).notifyDataSetChanged();
        updateDateLabel();
        programsFragment.setSelectedDay(days[selectedDayIndex]);
    }

    /**
     * Three cases. If the drop-down is closed, it opens and activates the button, returning true.
     * If it is open on this button's own tab, it closes and deactivates the button, returning
     * false. If it is open on the other tab, only the activated state moves between the buttons
     * and it stays open, returning true.
     */
    private boolean toggleDropDown(TextView targetButton) {
        if (dropDownContent.getVisibility() == View.GONE) {
            dropDownContent.setVisibility(View.VISIBLE);
            targetButton.setActivated(true);
        } else if ((targetButton == selectDayButton && selectedTab == 1) || (targetButton == channelsFilterButton && selectedTab == 2)) {
            dropDownContent.setVisibility(View.GONE);
            targetButton.setActivated(false);
            return false;
        } else {
            selectDayButton.setActivated(selectDayButton == targetButton);
            channelsFilterButton.setActivated(channelsFilterButton == targetButton);
        }
        return true;
    }

    private void setupDates() {
        days = createDays();

        DatesAdapter adapter = new DatesAdapter(days);
        datesList.setAdapter(adapter);
        updateDateLabel();
        datesList.setOnItemClickListener(this);
    }

    /**
     * Fills the translated template with the upper-cased day label and formatted date; the result
     * is parsed as HTML for the button text.
     */
    private void updateDateLabel() {
        Calendar day = days[selectedDayIndex];
        String dayName = UiUtils.formatDayLabel(day);
        String formattedDate = dateFormatter.format(day.getTime());
        String text = String.format(translateRes(R.string.tv_guide_current_date),
                dayName.toUpperCase(), formattedDate.toUpperCase());
        selectDayButton.setText(AppUtils.fromHtml(text));
    }

    /**
     * Example: getMaxRetries() 2 and getTrialDays() 3 give 6 entries, from today minus 2 to today
     * plus 3, with selectedDayIndex set to 2. Each entry keeps the current time of day.
     */
    private Calendar[] createDays() {
        int extraDaysBefore = ConfigManager.getInstance().getMaxRetries();
        int extraDaysAfter = ConfigManager.getInstance().getTrialDays();

        Calendar[] items = new Calendar[extraDaysBefore + 1 + extraDaysAfter];
        for (int i = 0; i < items.length; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, i - extraDaysBefore);
            items[i] = calendar;
            if (i == extraDaysBefore) {
                selectedDayIndex = i;
            }
        }

        return items;
    }

    private void setupFilters() {
        FiltersAdapter adapter = new FiltersAdapter(filters);
        filtersList.setAdapter(adapter);
        updateFilterLabel();
        filtersList.setOnItemClickListener(this);
    }

    /**
     * The label combines the filter's display name with the number of its choices.
     */
    private void updateFilterLabel() {
        String name = UiUtils.getChannelFilterLabel(selectedFilter);
        String text = String.format(translateRes(R.string.tv_guide_current_filter), name,
                selectedFilter.getChoices().size());
        channelsFilterButton.setText(AppUtils.fromHtml(text));
    }

    /**
     * Registered in initViews and unregistered in onDestroyView; the action string must match the
     * one sent when a favorite change completes.
     */
    private void registerFavoriteReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(favoriteReceiver,
                new IntentFilter("INTENT_ACTION_FAV_COMPLETED"));
    }

    private void unregisterFavoriteReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favoriteReceiver);
    }

    /**
     * Redraws the filter rows so choice counts and enabled states reflect the changed favorites.
     * The guard covers broadcasts that arrive before the filter adapter is set.
     */
    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (filtersList != null && filtersList.getAdapter() != null) {
                ((FiltersAdapter) filtersList.getAdapter()).notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onControlsDisabled() {
        selectDayButton.setEnabled(false);
        channelsFilterButton.setEnabled(false);
    }

    @Override
    public void onControlsEnabled() {
        selectDayButton.setEnabled(true);
        channelsFilterButton.setEnabled(true);
    }

    private void loadFilters() {
        if (filters == null) {
            // If the cache returns no categories, no filter adapter is set and selectedFilter
            // stays null.
            filters = ChannelCache.getInstance().getCategories();
            if (!AppUtils.isCollectionEmpty(filters)) {
                selectedFilter = filters.get(0);
                setupFilters();
            }
        }
    }

    @Override
    public void onTodaySelected() {
        // Compares DAY_OF_YEAR only; if no entry matches, nothing changes.
        Calendar today=Calendar.getInstance();
        for (int i = 0; i < days.length; i++) {
            Calendar day = days[i];
            if(today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)){
                selectedDayIndex = i;
                refreshSelectedDay();
                break;
            }
        }
    }

    /**
     * Draws each day in the date_row layout with its day label and formatted date; only the row at
     * selectedDayIndex is activated.
     */
    private class DatesAdapter extends ArrayAdapter<Calendar> {
        public DatesAdapter(Calendar[] days) {
            super(TVGuideFragment.this.getContext(), R.layout.date_row, days);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.date_row, parent, false);
            }

            Calendar date = getItem(position);
            String day = UiUtils.formatDayLabel(date);
            ((TextView) convertView.findViewById(R.id.date_day_name)).setText(day);
            ((TextView) convertView.findViewById(R.id.date_day_value)).setText(dateFormatter.format(date.getTime()));

            convertView.setActivated(selectedDayIndex == position);
            return convertView;
        }
    }

    /**
     * Reuses the date_row layout, showing the filter label in the name field and its choice count
     * in the value field. The row is activated when its getIndex() equals the selected filter's,
     * and rows with no choices are disabled.
     */
    private class FiltersAdapter extends ArrayAdapter<Filter> {

        public FiltersAdapter(List<Filter> filters) {
            super(TVGuideFragment.this.getContext(), R.layout.date_row, filters);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.date_row, parent, false);
            }

            Filter filter = getItem(position);

            ((TextView) convertView.findViewById(R.id.date_day_name)).setText(
                    UiUtils.getChannelFilterLabel(filter));

            ((TextView) convertView.findViewById(R.id.date_day_value)).setText(String.format(
                    Localization.getCurrentLocale(), "%d", filter.getChoices().size()));

            convertView.setActivated(selectedFilter.getIndex() == filter.getIndex());
            UiUtils.setViewGroupEnabled((ViewGroup)convertView, !filter.getChoices().isEmpty());

            return convertView;
        }
    }
}
