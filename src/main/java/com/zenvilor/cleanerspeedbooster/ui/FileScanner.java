/*
 * Finds files with an apk extension and empty folders under the primary external storage directory
 * and, when external memory is reported available, under each extra SD card root. The constructor
 * runs the scan: startQuery lists each root through fileFilter, which sends folders to scanFolder
 * and files to checkFile, and these append to results and emptyFolders while the returned listings
 * are discarded. Read getResult and getEmptyFolder afterwards; calling startQuery again appends to
 * the same lists without clearing them.
 */
package com.zenvilor.cleanerspeedbooster.ui;

import android.content.Context;
import android.os.Environment;

import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.cpu.StorageInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FileScanner {

    public enum MediaType {
        APK("apk");

        private String extension;

        private MediaType(String extension) {
            this.extension = extension;
        }
    }

    private Context context;

    private File externalRoot;
    private ArrayList<File> extSdCardRoots = new ArrayList<File>();
    private ArrayList<File> results = new ArrayList<File>();
    private ArrayList<File> emptyFolders = new ArrayList<File>();

    /**
     * Used only on the top level of each root: hidden or unreadable entries are skipped there,
     * while deeper levels go through scanFolder's own filter, which has no such check.
     */
    FileFilter fileFilter = new FileFilter() {

        public boolean accept(File file) {
            if (file.isHidden() || !file.canRead()) {
                return false;
            }
            if (file.isDirectory()) {
                return scanFolder(file);
            } else {
                return checkFile(file);
            }
        }

    };

    /**
     * Scans on the calling thread; a NullPointerException while finding roots or scanning is
     * printed and leaves whatever was collected so far.
     */
    public FileScanner(Context context) {
        this.context = context;
        externalRoot = Environment.getExternalStorageDirectory();
        try {
            if (StorageInfo.externalMemoryAvailable() == true) {
                for (String s : FileUtils.getExtSdCardPaths(context)) {
                    extSdCardRoots.add(new File(s));
                }
            }
            startQuery();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the file to results when its extension names a MediaType. Returns true for every file,
     * so the listing that tells an empty folder keeps it.
     */
    private boolean checkFile(File file) {
        // check for media file
        String extension = getFileExtension(file);
        if (extension == null) {
            return true;
        }

        try {
            // Upper-casing lets "APK" and "apk" match alike; any other extension throws
            // IllegalArgumentException and is ignored.
            MediaType type = MediaType.valueOf(extension.toUpperCase());
            if (type != null) {
                results.add(file);
            }
        } catch (java.lang.IllegalArgumentException exc) {
            // ignore
        }

        return true;
    }

    /**
     * Lists the folder once, checking its files on the spot and walking its subfolders after the
     * listing ends. Always returns false, so folders never count in the discarded listing.
     */
    private boolean scanFolder(File folder) {
        final ArrayList<File> subFolders = new ArrayList<File>();
        File[] files = folder.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    return checkFile(pathname);
                } else if (pathname.isDirectory()) {
                    // defer out.
                    subFolders.add(pathname);
                }
                return true;
            }

        });
        // The inner filter accepts every entry, so a zero length means the folder holds nothing,
        // hidden entries included; a null listing skips this check.
        if (files != null && files.length == 0) {
            String[] excludedWords = { "/dev", "/mnt/asec", "/mnt/obb",
                    "/system", "/data", "/android", "/efs", "/firmware",
                    "/android/data", "lost.dir", context.getPackageName(),
                    "camera" };
            // A folder is recorded only when its lower-cased path contains none of these words:
            // the test for "camera", the last word, returns before the add, so an empty
            // /storage/x/Camera/tmp is left out.
            for (String word : excludedWords) {
                if (folder.getAbsolutePath().toLowerCase().contains(word)) {
                    return false;
                }
                if (word.equals("camera")) {
                    emptyFolders.add(folder);
                }
            }
        }
        for (File subfolder : subFolders) {
            scanFolder(subfolder);
        }
        return false;
    }

    public ArrayList<File> getEmptyFolder() {
        return emptyFolders;
    }

    public String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    /**
     * Text after the last dot, or null when there is no dot or the only dot leads the name:
     * "a.tar.apk" gives "apk", ".nomedia" gives null.
     */
    public String getFileExtension(String name) {
        int i = name.lastIndexOf('.');
        if (i > 0) {
            return name.substring(i + 1);
        } else {
            return null;
        }
    }

    public ArrayList<File> getResult() {
        return results;
    }

    public void startQuery() {
        if (StorageInfo.externalMemoryAvailable() == true) {
            for (File f : extSdCardRoots) {
                f.listFiles(fileFilter);
            }
        }
        externalRoot.listFiles(fileFilter);
    }

}
