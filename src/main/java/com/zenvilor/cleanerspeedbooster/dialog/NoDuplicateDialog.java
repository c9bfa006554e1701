/*
 * Builds a message dialog whose buttons depend on pickSdCard. Without it, the picker and
 * don't-remind buttons are hidden and the close button reads OK. With it, the close button reads
 * "not now", the picker button closes the dialog and opens the system folder-tree picker for a
 * result, and the don't-remind button stores a true flag in the shared preferences and closes. The
 * message is passed in unchanged and shown as it is.
 */
package com.zenvilor.cleanerspeedbooster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

/**
 * Message dialog of the duplicate-file screen. In the SD card case it also offers the document
 * tree picker for the card's root, whose result comes back to the activity under
 * REQUEST_SDCARD_ROOT, and a way to stop the reminder; otherwise it only closes.
 */
public class NoDuplicateDialog extends Dialog {

    /**
     * startActivityForResult delivers a result only for a request code of zero or more, so this
     * value must stay non-negative.
     */
    public static final int REQUEST_SDCARD_ROOT = 42;

    private Activity activity;
    private String message;
    private boolean pickSdCard;

    public NoDuplicateDialog(Activity activity, String message, boolean pickSdCard) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.pickSdCard = pickSdCard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_duplicate);

        ((TextView) findViewById(R.id.txt_dialog_message)).setText(message);
        Button btnPick = findViewById(R.id.btn_pick_sdcard);
        Button btnDontRemind = findViewById(R.id.btn_dont_remind);
        Button btnClose = findViewById(R.id.btn_close_dialog);

        // Close is wired before the branch, so it works in both cases.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Returning here leaves the picker and don't-remind buttons without listeners, which is
        // harmless only because they are GONE and cannot be tapped.
        if (!pickSdCard) {
            btnPick.setVisibility(View.GONE);
            btnDontRemind.setVisibility(View.GONE);
            btnClose.setText(R.string.dialog_ok);
            return;
        }
        btnClose.setText(R.string.duplicate_not_now);
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so it is already gone by the time the picker's
                // result comes back to the activity.
                dismiss();
                try {
                    // If no app on the device handles the folder-tree intent, the exception is
                    // caught and printed, and the user is left with the dialog closed and no
                    // picker.
                    activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE),
                            REQUEST_SDCARD_ROOT);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        btnDontRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes the flag in the background so the click returns at once; nothing in
                // this dialog ever sets the flag back to false.
                activity.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean(PrefKeys.KEY_DONT_REMIND_SDCARD, true).apply();
                dismiss();
            }
        });
    }
}
