/*
 * Pairs a scan kind number with a checked flag; both fields are public, so callers can change them
 * after construction.
 */
package com.zenvilor.cleanerspeedbooster.model;

public class CheckedScanItem {
    public int appScanKind;
    public boolean checked;

    public CheckedScanItem(int appScanKind,
                           boolean checked) {
        this.appScanKind = appScanKind;
        this.checked = checked;
    }

    public int getAppScanKind() {
        return appScanKind;
    }

    public boolean isChecked() {
        return checked;
    }
}
