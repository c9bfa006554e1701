/*
 * Wraps a single package name string, fixed at construction and exposed through one getter.
 */
package com.zenvilor.cleanerspeedbooster.model;

public class PackageHolder{
    private String packageName;

    public PackageHolder(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
