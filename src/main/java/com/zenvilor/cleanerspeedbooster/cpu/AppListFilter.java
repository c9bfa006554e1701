/*
 * Sorts a list of AppCleanItem entries by name or by clean size, and keeps a second list holding
 * only the entries whose name contains a search string. The constructor runs one pass of
 * sortAndFilter, and callers read the result through getFilteredItems. Calling sortAndFilter again
 * re-sorts the stored list and replaces the filtered one.
 */
package com.zenvilor.cleanerspeedbooster.cpu;

import android.content.Context;

import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AppListFilter {
    private List<AppCleanItem> appList = new ArrayList<>();
    private List<AppCleanItem> filteredItems = new ArrayList<>();

    public AppListFilter(Context cxt, final List<AppCleanItem> appList, SortType sortType, String filterString) {
        this.appList = appList;
        // An empty list skips sorting and filtering, and the filtered list is then an empty copy.
        if (this.appList.size() > 0) {
            this.sortAndFilter(cxt, sortType, filterString);
        }
        else {
            this.filteredItems = new ArrayList<>(this.appList);
        }
    }

    public List<AppCleanItem> getFilteredItems() {
        return filteredItems;
    }

    public void sortAndFilter(Context cxt, final SortType sortType, String filterString) {
        // Sorting works on a copy, so the caller's list keeps its order. The sorted copy then
        // becomes the stored list for later calls.
        ArrayList<AppCleanItem> items = new ArrayList<>(this.appList);

        Collections.sort(items, new Comparator<AppCleanItem>() {
            @Override
            public int compare(AppCleanItem lhs, AppCleanItem rhs) {
                long diff = 0;
                switch (sortType) {
                    case APP_NAME: return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
                    case SIZE:
                        // largest first
                        diff = Long.compare(rhs.getCleanSize(), lhs.getCleanSize());
                }
                // Long.compare yields -1, 0 or 1, so the int cast keeps the sign. For SIZE, items
                // of 500 and 200 bytes compare as -1, which puts 500 first.
                return (int)diff;
            }
        });
        this.appList = items;

        if (filterString != null && !filterString.equals("")) {
            List<AppCleanItem> filteredValues = new ArrayList<>();
            Locale locale;
            try {
                // A null context or resources throws NullPointerException here, and the catch
                // falls back to the default locale.
                locale = cxt.getResources().getConfiguration().locale;
            } catch (NullPointerException npe) {
                locale = Locale.getDefault();
            }

            for (AppCleanItem value : this.appList) {
                // This is a case-insensitive substring test: the filter "cam" keeps "Camera" but
                // not "Gallery", and the sorted order is kept.
                if (value.getAppName().toLowerCase(locale).contains(filterString.toLowerCase(locale))) {
                    filteredValues.add(value);
                }
            }
            this.filteredItems = filteredValues;
        }
        else {
            this.filteredItems = new ArrayList<>(this.appList);
        }
    }

    public enum SortType {
        APP_NAME, SIZE;
    }
}
