/*
 * Whenever the progress bar is not indeterminate, also sets its secondary progress to max minus
 * progress minus 5; for example, max 100 and progress 30 give 65.
 */
package com.zenvilor.cleanerspeedbooster.Notification;

import android.annotation.SuppressLint;
import android.widget.RemoteViews;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class MyRemoteViews extends RemoteViews {
    @Override
    public void setProgressBar(int viewId, int max, int progress, boolean indeterminate) {
        super.setProgressBar(viewId, max, progress, indeterminate);
        if (!indeterminate) {
            setInt(viewId, "setSecondaryProgress", max - progress - 5);
        }
    }

    protected MyRemoteViews() {
        super((Map) null);
    }
}
