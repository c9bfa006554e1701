/*
 * Groups scanned AppCleanItem entries under one header row for the expandable RecyclerView
 * library. The child list exposed to the library is the same list object as appScans, so edits to
 * it change what the adapter shows. The group also stores a clean state, a total byte size, a
 * display count string, an icon and position data. Static kind values are shared by every group.
 */
package com.zenvilor.cleanerspeedbooster.Object;

import android.graphics.drawable.Drawable;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class AppGroup implements ParentListItem {
    /**
     * Clean states of a group: some, all or none of its items marked for cleaning.
     */
    public static final int STATE_NONE_CLEAN = 0;
    public static final int STATE_PARTIAL = 1;
    public static final int STATE_ALL_CLEAN = 2;
    /**
     * kindCache, kindSystem and lastKind are static and not final, so a write to any of them
     * affects every group; lastKind starts at 0.
     */
    public static int kindCache = 2;
    public static int kindSystem = 1;
    public static int lastKind;
    private ArrayList<AppCleanItem> appScans;
    /**
     * Meant to hold one of the STATE_ constants, but setCleanState accepts any int without
     * checking.
     */
    private int cleanState;
    private int position;
    private Drawable icon;
    private String positionGroup;
    private String numFileDelete;
    private long filesSize;
    private boolean expand = true;

    public ArrayList<AppCleanItem> getAppScans() {
        return this.appScans;
    }

    /**
     * Returns the appScans field itself, not a copy, and returns null until setAppScans is called.
     */
    @Override
    public List<?> getChildItemList() {
        return this.appScans;
    }

    public int getCleanState() {
        return this.cleanState;
    }

    public long getFilesSize() {
        return this.filesSize;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getNumFileDelete() {
        return this.numFileDelete;
    }

    public int getPosition() {
        return this.position;
    }

    public String getPositionGroup() {
        return this.positionGroup;
    }

    public boolean isExpand() {
        return this.expand;
    }

    /**
     * Always returns true, whatever the expand field holds; expand is only stored and read back
     * through isExpand and setExpand.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    public void setAppScans(ArrayList<AppCleanItem> appScans) {
        this.appScans = appScans;
    }

    public void setCleanState(int cleanState) {
        this.cleanState = cleanState;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setFilesSize(long filesSize) {
        this.filesSize = filesSize;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setNumFileDelete(String numFileDelete) {
        this.numFileDelete = numFileDelete;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPositionGroup(String positionGroup) {
        this.positionGroup = positionGroup;
    }
}
