/*
 * Keeps a SQLite table of package names, one row per package, and answers whether a package is in
 * it, adds and removes one, and lists them all. Each method reaches the database through the
 * helper's getReadableDatabase or getWritableDatabase, which opens the file on first use and runs
 * onCreate only when it does not yet exist. The memory scan service builds one helper, calls isIn
 * for each running package, then closes it.
 */
package com.zenvilor.cleanerspeedbooster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvilor.cleanerspeedbooster.Object.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages the user keeps out of every boost, one row per package.
 */
public class WhiteListDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "white_list.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_WHITE_LIST = "white_list";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PACKAGE_NAME = "package_name";

    public WhiteListDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE on the package column is what lets insertApp skip a repeat, and AUTOINCREMENT ids
        // never reuse a removed value, so ordering by id gives the order of adding.
        db.execSQL("CREATE TABLE " + TABLE_WHITE_LIST + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PACKAGE_NAME + " TEXT NOT NULL UNIQUE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isIn(String packageName) {
        // Only the id is fetched, because just the existence of a row matters; the package goes in
        // as a bound argument, so its dots are never read as SQL.
        Cursor cursor = getReadableDatabase().query(TABLE_WHITE_LIST, new String[]{COLUMN_ID},
                COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName}, null, null, null);
        try {
            // moveToFirst is true only when a row matched; the finally block closes the cursor on
            // both outcomes.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** A package already in the list is left as it is. */
    public void insertApp(AppInfo app) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE_NAME, app.getPackageName());
        // A package already stored breaks the UNIQUE rule, and CONFLICT_IGNORE turns that into a
        // skipped insert instead of an exception.
        getWritableDatabase().insertWithOnConflict(TABLE_WHITE_LIST, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteApp(AppInfo app) {
        getWritableDatabase().delete(TABLE_WHITE_LIST, COLUMN_PACKAGE_NAME + " = ?",
                new String[]{app.getPackageName()});
    }

    /** In the order they were added, each with its row id and package name. */
    public List<AppInfo> getAllWhiteListApps() {
        List<AppInfo> apps = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_WHITE_LIST, new String[]{COLUMN_ID, COLUMN_PACKAGE_NAME},
                null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                // Indexes follow the projection order, 0 the id and 1 the package: rows (3, "a.b")
                // and (7, "c.d") give two items in that order.
                AppInfo app = new AppInfo(cursor.getString(1));
                app.setId(cursor.getInt(0));
                apps.add(app);
            }
        } finally {
            cursor.close();
        }
        return apps;
    }
}
