/*
 * Builds a dialog with no title bar holding a scrolling list of the folder items passed to the
 * constructor, shown through EmptyFolderAdapter, and a close button. The list reference is kept
 * until onCreate, which runs on the first show, and only then goes to the adapter. The width
 * follows the same three-quarter rule as the other dialogs.
 */
package com.zenvilor.cleanerspeedbooster.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.adapter.EmptyFolderAdapter;

import java.util.ArrayList;

/**
 * Lists the paths of the empty folders found by the junk scan.
 */
public class EmptyFoldersDialog extends Dialog {

    private ArrayList<AppCleanItem> folders;

    public EmptyFoldersDialog(Activity activity, ArrayList<AppCleanItem> folders) {
        super(activity);
        this.folders = folders;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_empty_folders);
        // Same width as the other dialogs, so long paths have room.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // setLayout comes after setContentView so the layout's own size does not replace it; a 720
        // pixel wide screen gives 720 / 4 = 180, times 3 = 540 wide, with the height following the
        // list.
        getWindow().setLayout(3 * (metrics.widthPixels / 4), ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = findViewById(R.id.recycler_empty_folders);
        // A LinearLayoutManager with no orientation given lays the rows out vertically, one path
        // per row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new EmptyFolderAdapter(folders));

        findViewById(R.id.btn_close_empty_folders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
