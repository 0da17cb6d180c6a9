/*
 * Drawer menu with an account popup and an expandable list of sections taken from the UI config
 * and filtered by subscription and login state. Each resume refreshes the account label and popup
 * items, then rebuilds the list from a filtered copy of the config. Taps on childless groups and
 * on children call the host activity's NavigationListener. The host then calls selectMenuItem or
 * selectByUrl back to move the highlight. The selected group and child positions survive state
 * saving.
 */
package net.telmeria.rockettv.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.session.ConfigManager;
import net.telmeria.rockettv.session.SessionManager;
import net.telmeria.rockettv.model.Account;
import net.telmeria.rockettv.model2.AccessLevel;
import net.telmeria.rockettv.model2.Show;
import net.telmeria.rockettv.util.ImageRegistry;
import net.telmeria.rockettv.view.auth.LoginActivity;
import net.telmeria.rockettv.view.base.AnimatedExpandableListView;
import net.telmeria.rockettv.view.base.BaseFragment;
import net.telmeria.rockettv.view.settings.SettingsActivity;

public class NavigationMenuFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {

    @Bind(R.id.welcome_user_textview)
    TextView welcomeUserTV;
    @Bind(R.id.settings_row)
    View settingsRow;
    @Bind(R.id.navigation_menu_list)
    AnimatedExpandableListView navigationList;
    /**
     * The attaching activity, cast in onAttach; the list click handlers check it for null before
     * use.
     */
    private NavigationListener listener;

    private PopupMenu accountMenu;

    /**
     * Kept so onMenuItemClick can recognise clicks by reference and updateAccountState can toggle
     * visibility.
     */
    private MenuItem loginItem;
    private MenuItem logoutItem;
    private NavigationMenuAdapter menuAdapter;

