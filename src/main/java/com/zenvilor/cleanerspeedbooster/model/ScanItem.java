/*
 * Holds a position, a checked flag, and either a scan kind or a parent position. The two
 * constructors differ in argument order and fill different fields. The field a constructor leaves
 * out keeps the int default of 0, so getParentPosition returns 0 for items built with a scan kind.
 */
package com.zenvilor.cleanerspeedbooster.model;

public class ScanItem{
    private int position;
    private boolean checked;
    private int appScanKind;
    private int parentPosition;
    public ScanItem(boolean checked, int position, int appScanKind) {
        this.checked = checked;
        this.position = position;
        this.appScanKind = appScanKind;
    }

    public ScanItem(int position,  boolean checked, int parentPosition) {
        this.checked = checked;
        this.position = position;
        this.parentPosition = parentPosition;
    }

    public int getAppScanKind() {
        return appScanKind;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public int getPosition() {
        return position;
    }

    public boolean isCheck() {
        return checked;
    }

}
