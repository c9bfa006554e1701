/*
 * Static helpers that keep scan-result selection state and its on-screen figures in step. The
 * check and uncheck methods flip AppCleanItem clean flags, write the list back into its
 * CleanKindGroup, update the group's all-selected flag and recompute its selected size; the text
 * methods turn group totals into display strings. Sizes come in two kinds: selected, counting only
 * items marked clean, and suggested, counting every item. Other helpers hide or show the clean
 * button on scroll, animate cleaning progress and attach icons to scan items.
 */
package com.zenvilor.cleanerspeedbooster.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.CleanKindGroup;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.dialog.EmptyFoldersDialog;
import com.zenvilor.cleanerspeedbooster.preferences.PrefKeys;

import java.util.ArrayList;
import java.util.List;

public class ScanUiHelper {

    /**
     * Sums the selected size of the memory, cache and apk groups and shows it twice, bare in the
     * scanning header and after the clean button's label; e.g. selected sizes of 300, 200 and 0
     * bytes give one total of 500 passed to FileUtils.convertFileSize for both views.
     */
    public static void changeTextSizeChoosingTotal(AppCompatActivity activity, CleanKindGroup memCleanKindGroup, CleanKindGroup cacheCleanKindGroup, CleanKindGroup apkCleanKindGroup) {
        TextView txtSizeChose = activity.findViewById(R.id.sizeChooseScanning);
        txtSizeChose.setText(FileUtils.convertFileSize(computeListSizeClean(memCleanKindGroup.getAppScans())
                + computeListSizeClean(cacheCleanKindGroup.getAppScans()) + computeListSizeClean(apkCleanKindGroup.getAppScans())));

        TextView txtTotalSize = activity.findViewById(R.id.txtClean);
        txtTotalSize.setText(activity.getResources().getString(R.string.btn_clean)
                + FileUtils.convertFileSize(computeListSizeClean(memCleanKindGroup.getAppScans())
                + computeListSizeClean(cacheCleanKindGroup.getAppScans()) + computeListSizeClean(apkCleanKindGroup.getAppScans()))
        );
    }

    /**
     * Fills the suggested-clean views first, then shows the same suggested total after a "/ "
     * prefix in the boost view.
     */
    public static void changeTextSizeSuggestedBoost(Activity activity, List<CleanKindGroup> scans) {
        changeTextSizeSuggestedClean(activity, scans);
        TextView txtSizeBoost = activity.findViewById(R.id.txt_size_suggested_boost);
        txtSizeBoost.setText("/ " + FileUtils.convertFileSize(computeSizeCleanSuggested(scans)));

    }

    /**
     * Splits the suggested total over two views, the number from FileUtils.roundFileSize and the
     * unit from FileUtils.computeFileSizeUnit, each computed from the same sum.
     */
    public static void changeTextSizeSuggestedClean(Activity activity, List<CleanKindGroup> scans) {
        TextView txtTotalSize = activity.findViewById(R.id.sizeSuggestedScanning);
        txtTotalSize.setText(FileUtils.roundFileSize(computeSizeCleanSuggested(scans)));

        TextView txtUnit = activity.findViewById(R.id.unitSuggestedScanning);
        txtUnit.setText(FileUtils.computeFileSizeUnit(computeSizeCleanSuggested(scans)));

    }


    /**
     * Position must index the list, so the loop below always sees at least one item.
     */
    public static void checkItem(ArrayList<AppCleanItem> scans, int position, CleanKindGroup cleanKindGroup) {

        scans.get(position).setClean(true);

        cleanKindGroup.setAppScans(scans);
        // set isCleanAll or not in cleanKindGroup
        for (int j = 0; j < scans.size(); j++) {
            // The first unchecked item clears the group's all flag and stops the loop; the flag is
            // set only when the last index is reached with every item checked, e.g. [checked,
            // unchecked, checked] stops at index 1 with false.
            if (!scans.get(j).isClean()) {
                cleanKindGroup.setCleanAll(false);
                break;
            } else if (j == scans.size() - 1) {
                cleanKindGroup.setCleanAll(true);
            }
        }
        cleanKindGroup.setCleanKindSize(computeListSizeClean(scans));
    }

