/*
 * Holds one scanned item that the cleaner may remove: its package, app name, icon, byte size, file
 * type, modification time and a flag for whether it is selected for cleaning. Several constructors
 * each fill a different subset of fields, and the rest keep their defaults, which are 0, null,
 * "Clean" advice and selected. Equality and hashing use the package name alone, so hash-based
 * collections treat items for the same package as one. Group objects such as AppGroup and
 * CleanKindGroup hold these items as their child lists.
 */
package com.zenvilor.cleanerspeedbooster.Object;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppCleanItem implements Serializable {
    private int appScanKind;
    /**
     * Starts as "Clean" and changes only through setAdvice.
     */
    private String advice = "Clean";
    private long cleanSize;
    private String fileType;
    private Drawable icon;
    private String appName;
    private String packageName;
    private long lastModify;
    /**
     * New items start selected for cleaning, and setClean(false) deselects one.
     */
    private boolean clean = true;
    private int position;
    private int parentPosition;

    /**
     * Public fields that callers read and write directly, besides the constructors that set them.
     */
    public int flags;
    public int groupIndex;

    public AppCleanItem() {
    }

    public AppCleanItem(String packageName) {
        this.packageName = packageName;
    }

    public AppCleanItem(String packageName, int groupIndex) {
        this.packageName = packageName;
        this.groupIndex = groupIndex;
    }

    /**
     * Sets four fields; cleanSize, appName and lastModify keep their defaults of 0 and null.
     */
    public AppCleanItem(String packageName, int groupIndex, int flags, int appScanKind) {
        this.packageName = packageName;
        this.groupIndex = groupIndex;
        this.flags = flags;
        this.appScanKind = appScanKind;
    }

    public AppCleanItem(String packageName, int groupIndex, long cleanSize) {
        this.packageName = packageName;
        this.groupIndex = groupIndex;
        this.cleanSize = cleanSize;
    }

    public AppCleanItem(String packageName, long cleanSize) {
        this.packageName = packageName;
        this.cleanSize = cleanSize;
    }

    public AppCleanItem(String packageName, long cleanSize, String appName, int appScanKind) {
        this.packageName = packageName;
        this.cleanSize = cleanSize;
        this.appName = appName;
        this.appScanKind = appScanKind;
    }

    /**
     * Sets the app name and modification time; cleanSize stays 0 and appScanKind stays 0.
     */
    public AppCleanItem(String appName, String packageName, long lastModify) {
        this.appName = appName;
        this.packageName = packageName;
        this.lastModify = lastModify;
    }

    /**
     * Only packageName is compared, so items with the same package but different sizes or kinds
     * are equal, and adding the second one to a HashSet does nothing.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppCleanItem) {
            return this.packageName.equals(((AppCleanItem) obj).getPackageName());
        }
        return false;
    }

    /**
     * Hashes packageName to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return this.packageName.hashCode();
    }

    public String getAdvice() {
        return this.advice;
    }

    public String getAppName() {
        return this.appName;
    }

    public int getAppScanKind() {
        return this.appScanKind;
    }

    public long getCleanSize() {
        return this.cleanSize;
    }

    public String getFileType() {
        return this.fileType;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public long getLastModify() {
        return this.lastModify;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getParentPosition() {
        return this.parentPosition;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isClean() {
        return this.clean;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppScanKind(int appScanKind) {
        this.appScanKind = appScanKind;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public void setCleanSize(long cleanSize) {
        this.cleanSize = cleanSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    /**
     * The hash depends on packageName, so changing it on an item already stored in a HashSet or
     * HashMap key makes that entry hard to find.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
