package com.soltarex.angloindianassociation;

/**
 * One group of the drawer menu. MainActivity stores the group's name through setGroupName, and
 * ExpandableAdapter shows it on the group row.
 */
public class ExpandedMenuModel {

    /**
     * Starts empty rather than null until setGroupName is called.
     */
    private String groupName = "";

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
