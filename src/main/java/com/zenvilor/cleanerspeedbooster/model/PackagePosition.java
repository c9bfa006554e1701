/*
 * Pairs a package name with a list position; both values are fixed at construction and only read
 * afterwards.
 */
package com.zenvilor.cleanerspeedbooster.model;

public class PackagePosition {
    private String packageName;
    private int position;


    public PackagePosition( String packageName,int position) {
        this.packageName = packageName;
        this.position = position;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPosition() {
        return position;
    }

}
