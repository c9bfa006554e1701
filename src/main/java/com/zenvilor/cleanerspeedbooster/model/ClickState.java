/*
 * Holds one flag, set at construction and only read afterwards, telling whether close was clicked.
 */
package com.zenvilor.cleanerspeedbooster.model;

public class ClickState {
    private  boolean clickedClose = false;

    public ClickState(boolean clickedClose) {
        this.clickedClose = clickedClose;
    }

    public boolean isClickedClose() {
        return clickedClose;
    }
}
