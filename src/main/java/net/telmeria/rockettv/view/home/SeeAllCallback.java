/*
 * Host-side hook through which an activity receives a section's see-all label and url.
 */
package net.telmeria.rockettv.view.home;

public interface SeeAllCallback {

    void onSeeAll(String label, String url);

}