    /**
     * Working copy shown in the list; reloadMenu clears and refills it rather than replacing it.
     */
    private List<Show> menuItems;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_navigation_menu;
    }

    @Override
    protected void initViews() {
        // setupAccountMenu must run before updateAccountState, which uses loginItem and
        // logoutItem.
        setupAccountMenu();
        setupList();

        // The settings row reuses the menu item layout ids for its title and icon.
        TextView settingsTV = ((TextView) settingsRow.findViewById(R.id.menu_item_title));
        settingsTV.setText(translateRes(R.string.home_nav_menu_settings));
        ImageView settingsIcon = ((ImageView) settingsRow.findViewById(R.id.menu_item_icon));
        ImageRegistry.getInstance().loadInto("asset_img_menu_setting", settingsIcon);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Fails fast with a ClassCastException if the host does not implement
            // NavigationListener.
            listener = (NavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NavigationDrawerListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAccountState();
        reloadMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("LAST_SELECTED_GROUP_POS", menuAdapter.getSelectedGroup());
        outState.putInt("LAST_SELECTED_CHILD_POS", menuAdapter.getSelectedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Missing keys fall back to 0, and a fresh start selects group 0, child 0.
            menuAdapter.setSelectedGroup(savedInstanceState.getInt("LAST_SELECTED_GROUP_POS", 0));
            menuAdapter.setSelectedChild(savedInstanceState.getInt("LAST_SELECTED_CHILD_POS", 0));
        } else {
            menuAdapter.setSelectedGroup(0);
            menuAdapter.setSelectedChild(0);
        }
    }

    @OnClick(R.id.welcome_user_textview)
    protected void onAccountNameClicked() {
        accountMenu.show();
    }

    @OnClick(R.id.settings_section)
    protected void onSettingsClicked() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
        listener.onCloseDrawer();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Items are matched by the references saved in setupAccountMenu. Any other item returns
        // false, meaning the click is not handled here.
        if (item == loginItem) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return true;
        }
        if (item == logoutItem) {
            listener.onCloseDrawer();
            UiUtils.logoutAndOpenLogin(getActivity());
            return true;
        }

        return false;
    }

    private void updateAccountState() {
        // A logged-in user sees the profile's getToken value as the label and only the logout
        // option. A guest sees the guest label and only the login option.
        if (SessionManager.getInstance().isLoggedIn()) {
            Account profile = SessionManager.getInstance().getUserProfile();
            loginItem.setVisible(false);
            logoutItem.setVisible(true);
            welcomeUserTV.setText(profile.getToken());
        } else {
            loginItem.setVisible(true);
            logoutItem.setVisible(false);
            welcomeUserTV.setText(translateRes(R.string.home_nav_guest));
        }
    }

    private void setupAccountMenu() {
        // Anchored to the welcome text, so the popup opens next to it.
        accountMenu = new PopupMenu(getContext(), welcomeUserTV);
        accountMenu.getMenuInflater().inflate(R.menu.account_options_menu, accountMenu.getMenu());
        loginItem = accountMenu.getMenu().findItem(R.id.login_menu_item);
        loginItem.setTitle(translateRes(R.string.login_button));
        logoutItem = accountMenu.getMenu().findItem(R.id.logout_menu_item);
        logoutItem.setTitle(translateRes(R.string.settings_logout));
        accountMenu.setOnMenuItemClickListener(this);
    }

    private void setupList() {
        menuItems = new ArrayList<>();
        menuAdapter = new NavigationMenuAdapter(getContext());
        navigationList.setAdapter(menuAdapter);
        navigationList.setExpandBehavior(200);

        navigationList.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        navigationList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group without children acts as a leaf: it selects itself and closes the
                // drawer. A group with children expands with animation instead. Returning true
                // skips the list's own expand and collapse handling.
                if (menuAdapter.getRealChildrenCount(groupPosition) == 0) {
                    if (listener != null) {
                        listener.onItemSelected(menuAdapter.getGroupItem(groupPosition), null);
                        listener.onCloseDrawer();
                    }
                } else {
                    navigationList.expandGroupAnimated(groupPosition);
                }

                return true;
            }
        });

        navigationList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (listener != null) {
                    // Child taps always select and close the drawer; they never change expansion.
                    listener.onItemSelected(menuAdapter.getChildItem(groupPosition, childPosition), null);
                    listener.onCloseDrawer();
                }
                return true;
            }
        });
    }

    public void selectMenuItem(Show item) {
        selectByUrl(item.getCode());
    }

    /**
     * getPositions gives group and child for the code. A child of -1 leaves the previous child
     * selection unchanged. A null or single-element result changes only the content description.
     * Before setupList has run, the adapter is null and the call does nothing.
     */
    public void selectByUrl(String targetUrl) {
        if (menuAdapter != null) {
            int[] pos = menuAdapter.getPositions(targetUrl);
            if (pos != null && pos.length > 1) {
                if (!navigationList.isGroupExpanded(pos[0])) {
                    navigationList.expandGroupAnimated(pos[0]);
                }
                menuAdapter.setSelectedGroup(pos[0]);
                if (pos[1] != -1) {
                    menuAdapter.setSelectedChild(pos[1]);
                }
                menuAdapter.notifyDataSetChanged();
            }

            navigationList.setContentDescription(targetUrl);
        }
    }

    private void reloadMenu() {
        List<Show> items = ConfigManager.getInstance().getUiConfig().getMenuItems();

        // The config list is copied before filtering, as is each item whose sub-items are filtered,
        // so removing entries leaves the shared config untouched.
        menuItems.clear();
        menuItems.addAll(items);

        filterMenu(menuItems);
        menuAdapter.setGroups(menuItems);
        menuAdapter.notifyDataSetChanged();
    }

    private void filterMenu(List<Show> items) {
        // Null or empty lists, including items with no related sub-items, end the recursion.
        if (items == null || items.isEmpty()) {
            return;
        }

        boolean isLoggedIn = SessionManager.getInstance().isLoggedIn();

        ListIterator<Show> iter = items.listIterator();
        while (iter.hasNext()) {
            Show item = iter.next();
            // && binds tighter than ||, so an item is removed when it is unsubscribed, or when it
            // is SECURE and the user is a guest. Example: subscribed, SECURE, guest gives false ||
            // (true && true), so the item is removed.
            boolean remove = !item.getSubscribed() || item.getAccess() == AccessLevel.SECURE && !isLoggedIn;
            if (remove) {
                iter.remove();
            } else {
                // recurse deeper, into a copy of the item, so the shared config keeps its children
                Show copy = item.copy();
                iter.set(copy);
                filterMenu(copy.getRelated());
            }
        }
    }

    public interface NavigationListener {
        void onItemSelected(Show item, Object paran);

        void onCloseDrawer();
    }
}
