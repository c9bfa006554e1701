/*
 * A serializable header for the expandable list that groups AppCleanItem entries of one clean
 * kind. It stores their total size and an all-selected flag. The child list given to the library
 * is the appScans field itself.
 */
package com.zenvilor.cleanerspeedbooster.Object;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CleanKindGroup implements ParentListItem, Serializable {
    private long cleanKindSize;
    private boolean cleanAll;
    private ArrayList<AppCleanItem> appScans;
    /**
     * No setter exists, so this is set only by the four-argument constructor; the empty
     * constructor leaves it at 0.
     */
    private int cleanKind;

    public CleanKindGroup() {
    }

    public CleanKindGroup(long cleanKindSize, boolean cleanAll, ArrayList<AppCleanItem> appScans, int cleanKind) {
        this.cleanKindSize = cleanKindSize;
        this.cleanAll = cleanAll;
        this.appScans = appScans;
        this.cleanKind = cleanKind;
    }

    public ArrayList<AppCleanItem> getAppScans() {
        return this.appScans;
    }

    /**
     * Returns the same list as getAppScans, or null if none was set.
     */
    @Override
    public List<?> getChildItemList() {
        return this.appScans;
    }

    public int getCleanKind() {
        return this.cleanKind;
    }

    public long getCleanKindSize() {
        return this.cleanKindSize;
    }

    public boolean isCleanAll() {
        return this.cleanAll;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    public void setAppScans(ArrayList<AppCleanItem> appScans) {
        this.appScans = appScans;
    }

    public void setCleanAll(boolean cleanAll) {
        this.cleanAll = cleanAll;
    }

    public void setCleanKindSize(long cleanKindSize) {
        this.cleanKindSize = cleanKindSize;
    }
}
