/*
 * Shows a header with a filter button and a sorting button, both opening one shared drop-down that
 * holds either the filter list or the sorting list. Callers supply the lists through setGroup or
 * setFiltersAndSortings, which reset the selected indexes, rebuild the adapters and rewrite the
 * button labels. A row click stores the new index and reports it through FilterSortListener.
 * activeTab records which list was last toggled (1 for filters, 2 for sorting), and the
 * transitioning flag makes button clicks do nothing while an open or close animation runs.
 */
package net.telmeria.rockettv.view.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.transition.AutoTransition;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model2.Banner;
import net.telmeria.rockettv.model2.ContentItem;
import net.telmeria.rockettv.model2.Section;
import net.telmeria.rockettv.util.AppUtils;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.UiUtils;

public class HeaderViewFilterSort extends LinearLayout implements AdapterView.OnItemClickListener {

    private List<ContentItem> filters;
    private List<Banner> sortings;
    /**
     * Sorting keys compared with each Banner's getImageUrl; a row whose key is listed is drawn
     * disabled and refuses clicks.
     */
    private List<String> disabledSortings;

    @Bind(R.id.drop_down_content)
    FrameLayout dropDownContent;
    @Bind(R.id.select_filter_button)
    TextView selectFilterButton;
    @Bind(R.id.buttons_divider)
    View buttonsDivider;
    @Bind(R.id.select_sorting_button)
    TextView selectSortingButton;
    @Bind(R.id.filters_list_view)
    ListView filtersListView;
    @Bind(R.id.sorting_list_view)
    ListView sortingListView;
    @Bind(R.id.drop_down_overlay)
    View dropDownOverlay;

    /**
     * -1 means no selection, which resetSelections leaves in place only when the matching list is
     * null or empty.
     */
    private int selectedFilterIndex;
    private int selectedSortingIndex;

    private String filterKey;

    private FilterSortListener selectionListener;
    private TransitionSet transition;
    /**
     * 1 after the filter list was last toggled, 2 after the sorting list; toggleDropDown uses it
     * to close the right tab.
     */
    private int activeTab;
    private Localization localizer;
    private boolean transitioning;
    private GestureDetectorCompat gestureDetector;

    public HeaderViewFilterSort(Context context) {
        super(context);
        init();
    }

