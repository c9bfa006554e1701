/*
 * Describes an installed app by package name, display name, icon and an int id. Equality and
 * hashing use only the package name, so a list or set can be deduplicated by package.
 */
package com.zenvilor.cleanerspeedbooster.Object;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String appName;
    private Drawable icon;
    private int id;
    private String packageName;

    public AppInfo() {
    }

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Name, icon and id are ignored, so two AppInfo objects with the same package are equal even
     * if their ids differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppInfo) {
            return this.packageName.equals(((AppInfo) obj).getPackageName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode();
    }

    public String getAppName() {
        return this.appName;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getId() {
        return this.id;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
