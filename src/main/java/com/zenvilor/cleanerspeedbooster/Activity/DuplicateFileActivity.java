/*
 * Finds groups of equal files, lets the user mark copies and deletes the marked ones, opening
 * DoneAdsActivity with the bytes freed. The scan runs only once storage permission is granted, and
 * runs again after an SD card root is picked through NoDuplicateDialog and saved to preferences.
 * Scanning and deleting each run on a new thread, and hand their results to mainHandler. The flags
 * scanning, rescanPending, deleting and destroyed are read and written only on the main thread,
 * and they decide whether a result or an event is used. Check events from the adapter change the
 * marks in duplicateGroups and relabel the delete button with the marked total.
 */
package com.zenvilor.cleanerspeedbooster.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Base.BaseToolbarActivity;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.AppGroup;
import com.zenvilor.cleanerspeedbooster.adapter.DuplicateExpandableAdapter;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;
import com.zenvilor.cleanerspeedbooster.dialog.NoDuplicateDialog;
import com.zenvilor.cleanerspeedbooster.dialog.WaitingDialog;
import com.zenvilor.cleanerspeedbooster.model.CheckedPosition;
import com.zenvilor.cleanerspeedbooster.model.ScanItem;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;
import com.zenvilor.cleanerspeedbooster.ui.ScanHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Finds sets of equal files in external storage (and the SD card root once one is picked), lists
 * each set with all but its last copy marked, and deletes the marked copies. Scanning and deleting
 * run on a worker thread; their results come back through the main looper.
 */
public class DuplicateFileActivity extends BaseToolbarActivity {

    /**
     * The request code that onRequestPermissionsResult matches against the storage permission
     * request.
     */
    private static final int REQUEST_STORAGE = 1;

