/*
 * Pairs a position with a scan kind and has no separate parent position.
 */
package com.zenvilor.cleanerspeedbooster.model;

public class ScanItemPosition {
    private int position;
    private int appScanKind;
    private int parentPosition;

    public ScanItemPosition(int position, int appScanKind) {
        this.position = position;
        this.appScanKind = appScanKind;
        // The parent position is always copied from the scan kind, so getParentPosition and
        // getAppScanKind return the same value.
        this.parentPosition= appScanKind;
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
}
