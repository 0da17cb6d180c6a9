/*
 * Callback for a click on an item holder; childResId is -1 when the whole item was clicked.
 */
package net.telmeria.rockettv.view.base;

public interface OnItemClickListener {

    void onItemClick(SelectableRecyclerAdapter.ItemHolder holder, int childResId);
}