    /**
     * Every worker thread result and progress update goes through this handler. onDestroy removes
     * whatever is still queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as a whole by each scan result. The parent positions in check events index into
     * this list.
     */
    private List<AppGroup> duplicateGroups = new ArrayList<>();
    private DuplicateExpandableAdapter adapter;
    private RecyclerView recyclerView;
    private WaitingDialog waitingDialog;
    /**
     * scanning and rescanPending together let only one scan run: a request made during a scan is
     * deferred until that scan ends.
     */
    private boolean scanning = false;
    private boolean rescanPending = false;
    /**
     * Set while the delete thread runs. Check events and a second delete tap are ignored while it
     * is set.
     */
    private boolean deleting = false;
    /**
     * Set in onDestroy. Results that a worker posts later are checked against it before they touch
     * any views.
     */
    private boolean destroyed = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_duplicate_file;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.duplicate_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));
        ScanHelper.setCleanBtnBehaviorWhenScroll(recyclerView, this);
        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMarkedFiles();
            }
        });
        // Asks for storage permission when it is missing. The answer arrives in
        // onRequestPermissionsResult.
        Utils.checkPermissionStorage(this, REQUEST_STORAGE);
        // Without the permission the scan waits for onRequestPermissionsResult.
        if (hasStoragePermission()) {
            startScan();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops queued progress and result posts. A worker still running can post again
        // afterwards, which is why onScanCompleted and onDeleteCompleted also check destroyed.
        mainHandler.removeCallbacksAndMessages(null);
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        super.onDestroy();
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Once the permission is granted, the first scan starts here. If it is refused there
            // is nothing to scan, so the screen closes.
            Utils.checkTheSDCardPath(this);
            startScan();
        } else {
            Toast.makeText(this, R.string.duplicate_need_storage, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Result of NoDuplicateDialog's document tree picker: keeps the SD card root's path and tree
     * Uri (read by FileUtils.getDocumentFile to delete there), then scans again with the card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled picker, and a result with no tree Uri.
        if (requestCode != NoDuplicateDialog.REQUEST_SDCARD_ROOT || resultCode != RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        Uri treeUri = data.getData();
        String sdCardPath = getSdCardRootPath(treeUri);
        if (sdCardPath == null) {
            Toast.makeText(this, R.string.duplicate_pick_root_again, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // A persistable grant keeps read and write access to the tree after the app restarts.
            // If it throws, the exception is logged and the path and Uri are still saved.
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // KEY_SDCARD_PATH holds the card path that getScanDirectories reads, and PREF_STORAGE
        // holds the tree Uri as a string.
        getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PrefKeys.KEY_SDCARD_PATH, sdCardPath)
                .putString(PrefKeys.PREF_STORAGE, treeUri.toString())
                .apply();
        startScan();
    }

    /**
     * The path of the SD card whose root the tree Uri names, or null when the Uri is a folder
     * below a root or the internal storage: FileUtils.getDocumentFile walks from the tree as the
     * card's root. A tree id looks like "1234-ABCD:"; the card's path ends with that volume id.
     */
    private String getSdCardRootPath(Uri treeUri) {
        // Tree document ids need API 21, so earlier versions always get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        String documentId;
        try {
            documentId = DocumentsContract.getTreeDocumentId(treeUri);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = documentId.indexOf(':');
        // For "1234-ABCD:" the colon is at index 9 of 10 characters, the last one, so the tree is
        // a card root. For "1234-ABCD:DCIM" the colon is not last, so the tree is a folder and
        // null is returned.
        if (colon < 0 || colon != documentId.length() - 1) {
            return null;
        }
        String volume = documentId.substring(0, colon);
        // "primary" is the id of the internal shared storage volume, which is scanned already as
        // the external storage directory.
        if (volume.equals("primary")) {
            return null;
        }
        String[] paths = FileUtils.getExtSdCardPaths(this);
        for (String path : paths) {
            // A card mounted at /storage/1234-ABCD has the folder name "1234-ABCD", which matches
            // the volume id taken from the tree id.
            if (new File(path).getName().equals(volume)) {
                return path;
            }
        }
        // Cards mounted under another name: the first card found.
        if (paths.length > 0 && !paths[0].equals("")) {
            return paths[0];
        }
        return null;
    }

    private File[] getScanDirectories() {
        // External storage is always scanned. The saved card path is added only when it is set and
        // names a different folder.
        File external = Environment.getExternalStorageDirectory();
        String sdCardPath = getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PrefKeys.KEY_SDCARD_PATH, null);
        // The same folder twice would list every file as its own duplicate.
        if (sdCardPath == null || sdCardPath.equals("") || new File(sdCardPath).equals(external)) {
            return new File[]{external};
        }
        return new File[]{external, new File(sdCardPath)};
    }

    /**
     * Only one scan runs at a time. A second request sets rescanPending and is carried out when
     * the running scan finishes.
     */
    private void startScan() {
        if (scanning) {
            rescanPending = true;
            return;
        }
        scanning = true;
        // The delete button stays hidden until a result with at least one group is shown.
        findViewById(R.id.frame_btn_delete).setVisibility(View.GONE);
        waitingDialog = new WaitingDialog(this);
        waitingDialog.show();
        // The directories are read from preferences here on the main thread, so a scan uses the
        // set that was current when it started.
        final Context context = getApplicationContext();
        final File[] directories = getScanDirectories();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AppGroup> groups = findDuplicateGroups(context, directories);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onScanCompleted(groups);
                    }
                });
            }
        }).start();
    }

    /**
     * Files of equal size are split by content hash; each set of two or more equal files becomes
     * one group, prepared for display with all but its last copy marked. Files that cannot be read
     * (empty hash) are left out.
     */
    private static ArrayList<AppGroup> findDuplicateGroups(Context context, File[] directories) {
        ArrayList<File> files = ScanHelper.getDuplicates(directories);
        // Sorting by path makes the result repeatable. The LinkedHashMap keeps first-seen order,
        // so groups and the copies in each group are in path order, and the copy that is kept is
        // the last path.
        Collections.sort(files);
        LinkedHashMap<String, ArrayList<AppCleanItem>> filesByContent = new LinkedHashMap<>();
        for (File file : files) {
            String hash = ScanHelper.getHash(file);
            if (hash.equals("")) {
                continue;
            }
            // The hash covers only a leading sample of large files, so the size is part of the key.
            String key = file.length() + ":" + hash;
            ArrayList<AppCleanItem> sameFiles = filesByContent.get(key);
            if (sameFiles == null) {
                sameFiles = new ArrayList<>();
                filesByContent.put(key, sameFiles);
            }
            sameFiles.add(new AppCleanItem(file.getAbsolutePath(), file.length()));
        }
        ArrayList<AppGroup> groups = new ArrayList<>();
        for (ArrayList<AppCleanItem> sameFiles : filesByContent.values()) {
            // A key with a single file has no duplicate, so it forms no group.
            if (sameFiles.size() > 1) {
                AppGroup appGroup = new AppGroup();
                appGroup.setAppScans(sameFiles);
                // Every copy has this size; getIconAndAppName gives it to each item.
                appGroup.setFilesSize(sameFiles.get(0).getCleanSize());
                groups.add(appGroup);
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            ScanHelper.getIconAndPosition(context, groups.get(i), i, groups.size());
            // Two or more copies with only the last one kept: some, not all, are marked.
            groups.get(i).setCleanState(AppGroup.STATE_PARTIAL);
        }
        return groups;
    }

    private void onScanCompleted(ArrayList<AppGroup> groups) {
        // When the activity is gone the result is dropped. The scanning flag stays set, but
        // nothing else runs on this screen afterwards.
        if (destroyed || isFinishing()) {
            return;
        }
        scanning = false;
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.stopRotateWaiting();
            waitingDialog.dismiss();
        }
        // A scan requested during this one may cover different directories, for example after an
        // SD card was picked, so this result is thrown away and the new scan starts.
        if (rescanPending) {
            rescanPending = false;
            startScan();
            return;
        }
        duplicateGroups = groups;
        // Each result gets a new adapter, so no row state from an earlier scan is carried over.
        adapter = new DuplicateExpandableAdapter(this, duplicateGroups);
        recyclerView.setAdapter(adapter);
        if (duplicateGroups.isEmpty()) {
            // With no groups, only NoDuplicateDialog is shown and the delete button stays hidden.
            // That dialog can start the SD card picker handled in onActivityResult.
            new NoDuplicateDialog(this, getString(R.string.duplicate_none_found), false).show();
        } else {
            findViewById(R.id.frame_btn_delete).setVisibility(View.VISIBLE);
            updateDeleteButton();
        }
    }

    /**
     * Every group stays expanded (its header does not collapse), so the rows before a group are
     * the headers and copies of the groups above it.
     */
    private int getIndexInGroup(int adapterPosition, int parentPosition) {
        // With groups of 3 and 2 copies and parentPosition 1, the header is at 0 + 1 + 3 = 4.
        // Adapter position 6 then gives 6 - 4 - 1 = 1, the second copy of that group.
        int headerPosition = 0;
        for (int i = 0; i < parentPosition; i++) {
            headerPosition += 1 + duplicateGroups.get(i).getAppScans().size();
        }
        return adapterPosition - headerPosition - 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDuplicateItemCheckEvent(ScanItem scanItem) {
        int parentPosition = scanItem.getParentPosition();
        // Ignores events that arrive before any result, during a delete, or with a parent position
        // outside the current result.
        if (adapter == null || deleting || parentPosition < 0
                || parentPosition >= duplicateGroups.size()) {
            return;
        }
        AppGroup appGroup = duplicateGroups.get(parentPosition);
        int index = getIndexInGroup(scanItem.getPosition(), parentPosition);
        // The adapter position may point at the header itself or outside the group, which gives an
        // index out of range; such events are ignored.
        if (index < 0 || index >= appGroup.getAppScans().size()) {
            return;
        }
        if (scanItem.isCheck()) {
            ScanHelper.checkItemDuplicate(appGroup.getAppScans(), index, appGroup);
        } else {
            ScanHelper.unCheckItemDuplicate(appGroup.getAppScans(), index, appGroup);
        }
        // Rebinds the header and, as the group is expanded, its copies.
        adapter.notifyParentItemChanged(parentPosition);
        updateDeleteButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDuplicateGroupCheckEvent(CheckedPosition checkedPosition) {
        int parentPosition = checkedPosition.getPosition();
        if (adapter == null || deleting || parentPosition < 0
                || parentPosition >= duplicateGroups.size()) {
            return;
        }
        AppGroup appGroup = duplicateGroups.get(parentPosition);
        if (checkedPosition.isChecked()) {
            ScanHelper.checkListDuplicate(appGroup.getAppScans(), appGroup);
        } else {
            ScanHelper.unCheckListDuplicate(appGroup.getAppScans(), appGroup);
        }
        adapter.notifyParentItemChanged(parentPosition);
        updateDeleteButton();
    }

    /**
     * Collects every item whose isClean is set, across all groups in list order. Both the button
     * label and the delete use this list.
     */
    private ArrayList<AppCleanItem> getMarkedItems() {
        ArrayList<AppCleanItem> marked = new ArrayList<>();
        for (AppGroup appGroup : duplicateGroups) {
            for (AppCleanItem item : appGroup.getAppScans()) {
                if (item.isClean()) {
                    marked.add(item);
                }
            }
        }
        return marked;
    }

    private void updateDeleteButton() {
        // The label shows the sum of the marked sizes. With nothing marked it shows a size of 0.
        long size = 0;
        for (AppCleanItem item : getMarkedItems()) {
            size += item.getCleanSize();
        }
        ((Button) findViewById(R.id.btnDelete)).setText(
                getString(R.string.duplicate_btn_delete, FileUtils.convertFileSize(size)));
    }

    private void deleteMarkedFiles() {
        // Ignores a tap before any result is shown or while a delete is already running.
        if (adapter == null || deleting) {
            return;
        }
        final ArrayList<AppCleanItem> marked = getMarkedItems();
        if (marked.isEmpty()) {
            Toast.makeText(this, R.string.duplicate_none_marked, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the thread starts, so check events that come in during the delete are
        // refused.
        deleting = true;
        findViewById(R.id.frame_btn_delete).setVisibility(View.GONE);
        findViewById(R.id.frame_progress_deleting).setVisibility(View.VISIBLE);
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long freed = 0;
                for (int i = 0; i < marked.size(); i++) {
                    File file = new File(marked.get(i).getPackageName());
                    // The length is read before deleting, because a deleted file reports 0. Only
                    // deletions that succeed add to freed.
                    long length = file.length();
                    if (FileUtils.deleteFile(file, context)) {
                        freed += length;
                    }
                    // Integer percent of files handled. For 3 files this gives 33, 66 and 100, and
                    // the last file always gives 100.
                    final int percent = (i + 1) * 100 / marked.size();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDeleteProgress(percent);
                        }
                    });
                }
                // A final copy of the running total, so the posted Runnable can read it.
                final long freedSize = freed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeleteCompleted(freedSize);
                    }
                });
            }
        }).start();
    }

    private void showDeleteProgress(int percent) {
        ScanHelper.setProgressCleaning(percent, (ProgressBar) findViewById(R.id.progressBar_deleting),
                (TextView) findViewById(R.id.percent_deleting));
    }

    private void onDeleteCompleted(final long freedSize) {
        if (destroyed || isFinishing()) {
            return;
        }
        // Leaves the progress bar's one-second animation time to reach 100%.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
                intent.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, freedSize);
                startActivity(intent);
                // Finishing removes this screen, so Back from the done screen does not return to a
                // list of deleted files.
                finish();
            }
        }, 1000);
    }
}