    public static void checkList(ArrayList<AppCleanItem> scans, CleanKindGroup cleanKindGroup) {
        for (AppCleanItem appCleanItem : scans) {
            appCleanItem.setClean(true);
        }
        cleanKindGroup.setAppScans(scans);
        cleanKindGroup.setCleanAll(true);
        cleanKindGroup.setCleanKindSize(computeListSizeClean(scans));
    }

    /**
     * Counts only items whose clean flag is set, e.g. items of 100 and 50 bytes with only the
     * first marked give 100; an empty list gives 0.
     */
    public static long computeListSizeClean(ArrayList<AppCleanItem> scans) {
        long size = 0;
        for (AppCleanItem appCleanItem : scans) {
            if (appCleanItem.isClean()) {
                size += appCleanItem.getCleanSize();
            }
        }
        return size;
    }

    /**
     * Unlike computeListSizeClean, adds every item's size whether marked or not.
     */
    public static long computeSizeCleanSuggested(CleanKindGroup memCleanKindGroup, CleanKindGroup cacheCleanKindGroup, CleanKindGroup apkCleanKindGroup) {
        long size = 0;
        for (AppCleanItem appCleanItem : memCleanKindGroup.getAppScans()) {
            size += appCleanItem.getCleanSize();
        }
        for (AppCleanItem appCleanItem : cacheCleanKindGroup.getAppScans()) {
            size += appCleanItem.getCleanSize();
        }
        for (AppCleanItem appCleanItem : apkCleanKindGroup.getAppScans()) {
            size += appCleanItem.getCleanSize();
        }
        return size;
    }

    /**
     * Same sum over any number of groups; an empty list of groups gives 0.
     */
    public static long computeSizeCleanSuggested(List<CleanKindGroup> cleanKinds) {
        long size = 0;
        for (final CleanKindGroup cleanKindGroup : cleanKinds) {
            for (AppCleanItem appCleanItem : cleanKindGroup.getAppScans()) {
                size += appCleanItem.getCleanSize();
            }
        }
        return size;
    }

    // if user scroll list item down, Button clean will hide, on the contrary Button clean will show
    public static void setCleanBtnBehaviorWhenScroll(RecyclerView rv, final Activity activity) {
        final Button btnClean = activity.findViewById(R.id.btnClean);
        final Animation startAnimation = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.btn_clean_show);
        final Animation hideAnimation = AnimationUtils.loadAnimation(activity.getApplication(), R.anim.btn_clean_hide);
        final RelativeLayout frameButton = activity.findViewById(R.id.frame_btn_clean);

