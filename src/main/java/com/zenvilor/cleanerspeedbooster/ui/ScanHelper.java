/*
 * Static helpers for a duplicate-file screen. getDuplicates walks one or two directories through
 * Find and returns every file whose byte length is shared with another, and getHash gives an MD5
 * hex string over all or a leading slice of a file. getIconAndPosition and getIconAndAppName fill
 * display fields of an AppGroup and its AppCleanItem list, with getIconByExtension choosing icon
 * and type label. The check and uncheck methods keep the group's selected-count text and clean
 * state in step with the items' clean flags; the rest animate the delete button and progress bar.
 */
package com.zenvilor.cleanerspeedbooster.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.AppGroup;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class ScanHelper {

    /**
     * Walks path recursively and groups every regular file by its length in bytes; no hashing
     * happens here. Files are added to the caller's map, so repeated calls accumulate.
     */
    public static void Find (String path, HashMap<Long, ArrayList<String>> filesBySize) {

        File dir = new File(path);
        // list() gives null when path is not a directory or an I/O error occurs, which ends this
        // branch of the walk.
        String [] entries = dir.list();
        if (entries == null)
            return;

        if (!dir.canRead())
            return;

        int n = entries.length;

        for (int i = 0; i < n; i++) {
            File f = new File(path+"/"+entries[i]);
            if(f.isFile()){
                // Length is the grouping key: two 4096-byte files land in the same list, while one
                // of 4095 bytes gets its own.
                long key = f.length();
                ArrayList<String> list = filesBySize.get(key);
                if (list == null) {
                    list = new ArrayList<String>();
                    filesBySize.put(key, list);
                }
                list.add(f.getAbsolutePath());
            }
            else {
                if(f.isDirectory()) {
                    Find(f.getAbsolutePath(), filesBySize);
                }
            }
        }
    }

    /**
     * Marks one item for cleaning and refreshes the group: the count text is clean flags over list
     * size, e.g. flags [true, false, true] give "2 / 3". Expects position to lie inside
     * currentItems.
     */
    public static void checkItemDuplicate(ArrayList<AppCleanItem> currentItems,
                                          int position, AppGroup appGroup) {
        currentItems.get(position).setClean(true);
        appGroup.setAppScans(currentItems);
        int count = 0;
        for(AppCleanItem item: appGroup.getAppScans()) {
            if(item.isClean()) {
                count++;
            }
        }
        appGroup.setNumFileDelete(count +" / "+appGroup.getAppScans().size());
        // The first unmarked item makes the state partial; only reaching the last index with every
        // item marked gives all-clean. Because an item was just marked, the none-clean state
        // cannot come out here.
        for(int i = 0; i < currentItems.size(); i++) {
            if (!currentItems.get(i).isClean()) {
                appGroup.setCleanState(AppGroup.STATE_PARTIAL);
                break;
            } else if(i == currentItems.size() -1) {
                appGroup.setCleanState(AppGroup.STATE_ALL_CLEAN);
            }
        }
    }

    /**
     * Marks every item and sets the group to all-clean in one step, without counting flags.
     */
    public static void checkListDuplicate(ArrayList<AppCleanItem> currentItems,
                                          AppGroup appGroup){

        for(AppCleanItem item: currentItems) {
            item.setClean(true);
        }
        // The size is read from the group's list before currentItems replaces it, so both halves
        // of the text show that list's size, e.g. "5 / 5".
        appGroup.setNumFileDelete(appGroup.getAppScans().size()
                +" / "+appGroup.getAppScans().size());
        appGroup.setAppScans(currentItems);
        appGroup.setCleanState(AppGroup.STATE_ALL_CLEAN);
    }

    /**
     * Decodes a downsampled bitmap no smaller than width x height where possible. Returns null on
     * a missing or unreadable file or out of memory.
     */
    public static Bitmap decodeImageFile(File file, int width, int height){
        try {
            // Decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight without allocating pixels; a fresh
            // stream is opened for the second pass because this one is consumed.
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream (boundsStream, null, boundsOptions);
            boundsStream.close();

            // find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles the sample size while halving again would still meet both targets. Example:
            // 4000x3000 toward 96x96 goes 2, 4, 8, 16 and stops as 3000/16/2 = 93 is below 96, so
            // the image decodes near 250x187. If bounds could not be read, outWidth is -1 and the
            // loop is skipped.
            while(boundsOptions.outWidth/scale/2 >= width && boundsOptions.outHeight/scale/2 >= height)
                scale *= 2;

            // decode with inSampleSize
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            FileInputStream imageStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
            imageStream.close();
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ArrayList<File> getDuplicates(File[] directories) {
        ArrayList<File> filesList = new ArrayList<File>();

        // Initialize lists
        HashMap<Long, ArrayList<String>> filesBySize = new HashMap<Long, ArrayList<String>>();

        // Loop on all files
        Find(directories[0].getAbsolutePath(), filesBySize);
        // The first directory must be present in the array; a missing second one is caught, so a
        // one-element array scans a single tree, and entries past the second are ignored.
        try {
            Find(directories[1].getAbsolutePath(), filesBySize);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Get all files that have same size
        for (ArrayList<String> files: filesBySize.values()) {
            // Only sizes shared by two or more paths survive, and their lists are flattened, so
            // the result holds same-size candidates without group boundaries; contents are not
            // compared here.
            if (files.size() > 1) {
                for(String file : files) {
                    filesList.add(new File(file));
                }
            }
        }
        return filesList;
    }

    /**
     * MD5 over a leading slice of the file, hex-encoded; returns the initial empty hash when
     * reading fails or a runtime exception occurs.
     */
    public static String getHash(File file) {

        String hash = "";

        try {

            MessageDigest md;

            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("Cannot initialize MD5 hash function", e);
            }

            // Create an checksum for this file
            FileInputStream in = new FileInputStream(file);

            BigInteger bi;

            // The slice shrinks relative to size: above 1 MiB a hundredth is read, above 10 KiB a
            // tenth, else the whole file. Example: 5,242,880 bytes hash their first 52,428 bytes;
            // 20,480 bytes hash the first 2,048.
            if (file.length() > 1024*1024) {
                byte[] buffer = new byte[(int) file.length()/100];
                in.read(buffer);
                in.close();
                bi = new BigInteger(1, md.digest(buffer));

            } else if (file.length() > 10*1024) {
                byte[] buffer = new byte[(int) file.length()/10];
                in.read(buffer);
                in.close();
                bi = new BigInteger(1, md.digest(buffer));

            } else {
                byte[] buffer = new byte[(int) file.length()];
                in.read(buffer);
                in.close();
                bi = new BigInteger(1, md.digest(buffer));
            }

            // Signum 1 keeps the value non-negative; toString(16) drops leading zeros, so the text
            // can be shorter than 32 digits.
            hash = bi.toString(16);

        } catch (IOException e) {
            e.printStackTrace();

        } catch (RuntimeException e) {
            e.printStackTrace();

        }

        return hash;
    }

    /**
     * Fills each item of the group in place and returns the same list: index, parent position,
     * icon, type, the group's clean size and, for APK files, the app name.
     */
    public static ArrayList<AppCleanItem> getIconAndAppName(Context context, AppGroup appGroup) {
        ArrayList<AppCleanItem> items = appGroup.getAppScans();
        for(int i = 0; i < items.size(); i++) {
            AppCleanItem item = items.get(i);
            item.setPosition(i);
            item.setParentPosition(appGroup.getPosition());
            // Must run before the APK test below, since getIconByExtension sets the file type that
            // test compares; the item's package name is passed as the file path.
            Drawable icon = ScanHelper.getIconByExtension(context, item.getPackageName(), item);
            item.setIcon(icon);
            // Every item takes the group's size rather than one of its own.
            item.setCleanSize(appGroup.getFilesSize());
            String type = context.getString(R.string.file_type_apk);
            if(item.getFileType().equals(type))
                item.setAppName(FileUtils.getApkAppName(context, item.getPackageName()));
            // The last item is left unselected whatever flag it had, so after this call at least
            // that item is unmarked.
            if(i == items.size() -1) {
                item.setClean(false);
            }
        }
        return items;
    }

    /**
     * Prepares one group for display: a 1-based label such as "1 / 12" for position 0 of 12, the
     * first item's icon, filled items and the selected count. The item list must be non-empty.
     */
    public static AppGroup getIconAndPosition(Context context,
                                            AppGroup appGroup, int position, int size) {
        appGroup.setPositionGroup(position+1+" / "+size);
        appGroup.setPosition(position);
        AppCleanItem item = appGroup.getAppScans().get(0);
        Drawable icon = getIconByExtension(context, item.getPackageName(), item);
        appGroup.setIcon(icon);
        appGroup.setAppScans(getIconAndAppName(context, appGroup));
        // Counted after getIconAndAppName has cleared the last item's flag, so the text never
        // includes that item.
        int count = 0;
        for(AppCleanItem cleanItem : appGroup.getAppScans()) {
            if(cleanItem.isClean()) {
                count++;
            }
        }
        appGroup.setNumFileDelete(count +" / "+appGroup.getAppScans().size());
        return appGroup;
    }

    /**
     * Picks an icon by case-insensitive extension and, as a side effect, writes the matching type
     * label into item on every branch.
     */
    public static Drawable getIconByExtension(Context mContext,
                                              String filePath, AppCleanItem item) {
        String fileExtension = Utils.getFileExtension(filePath);
        if(fileExtension == null) {
            item.setFileType(mContext.getString(R.string.file_type_unknown));
            return mContext.getResources().getDrawable(R.drawable.ic_folder);
        } else if(fileExtension.equalsIgnoreCase("apk")) {
            item.setFileType(mContext.getString(R.string.file_type_apk));
            return FileUtils.getApkAppIcon(mContext, filePath);
        } else if(fileExtension.equalsIgnoreCase("jpg")
                || fileExtension.equalsIgnoreCase("png")
                || fileExtension.equalsIgnoreCase("gif")
                || fileExtension.equalsIgnoreCase("jpeg")
                || fileExtension.equalsIgnoreCase("tiff")){

            item.setFileType(mContext.getString(R.string.file_type_img));
            Bitmap thumb = null;
            // decodeImageFile catches I/O and memory errors itself and returns null, so this
            // fallback covers only other exceptions.
            try {
                thumb = ScanHelper.decodeImageFile(new File(filePath),
                        (int) Utils.convertDpToPixel(48,  mContext),
                        (int) Utils.convertDpToPixel(48, mContext));
                return new BitmapDrawable(mContext.getResources(), thumb);
            } catch (Exception e) {
                return mContext.getResources().getDrawable(R.drawable.ic_image);
            }
        } else if(fileExtension.equalsIgnoreCase("zip")) {
            item.setFileType(mContext.getString(R.string.file_type_zip));
            return mContext.getResources().getDrawable(R.drawable.ic_zip);
        } else if(fileExtension.equalsIgnoreCase("rar")) {
            item.setFileType(mContext.getString(R.string.file_type_rar));
            return mContext.getResources().getDrawable(R.drawable.ic_rar);
        } else if(fileExtension.equalsIgnoreCase("pdf")) {
            item.setFileType(mContext.getString(R.string.file_type_pdf));
            return mContext.getResources().getDrawable(R.drawable.ic_pdf);
        } else if(fileExtension.equalsIgnoreCase("txt")) {
            item.setFileType(mContext.getString(R.string.file_type_txt));
            return mContext.getResources().getDrawable(R.drawable.ic_txt);
        } else if(fileExtension.equalsIgnoreCase("html")) {
            item.setFileType(mContext.getString(R.string.file_type_html));
            return mContext.getResources().getDrawable(R.drawable.ic_html);
        } else if(fileExtension.equalsIgnoreCase("xml")) {
            item.setFileType(mContext.getString(R.string.file_type_xml));
            return mContext.getResources().getDrawable(R.drawable.ic_xml);
        } else if(fileExtension.equalsIgnoreCase("mp3")
                || fileExtension.equalsIgnoreCase("wav")
                || fileExtension.equalsIgnoreCase("m4a")
                || fileExtension.equalsIgnoreCase("ogg")) {
            item.setFileType(mContext.getString(R.string.file_type_mp3));
            return mContext.getResources().getDrawable(R.drawable.ic_mp3);
        } else if(fileExtension.equalsIgnoreCase("doc")
                || fileExtension.equalsIgnoreCase("docx")) {
            item.setFileType(mContext.getString(R.string.file_type_doc));
            return mContext.getResources().getDrawable(R.drawable.ic_doc);
        } else if(fileExtension.equalsIgnoreCase("ppt")
                || fileExtension.equalsIgnoreCase("pptx")) {
            item.setFileType(mContext.getString(R.string.file_type_ppt));
            return mContext.getResources().getDrawable(R.drawable.ic_ppt);
        } else if(fileExtension.equalsIgnoreCase("xls")
                || fileExtension.equalsIgnoreCase("xlsx")) {
            item.setFileType(mContext.getString(R.string.file_type_xls));
            return mContext.getResources().getDrawable(R.drawable.ic_xls);
        } else if(fileExtension.equalsIgnoreCase("mp4")
                || fileExtension.equalsIgnoreCase("3gp")
                || fileExtension.equalsIgnoreCase("flv")
                || fileExtension.equalsIgnoreCase("m4v")) {
            item.setFileType(mContext.getString(R.string.file_type_mp4));
            try {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath,
                        MediaStore.Video.Thumbnails.MINI_KIND);
                return new BitmapDrawable(mContext.getResources(), thumb);
            } catch (Exception e) {
                return mContext.getResources().getDrawable(R.drawable.ic_video);
            }
        } else if(new File(filePath).isDirectory()) {
            item.setFileType(mContext.getString(R.string.file_type_folder));
            return mContext.getResources().getDrawable(R.drawable.ic_folder);
        } else {
            item.setFileType(mContext.getString(R.string.file_type_unknown));
            return mContext.getResources().getDrawable(R.drawable.ic_folder);
        }
    }

    /**
     * Hides the delete button's frame on downward scrolls and shows it on upward ones; the
     * button's clickable flag doubles as the shown state, so each animation plays only on a
     * change. setOnScrollListener replaces any listener set earlier.
     */
    public static void setCleanBtnBehaviorWhenScroll(RecyclerView scanView, Activity activity) {
        final Button deleteButton = activity.findViewById(R.id.btnDelete);
        final Animation showBtnAnim = AnimationUtils.loadAnimation
                (activity.getApplication(), R.anim.btn_clean_show);
        final Animation hideBtnAnim = AnimationUtils.loadAnimation
                (activity.getApplication(), R.anim.btn_clean_hide);
        final RelativeLayout layoutBtnDelete = activity.findViewById(R.id.frame_btn_delete);
        scanView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Downward moves of 10 px or less leave the button as it is, while any upward move
                // shows it.
                if (dy > 10) {
                    if(deleteButton.isClickable()) {
                        layoutBtnDelete.startAnimation(hideBtnAnim);
                    }
                    deleteButton.setClickable(false);
                }
                if (dy < 0) {
                    if(!deleteButton.isClickable()) {
                        layoutBtnDelete.startAnimation(showBtnAnim);
                    }
                    deleteButton.setClickable(true);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Moves the bar to value, a percentage, animating the progress property over one second with
     * deceleration on API 11 and up and jumping there on older versions.
     */
    public static void setProgressCleaning(int value,
                                           final ProgressBar progressBar, TextView txtPercent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", value);
            animation.setDuration(1000);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
        else
            progressBar.setProgress(value);
        // The label is set at once, so it shows the final figure, e.g. "75%", while the bar is
        // still moving.
        txtPercent.setText(value+"%");
    }

    /**
     * Unmarks one item and refreshes the group like checkItemDuplicate, e.g. flags [false, true,
     * false] give "1 / 3"; any item still marked keeps the state partial, and none left gives
     * none-clean.
     */
    public static void unCheckItemDuplicate(ArrayList<AppCleanItem> currentItems,
                                            int position, AppGroup appGroup) {
        currentItems.get(position).setClean(false);
        appGroup.setAppScans(currentItems);
        int count = 0;
        for(AppCleanItem item: appGroup.getAppScans()) {
            if(item.isClean()) {
                count++;
            }
        }
        appGroup.setNumFileDelete(count +" / "+appGroup.getAppScans().size());
        for(int i = 0; i < currentItems.size(); i++) {
            if (currentItems.get(i).isClean()) {
                appGroup.setCleanState(AppGroup.STATE_PARTIAL);
                break;
            } else if(i == currentItems.size() -1) {
                appGroup.setCleanState(AppGroup.STATE_NONE_CLEAN);
            }
        }
    }

    /**
     * Unmarks every item; the total in "0 / n" is read before currentItems replaces the group's
     * list.
     */
    public static void unCheckListDuplicate(ArrayList<AppCleanItem> currentItems,
                                            AppGroup appGroup) {
        for(AppCleanItem item: currentItems) {
            item.setClean(false);
        }
        appGroup.setNumFileDelete("0"+" / "+appGroup.getAppScans().size());
        appGroup.setAppScans(currentItems);
        appGroup.setCleanState(AppGroup.STATE_NONE_CLEAN);
    }
}
