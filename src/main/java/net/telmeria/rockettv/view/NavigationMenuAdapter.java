/*
 * Feeds a two-level expandable navigation menu from a list of Show objects, where each group's
 * children come from getRelated(). setGroups stores the list and fills positionIndex, which maps
 * each show code to its position so a code can be turned back into a selection through
 * getPositions. The selected group and child indices are held here and read while rows are
 * rendered. Setting them only changes what the next rendering shows.
 */
package net.telmeria.rockettv.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.telmeria.rockettv.R;
import net.telmeria.rockettv.model2.Show;
import net.telmeria.rockettv.util.ImageRegistry;
import net.telmeria.rockettv.util.Localization;
import net.telmeria.rockettv.view.base.AnimatedExpandableListView.AnimatedExpandableListAdapter;

public class NavigationMenuAdapter extends AnimatedExpandableListAdapter {

  /**
   * Maps a show code to {groupIndex, childIndex}. A top-level entry uses -1 as the child index.
   */
  public HashMap<String, int[]> positionIndex;
  private Localization stringProvider;
  private ImageRegistry imageLoader;
  private LayoutInflater inflater;
  private List<Show> groups;
  private Context context;
  /**
   * -1 means no selection, since no valid position is negative.
   */
  private int selectedGroup = -1;
  private int selectedChild = -1;

  public NavigationMenuAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    stringProvider = Localization.getInstance();
    imageLoader = ImageRegistry.getInstance();
    groups = new ArrayList<>();
    positionIndex = new HashMap<>();
  }

  /**
   * Entries are added to whatever the map already holds. A code seen again overwrites the earlier
   * position. Children are written after their parent, so a child sharing its parent's code keeps
   * the child's pair.
   */
  public void setGroups(List<Show> groups) {
    this.groups = groups;

    for (int i = 0; i < groups.size(); i++) {
      Show parent = groups.get(i);
      positionIndex.put(parent.getCode(), new int[] {i, -1});

      List<Show> children = parent.getRelated();
      if (children == null || children.isEmpty()) {
        continue;
      }
      for (int j = 0; j < children.size(); j++) {
        Show child = children.get(j);
        positionIndex.put(child.getCode(), new int[] {i, j});
      }
    }
  }

  /**
   * Rows are recycled, so every branch below sets the background, text colour, tint and selected
   * state. Leaving one out would let the styling of an earlier row show through.
   */
  @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    Show item = getGroupItem(groupPosition);

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.navigation_menu_item, parent, false);
    }

    TextView titleTV = (TextView) convertView.findViewById(R.id.menu_item_title);
    titleTV.setText(stringProvider.translate(item.getImageUrl()));

    ImageView iconIV = (ImageView) convertView.findViewById(R.id.menu_item_icon);
    imageLoader.loadInto(item.getTitle(), iconIV);

    ImageView expandIV = (ImageView) convertView.findViewById(R.id.menu_item_expand);
    // A group with no children hides its arrow as INVISIBLE, so the arrow's space stays in the
    // row.
    if (item.getRelated() != null && !item.getRelated().isEmpty()) {
      expandIV.setVisibility(View.VISIBLE);
      expandIV.setImageResource(isExpanded ? R.drawable.collaps_icon : R.drawable.expand_arrow);
      expandIV.setContentDescription(isExpanded?"Expanded":"Collapsed");
    } else {
      expandIV.setVisibility(View.INVISIBLE);
    }

    // Only a childless group can show as selected. A group with children is styled by its expanded
    // state instead. For example, if selectedGroup is 2 and group 2 has three children, that group
    // row gets the expanded or plain style.
    if (groupPosition == getSelectedGroup() && getRealChildrenCount(groupPosition) == 0) {
      convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_item_selected_bg_color));
      titleTV.setTextColor(ContextCompat.getColor(context, R.color.nav_item_text_color_selected));
      DrawableCompat.setTint(iconIV.getDrawable(), ContextCompat.getColor(context, R.color.colorBlue));
      convertView.setSelected(true);
    } else if (isExpanded) {
      convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_item_expanded_bg_color));
      titleTV.setTextColor(ContextCompat.getColor(context, R.color.nav_item_text_color_normal));
      DrawableCompat.setTint(iconIV.getDrawable(), ContextCompat.getColor(context, R.color.text_color_white_75));
      convertView.setSelected(false);
    } else {
      convertView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
      titleTV.setTextColor(ContextCompat.getColor(context, R.color.nav_item_text_color_normal));
      DrawableCompat.setTint(iconIV.getDrawable(), ContextCompat.getColor(context, R.color.text_color_white_75));
      convertView.setSelected(false);
    }

    return convertView;
  }

  @Override public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    Show item = getChildItem(groupPosition, childPosition);

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.navigation_menu_item, parent, false);
    }

    // Child rows reuse the group row layout. The icon and arrow are made INVISIBLE, so they keep
    // their space but show nothing.
    View iconIV = convertView.findViewById(R.id.menu_item_icon);
    iconIV.setVisibility(View.INVISIBLE);

    View expandIV = convertView.findViewById(R.id.menu_item_expand);
    expandIV.setVisibility(View.INVISIBLE);

    TextView titleTV = (TextView) convertView.findViewById(R.id.menu_item_title);
    titleTV.setText(stringProvider.translate(item.getImageUrl()));

    // Both indices must match, so a child at the same position in another group stays plain.
    if (childPosition == getSelectedChild() && groupPosition == getSelectedGroup()) {
      convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_item_selected_bg_color));
      titleTV.setTextColor(ContextCompat.getColor(context, R.color.nav_item_text_color_selected));
      convertView.setSelected(true);
    } else {
      convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.nav_item_expanded_bg_color));
      titleTV.setTextColor(ContextCompat.getColor(context, R.color.nav_item_text_color_normal));
      convertView.setSelected(false);
    }

    return convertView;
  }

  @Override public int getRealChildrenCount(int groupPosition) {
    List<Show> children = getGroupItem(groupPosition).getRelated();
    // A null child list counts as zero. That lets getGroupView treat the group as selectable and
    // hide its arrow.
    return children != null ? children.size() : 0;
  }

  @Override public Object getChild(int groupPosition, int childPosition) {
    return getChildItem(groupPosition, childPosition);
  }

  @Override public int getGroupCount() {
    return groups.size();
  }

  @Override public Object getGroup(int groupPosition) {
    return getGroupItem(groupPosition);
  }

  public Show getGroupItem(int groupPosition) {
    return groups.get(groupPosition);
  }

  public Show getChildItem(int groupPosition, int childPosition) {
    Show parent = getGroupItem(groupPosition);
    List<Show> children = parent.getRelated();
    // Returns null when the group has no child list. An existing list is indexed directly, so an
    // out-of-range position throws.
    return children != null ? children.get(childPosition) : null;
  }

  @Override public long getGroupId(int groupPosition) {
    return (long) groupPosition;
  }

  @Override public long getChildId(int groupPosition, int childPosition) {
    return (long) childPosition;
  }

  @Override public boolean hasStableIds() {
    return true;
  }

  @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  public int getSelectedChild() {
    return selectedChild;
  }

  public int getSelectedGroup() {
    return selectedGroup;
  }

  public void setSelectedChild(int selectedChild) {
    this.selectedChild = selectedChild;
  }

  public void setSelectedGroup(int selectedGroup) {
    this.selectedGroup = selectedGroup;
  }

  public int[] getPositions(String code) {
    // Returns null for a code that was never indexed.
    return positionIndex.get(code);
  }
}