        // setOnScrollListener holds a single listener, replacing any set earlier on this list.
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Clickability doubles as the shown or hidden state, so each animation runs only
                // on a change: a downward scroll of more than 10 pixels hides, any upward scroll
                // shows, and a downward step of 1 to 10 pixels leaves things as they are.
                if (dy > 10) {
                    if (btnClean.isClickable()) {
                        frameButton.startAnimation(hideAnimation);
                    }
                    btnClean.setClickable(false);
                }
                if (dy < 0) {
                    if (!btnClean.isClickable()) {
                        frameButton.startAnimation(startAnimation);
                    }
                    btnClean.setClickable(true);
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    // set progress, animated where ObjectAnimator is available
    public static void setProgressCleaning(int progress, ProgressBar progCleaning, TextView txtProgressCleaning) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Animates from the bar's current progress to the target over one second, slowing near
            // the end; the percentage text below jumps straight to the final value, e.g. 40 shows
            // "40%" at once.
            ObjectAnimator animation = ObjectAnimator.ofInt(progCleaning, "progress", progress);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            progCleaning.setProgress(progress);
        }
        txtProgressCleaning.setText(progress + "%");
    }

    public static void showEmptyFoldersDialog(Activity activity, ArrayList<AppCleanItem> scans) {
        new EmptyFoldersDialog(activity, scans).show();
    }

    public static void unCheckItem(ArrayList<AppCleanItem> scans, int position, CleanKindGroup cleanKindGroup, Context context) {
        scans.get(position).setClean(false);
        cleanKindGroup.setAppScans(scans);
        // The flag and the cache toast change only when the group was fully selected, so
        // unchecking a second item in a cache group (kind 0) shows no further toast.
        if (cleanKindGroup.isCleanAll()) {
            cleanKindGroup.setCleanAll(false);
            if (cleanKindGroup.getCleanKind() == 0) {
                Toast.makeText(context, context.getString(R.string.toast_should_clean_all_cache), Toast.LENGTH_LONG).show();
            }
        }
        cleanKindGroup.setCleanKindSize(computeListSizeClean(scans));
    }

    public static void unCheckList(ArrayList<AppCleanItem> scans, CleanKindGroup cleanKindGroup) {

        for (AppCleanItem appCleanItem : scans) {
            appCleanItem.setClean(false);
        }
        cleanKindGroup.setAppScans(scans);
        cleanKindGroup.setCleanAll(false);

        cleanKindGroup.setCleanKindSize(computeListSizeClean(scans));
    }

    public static void uncheckItemBoost(ArrayList<AppCleanItem> scans, int position, CleanKindGroup cleanKindGroup, Context context) {
        scans.get(position).setClean(false);

        // save user data selection
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit;
        // Counts unchecks per package, keyed by package name: the first writes 1, later ones add 1
        // while the stored value is below 4, so 3 becomes 4 and then stays 4.
        if (!prefs.contains(scans.get(position).getPackageName())) {
            edit = prefs.edit().putInt(scans.get(position).getPackageName(), 1);
            edit.commit();
        } else {
            if (prefs.getInt(scans.get(position).getPackageName(), 0) < 4) {
                int numUnselect = prefs.getInt(scans.get(position).getPackageName(), 0) + 1;
                edit = prefs.edit().putInt(scans.get(position).getPackageName(), numUnselect);
                edit.commit();
            }
        }

        cleanKindGroup.setAppScans(scans);
        if (cleanKindGroup.isCleanAll()) {
            cleanKindGroup.setCleanAll(false);
        }
        cleanKindGroup.setCleanKindSize(computeListSizeClean(scans));
    }

    /**
     * For kind 3 the icon comes from FileUtils.getApkAppIcon given the package name field; for
     * other kinds, items with a null or empty package name are skipped and keep their current
     * icon. Returns the list fetched before the loop.
     */
    public static ArrayList<AppCleanItem> setIconToApps(Context context, CleanKindGroup cleanKindGroup) {
        ArrayList<AppCleanItem> scans = cleanKindGroup.getAppScans();
        for (AppCleanItem appCleanItem : cleanKindGroup.getAppScans()) {
            Drawable icon = null;
            if (cleanKindGroup.getCleanKind() == 3) {
                icon = FileUtils.getApkAppIcon(context, appCleanItem.getPackageName());
            } else {
                if (appCleanItem.getPackageName() == null || appCleanItem.getPackageName().equals("")) {
                    continue;
                }
                icon = FileUtils.getIconFromPackage(appCleanItem.getPackageName(), context);
            }
            appCleanItem.setIcon(icon);
        }
        return scans;
    }

    /**
     * Does not copy the folders; returns a new one-element list holding a summary row whose name
     * counts them, singular for 0 or 1 ("1 Empty Folder") and plural otherwise ("5 Empty
     * Folders"), with size 0 and scan kind 2.
     */
    public static ArrayList<AppCleanItem> setIconToEmptyFolder(Context context, ArrayList<AppCleanItem> scans) {
        ArrayList<AppCleanItem> emptyFolders = new ArrayList<>();
        int folderScanSize = scans.size();
        AppCleanItem item = new AppCleanItem();
        item.setAppName(folderScanSize == 1 || folderScanSize == 0 ? folderScanSize + " Empty Folder"
                : folderScanSize + " Empty Folders");
        item.setIcon(context.getResources().getDrawable(R.drawable.ic_empty));
        item.setAdvice("Clean");
        item.setAppScanKind(2);
        item.setCleanSize(0);
        emptyFolders.add(item);
        return emptyFolders;
    }
}
