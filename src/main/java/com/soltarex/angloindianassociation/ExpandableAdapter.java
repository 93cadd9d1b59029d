package com.soltarex.angloindianassociation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of the drawer's expandable menu. It reads MainActivity's header lists and child maps by
 * reference: for each group, the child titles, the icon addresses and the unread counts, three
 * lists in the same order. Group rows show the group name; child rows show the title, the icon
 * when there is an address, and the unread count when it is neither empty nor "0".
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<ExpandedMenuModel> mListDataHeader, mIconDataHeader;
    private HashMap<ExpandedMenuModel, List<String>> mListDataChild, mIconDataChild, mUnreadCountChild;
    private Typeface groupFont, childFont;

    /**
     * The list view is not needed here: MainActivity expands the groups and handles the clicks.
     */
    public ExpandableAdapter(Context context, List<ExpandedMenuModel> listDataHeader,
                             HashMap<ExpandedMenuModel, List<String>> listDataChild,
                             ExpandableListView view, List<ExpandedMenuModel> iconDataHeader,
                             HashMap<ExpandedMenuModel, List<String>> iconDataChild,
                             HashMap<ExpandedMenuModel, List<String>> unreadCountChild) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listDataChild;
        this.mIconDataHeader = iconDataHeader;
        this.mIconDataChild = iconDataChild;
        this.mUnreadCountChild = unreadCountChild;
        // If a font fails to load its field stays null, and the row views then keep the layout's
        // own typeface.
        try {
            groupFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf");
            childFont = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    /**
     * A group that prepareListData left out of the maps (more than ten children) has no rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The title map is looked up by the header model object, so a header missing from the map
        // gives a null list, which counts as zero rows.
        List<String> children = mListDataChild.get(mListDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only called for positions below getChildrenCount, so the group's title list exists here.
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (0 in every group); hasStableIds returns false, so the
        // list does not rely on ids staying the same.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every view in it is set again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_menu_group, parent, false);
        }
        TextView txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);
        txtGroupName.setText(mListDataHeader.get(groupPosition).getGroupName());
        if (groupFont != null) {
            txtGroupName.setTypeface(groupFont);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_menu_item, parent, false);
        }
        TextView txtMenuTitle = (TextView) convertView.findViewById(R.id.txtMenuTitle);
        ImageView imgMenuIcon = (ImageView) convertView.findViewById(R.id.imgMenuIcon);
        TextView txtMenuCount = (TextView) convertView.findViewById(R.id.txtMenuCount);

        txtMenuTitle.setText((String) getChild(groupPosition, childPosition));
        if (childFont != null) {
            txtMenuTitle.setTypeface(childFont);
        }

        // The icon and count lists are keyed by the same model objects as the titles.
        String icon = valueAt(mIconDataChild, groupPosition, childPosition);
        // The text "null", in any letter case, counts as no address, like null and empty.
        if (icon != null && !icon.isEmpty() && !icon.equalsIgnoreCase("null")) {
            imgMenuIcon.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(icon).into(imgMenuIcon);
        } else {
            // A recycled row may still show another child's icon.
            Picasso.with(mContext).cancelRequest(imgMenuIcon);
            imgMenuIcon.setImageDrawable(null);
            // INVISIBLE keeps the icon's space in the row, unlike the count below, which gives its
            // space up.
            imgMenuIcon.setVisibility(View.INVISIBLE);
        }

        String count = valueAt(mUnreadCountChild, groupPosition, childPosition);
        // For example "3" is shown, while "", "0" and a missing value hide the count.
        if (count != null && !count.isEmpty() && !count.equals("0")) {
            txtMenuCount.setText(count);
            txtMenuCount.setVisibility(View.VISIBLE);
        } else {
            txtMenuCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns null when the group has no list or the list is shorter than the titles, so the icon
     * or count is hidden instead of the lookup throwing.
     */
    private String valueAt(HashMap<ExpandedMenuModel, List<String>> map, int groupPosition, int childPosition) {
        List<String> values = map.get(mIconDataHeader.get(groupPosition));
        if (values == null || childPosition >= values.size()) {
            return null;
        }
        return values.get(childPosition);
    }
}
