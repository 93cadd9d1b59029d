package com.soltarex.angloindianassociation;

/**
 * One group of the drawer menu. MainActivity stores the group's name through setIconName, and
 * ExpandableAdapter shows it on the group row.
 */
public class ExpandedMenuModel {

    private String iconName = "";

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