    public HeaderViewFilterSort(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderViewFilterSort(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeaderViewFilterSort(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        // Inflation must come before ButterKnife.bind, and the overlay listener set up below
        // depends on the bound dropDownOverlay.
        inflate(getContext(), R.layout.header_filter_sort, this);
        ButterKnife.bind(this, this);

        localizer = Localization.getInstance();
        transition = new AutoTransition();
        // Ordering 0 is TransitionSet.ORDERING_TOGETHER, so fades and bounds changes run at the
        // same time over 300 ms instead of one after another.
        transition.setOrdering(0);
        transition.setDuration(300L);
        transition.setInterpolator(new DecelerateInterpolator(2f));
        // Keeps transitioning true only while the animation runs; end, cancel and pause all clear
        // it so the buttons respond again.
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition android) {
                transitioning = true;
            }

            @Override
            public void onTransitionEnd(Transition android) {
                transitioning = false;
            }

            @Override
            public void onTransitionCancel(Transition android) {
                transitioning = false;
            }

            @Override
            public void onTransitionPause(Transition android) {
                transitioning = false;
            }

            @Override
            public void onTransitionResume(Transition android) {
                transitioning = true;
            }
        });
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Any tap on the overlay closes an open drop-down.
                if (isDropDownOpen()) {
                    toggleDropDown();
                }
                return true;
            }
        });
        dropDownOverlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so the views beneath it get
                // no touches while it is shown.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    public void setGroup(Section section, String filterKey) {
        // filterKey must be stored before setFiltersAndSortings, because resetSelections reads it
        // to pick the initial filter.
        this.filterKey = filterKey;
        setFiltersAndSortings(section.getItems(), section.getBanners());
    }

    public void setFiltersAndSortings(List<ContentItem> filters, List<Banner> sortings) {
        this.filters = filters;
        this.sortings = sortings;
        // Sortings disabled for a previous list are dropped here.
        disabledSortings = new ArrayList<>();
        // Indexes are reset before the lists are set up, because setup writes the button labels
        // from them.
        resetSelections();
        setupFilterList();
        setupSortingList();

        // The whole header hides when there is nothing to choose: at most one filter and no
        // sortings.
        if (hasSingleFilter() && hasNoSorting()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    public void setSortingEnabled(String sorting, boolean enabled) {
        // Disabling the same key twice stores it twice, and one enable call removes only one copy.
        // notifyDataSetChanged redraws the sorting list straight away.
        if (enabled) {
            disabledSortings.remove(sorting);
        } else {
            disabledSortings.add(sorting);
        }

        if (sortingListView.getAdapter() != null) {
            ((SortingAdapter) sortingListView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void selectFilter(String filterDescription) {
        // Matches on title, not description, and the first equal title wins; with no match the
        // previous index stays. The listener is notified even when the index did not change.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getTitle().equals(filterDescription)) {
                selectedFilterIndex = i;
                break;
            }
        }

        if (filtersListView.getAdapter() != null) {
            ((FilterAdapter) filtersListView.getAdapter()).notifyDataSetChanged();
        }
        updateFilterText();
        if (selectionListener != null)
            selectionListener.onFilterSelected(getSelectedFilter());
    }

    public void setSelectionListener(FilterSortListener listener) {
        this.selectionListener = listener;
    }

    public ContentItem getSelectedFilter() {
        // Null when no filters were set, or when the list was empty and the index stayed -1.
        return filters != null && selectedFilterIndex >= 0
                ? filters.get(selectedFilterIndex) : null;
    }

    public Banner getSelectedSorting() {
        return sortings != null
                ? sortings.get(selectedSortingIndex) : null;
    }

    public boolean isDropDownOpen() {
        return dropDownContent.getVisibility() == VISIBLE;
    }

    /**
     * Only ever closes: it calls the click handler of the tab already showing, which takes the
     * closing branch of toggleDropDownFor. It does nothing while the drop-down is closed.
     */
    public void toggleDropDown() {
        if (isDropDownOpen()) {
            if (activeTab == 1) {
                onSelectFilterClicked();
            } else {
                onSelectSortingClicked();
            }
        }
    }

    @OnClick(R.id.select_filter_button)
    public void onSelectFilterClicked() {
        if (!transitioning) {
            // Starting the delayed transition before any visibility change lets the same
            // AutoTransition animate opening, closing and switching tabs.
            TransitionManager.beginDelayedTransition(HeaderViewFilterSort.this, transition);
            if (toggleDropDownFor(selectFilterButton)) {
                filtersListView.setVisibility(VISIBLE);
                sortingListView.setVisibility(GONE);
                // Scrolls to the row before the selected one so that one earlier entry shows above
                // it; for example, a selected index of 4 puts row 3 at the top.
                filtersListView.setSelection(selectedFilterIndex - 1);
            }
            // activeTab is updated whether the drop-down opened, switched tabs or closed.
            activeTab = 1;
        }
    }

    @OnClick(R.id.select_sorting_button)
    public void onSelectSortingClicked() {
        if (!transitioning) {
            TransitionManager.beginDelayedTransition(HeaderViewFilterSort.this, transition);
            if (toggleDropDownFor(selectSortingButton)) {
                filtersListView.setVisibility(GONE);
                sortingListView.setVisibility(VISIBLE);
                sortingListView.setSelection(selectedSortingIndex - 1);
            }
            activeTab = 2;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == filtersListView) {
            // Calling the active tab's click handler first closes the drop-down. The selection
            // still changes if a running transition made that call do nothing, and clicking the
            // row already selected only closes the drop-down.
            onSelectFilterClicked();
            if (selectedFilterIndex != position) {
                selectedFilterIndex = position;
                updateFilterText();
                ((FilterAdapter) filtersListView.getAdapter()).notifyDataSetChanged();
                if (selectionListener != null)
                    selectionListener.onFilterSelected(getSelectedFilter());
            }
        } else {
            onSelectSortingClicked();
            if (selectedSortingIndex != position) {
                selectedSortingIndex = position;
                updateSortingText();
                ((SortingAdapter) sortingListView.getAdapter()).notifyDataSetChanged();
                if (selectionListener != null)
                    selectionListener.onSortingSelected(getSelectedSorting());
            }
        }
    }

    private void resetSelections() {
        // With no filterKey the first featured filter is chosen, otherwise the first filter whose
        // title equals filterKey, and index 0 when nothing matches. For filters A, B (featured)
        // and C, an empty key selects 1, key "C" selects 2 and key "X" selects 0.
        selectedFilterIndex = -1;
        if (filters != null && !filters.isEmpty()) {
            for (int i = 0; i < filters.size(); i++) {
                ContentItem filter = filters.get(i);
                if (TextUtils.isEmpty(filterKey)) {
                    if (filter.getFeatured()) {
                        selectedFilterIndex = i;
                        break;
                    }
                }
                else
                {
                    if (filter.getTitle().equals(filterKey)) {
                        selectedFilterIndex = i;
                        break;
                    }
                }

            }
            if (selectedFilterIndex == -1) {
                selectedFilterIndex = 0;
            }
        }

        // Sorting starts at the first visible banner, or at 0 when none is visible.
        selectedSortingIndex = -1;
        if (sortings != null && !sortings.isEmpty()) {
            for (int i = 0; i < sortings.size(); i++) {
                Banner sorting = sortings.get(i);
                if (sorting.getVisible()) {
                    selectedSortingIndex = i;
                    break;
                }
            }
            if (selectedSortingIndex == -1) {
                selectedSortingIndex = 0;
            }
        }
    }

    /**
     * With one filter or none, the filter button and divider are hidden and the sorting text
     * aligns to the end. The filter adapter is replaced on every call.
     */
    private void setupFilterList() {
        if (hasSingleFilter()) {
            selectFilterButton.setVisibility(GONE);
            buttonsDivider.setVisibility(GONE);
            selectSortingButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            selectSortingButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_xlarge));
        } else {
            selectFilterButton.setVisibility(VISIBLE);
            buttonsDivider.setVisibility(VISIBLE);
            selectSortingButton.setGravity(Gravity.CENTER_VERTICAL);
            filtersListView.setAdapter(new FilterAdapter());
            filtersListView.setOnItemClickListener(this);
            updateFilterText();
        }
    }

    private boolean hasSingleFilter() {
        return filters == null || filters.size() <= 1;
    }

    private void updateFilterText() {
        String filterTitle = localizer.getString(R.string.movies_grid_filter_genre);
        // With no selected filter the button keeps whatever text it already had.
        if (selectedFilterIndex < 0) {
            return;
        }
        // The label template receives the selected filter's translated description and is rendered
        // as HTML.
        filterTitle = String.format(filterTitle, localizer.translate(filters.get(selectedFilterIndex).getDescription()));
        selectFilterButton.setText(AppUtils.fromHtml(filterTitle));
    }

    private void setupSortingList() {
        if (hasNoSorting()) {
            selectSortingButton.setVisibility(GONE);
            buttonsDivider.setVisibility(GONE);
            // With sorting hidden, the filter button sizes to its own text instead of using a
            // width of 0.
            selectFilterButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        } else {
            selectSortingButton.setVisibility(VISIBLE);
            selectFilterButton.getLayoutParams().width = 0;
            // The sorting adapter is replaced on every call, so it always holds the current list.
            sortingListView.setAdapter(new SortingAdapter());
            sortingListView.setOnItemClickListener(this);
            updateSortingText();
        }
    }

    private boolean hasNoSorting() {
        return sortings == null || sortings.isEmpty();
    }

    private void updateSortingText() {
        String sortBy = localizer.getString(R.string.movies_grid_sort_by);
        // Built like the filter label, but shows the selected banner's translated title.
        sortBy = String.format(sortBy, localizer.translate(sortings.get(selectedSortingIndex).getTitle()));
        selectSortingButton.setText(AppUtils.fromHtml(sortBy));
    }

    // Returns true when the drop-down is left open for the given button
    private boolean toggleDropDownFor(TextView button) {
        // There are three cases. If the drop-down is closed, it opens and activates the button. If
        // it is open on this button's own tab, it closes and the overlay becomes invisible. If it
        // is open on the other tab, it stays open and the activated state moves to this button.
        boolean open;
        if (dropDownContent.getVisibility() == View.GONE) {
            open = true;
            dropDownContent.setVisibility(View.VISIBLE);
            dropDownOverlay.setVisibility(VISIBLE);
            button.setActivated(true);
        } else if ((button == selectFilterButton && activeTab == 1)
                || (button == selectSortingButton && activeTab == 2)) {
            open = false;
            dropDownContent.setVisibility(View.GONE);
            dropDownOverlay.setVisibility(INVISIBLE);
            button.setActivated(false);
        } else {
            open = true;
            selectFilterButton.setActivated(selectFilterButton == button);
            selectSortingButton.setActivated(selectSortingButton == button);
        }

        return open;
    }

    private class FilterAdapter extends ArrayAdapter<ContentItem> {

        public FilterAdapter() {
            super(HeaderViewFilterSort.this.getContext(), R.layout.single_word_row, filters);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the activated state marking the selected filter is set again
            // on every call rather than left from an earlier row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_word_row, parent, false);
            }

            ContentItem filter = getItem(position);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(localizer.translate(filter.getDescription()));
            convertView.setActivated(selectedFilterIndex == position);

            return convertView;
        }
    }

    private class SortingAdapter extends ArrayAdapter<Banner> {
        public SortingAdapter() {
            super(HeaderViewFilterSort.this.getContext(), R.layout.single_word_row, sortings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_word_row, parent, false);
            }

            Banner sorting = getItem(position);
            ((TextView) convertView.findViewById(R.id.row_title)).setText(localizer.translate(sorting.getTitle()));
            convertView.setActivated(selectedSortingIndex == position);
            // Disabled rows are drawn disabled here and also refused by isEnabled, both keyed by
            // imageUrl in disabledSortings.
            UiUtils.setViewGroupEnabled(((ViewGroup) convertView), !disabledSortings.contains(sorting.getImageUrl()));

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            Banner sorting = getItem(position);
            return !disabledSortings.contains(sorting.getImageUrl());
        }
    }

    /**
     * Called from row clicks and from selectFilter; setFiltersAndSortings resets the selections
     * without calling it.
     */
    public interface FilterSortListener {
        public void onFilterSelected(ContentItem filter);

        public void onSortingSelected(Banner sorting);
    }
}
