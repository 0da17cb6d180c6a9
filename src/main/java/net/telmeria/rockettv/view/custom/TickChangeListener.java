/*
 * Callbacks that carry a tick index: one fires as the current tick changes, the other when a tick
 * is chosen.
 */
package net.telmeria.rockettv.view.custom;

public interface TickChangeListener {
  void onTickChanged(int position);
  void onTickSelected(int position);
}
