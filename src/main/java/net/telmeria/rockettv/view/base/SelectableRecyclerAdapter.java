package net.telmeria.rockettv.view.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.telmeria.rockettv.util.AppUtils;

/**
 * A base {@link RecyclerView.Adapter} with support for item selection.
 * Can be configured to be of {@link #infinite} data set.
 *
 * @param <T>  The data type.
 * @param <VH> The view holder type.
 */
public abstract class SelectableRecyclerAdapter<T, VH extends SelectableRecyclerAdapter.ItemHolder>
        extends RecyclerView.Adapter implements OnItemClickListener {

    private ItemSelectListener selectionListener;
    protected List<T> items;
    private SelectionMode selectionMode;
    private int selectedPosition = -1;
    protected boolean infinite;

    public SelectableRecyclerAdapter(List<T> items, SelectionMode selectionMode, boolean infinite) {
        this.selectionMode = selectionMode;
        this.infinite = infinite;
        // The adapter keeps its own copy, so later changes to the caller's list are not seen until
        // replaceItems is called.
        this.items = new ArrayList<>();
        this.items.addAll(items);
    }

    public SelectableRecyclerAdapter(List<T> items) {
        this(items, SelectionMode.NONE, false);
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public abstract VH createViewHolder(View itemView);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public final VH inflateHolder(ViewGroup parent, int viewType) {
        final VH holder = createViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(getLayoutRes(), parent, false));
        holder.setClickListener(this);
        return holder;
    }

    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // The selection is dropped before the list empties so no stale data position stays
        // selected.
        resetSelection();
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Both the old and the new row are redrawn; when nothing was selected the old position is
        // -1.
        if (selectionMode != SelectionMode.NONE && selectedPosition != position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            if (infinite) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedPosition);
            }
        }
    }

    public int getVirtualCount() {
        // Each data item repeats 100000 times, e.g. 5 items give 500000 virtual positions; 0 when
        // not infinite or empty.
        return infinite && !items.isEmpty() ? items.size() * 100000 : 0;
    }

    protected int toDataPosition(int virtualPosition) {
        // Maps any virtual position back into 0..size-1, e.g. position 12 with 5 items is data
        // item 2.
        return infinite && !items.isEmpty() ? virtualPosition % items.size() : virtualPosition;
    }

    /**
     * @return the selected data position, or -1 if nothing is selected.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getDataCount() {
        return AppUtils.isCollectionEmpty(items) ? 0 : items.size();
    }

    @Override
    public final int getItemCount() {
        // When infinite the RecyclerView is told there are Integer.MAX_VALUE rows, unless the data
        // list is empty, in which case there are no rows.
        return infinite && getDataCount() > 0 ? Integer.MAX_VALUE : getDataCount();
    }

    protected abstract int getLayoutRes();

    /**
     * Gets the data item.
     *
     * @param virtualPosition  A virtual position. If infinite, the {@link RecyclerView} can hold an
     *                         arbitrarily large amount of items; The data items themselves are just
     *                         fewer.
     * @return an item in the range 0..{@link #getDataCount()}
     */
    public T getItem(int virtualPosition) {
        return items.get(toDataPosition(virtualPosition));
    }

    protected abstract void bindItem(VH holder, int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VH) holder, position);
    }

    public final void bindViewHolder(VH holder, int position) {
        bindItem(holder, position);
        setItemActivated(holder.itemView, position);
    }

    protected void setItemActivated(View view, int position) {
        if (selectionMode != SelectionMode.NONE) {
            // Selection is stored as a data position, so every repeat of the selected item in an
            // infinite list is activated.
            if (toDataPosition(position) == selectedPosition) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
        }
    }

    public void setSelectionListener(ItemSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void resetSelection() {
        selectedPosition = -1;
    }

    @Override
    public void onItemClick(ItemHolder holder, int childResId) {
        // If the view is selected. no need to have two selection or call the listener for the same selection.
        if (holder.isSelected() || holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;

        if (selectionMode == SelectionMode.NONE) {
            // if there is no selection mode, call the listener
            if (selectionListener != null)
                selectionListener.onItemSelected(toDataPosition(holder.getAdapterPosition()), holder);
        } else {
            // we have selection mode
            int oldSelection = selectedPosition;
            // get the selected position form adapter
            selectedPosition = toDataPosition(holder.getAdapterPosition());
            // call the listener if we have new selection.
            if (oldSelection != selectedPosition) {

                // Nothing was selected before, so no old row needs redrawing.
                if (oldSelection != -1) {
                    // update the views that are selected last and currently selected.
                    if (infinite) {
                        // when it's infinite, we have to update selection on three views all over the screen.
                        int position = holder.getAdapterPosition();
                        // Finds the virtual position of the old selection near the clicked row,
                        // e.g. clicked at 12 with data 2 and old data 4 gives 14; the rows one
                        // data length either side are refreshed too, since they can be on screen.
                        int newSel = position - selectedPosition + oldSelection;
                        notifyItemChanged(newSel - items.size());
                        notifyItemChanged(newSel);
                        notifyItemChanged(newSel + items.size());
                    } else {
                        notifyItemChanged(oldSelection);
                    }

                }
                // The clicked row is activated at once rather than waiting for a rebind.
                holder.itemView.setActivated(true);
                if (selectionListener != null)
                    selectionListener.onItemSelected(selectedPosition, holder);
            }
        }
    }

    public enum SelectionMode {NONE, SINGLE,}

    public interface ItemSelectListener {
        void onItemSelected(int position, ItemHolder holder);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener clickListener;
        private boolean selected;

        public ItemHolder(View itemView) {
            super(itemView);
            this.itemView.setOnClickListener(this);
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Clicks on this child are reported through the same listener with its id; a missing view
         * is ignored.
         */
        public void setClickableChild(int resId) {
            View view = itemView.findViewById(resId);
            if (view != null)
                view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null)
                clickListener.onItemClick(this, v != itemView ? v.getId() : -1);
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }
}
