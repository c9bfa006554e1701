/*
 * Holds a list position and whether that item is checked, both fixed at construction.
 */
package com.zenvilor.cleanerspeedbooster.model;

public class CheckedPosition {
    private int position;
    private boolean checked;
    
    public CheckedPosition(boolean checked,int position) {
        this.checked = checked;
        this.position = position;
    }
    
    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }
}
