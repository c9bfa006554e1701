/*
 * Lists AppCleanItem entries in a flat RecyclerView and shows only each item's package name in a
 * single text view. The list size gives the row count, and each bind reads the item at that
 * position.
 */
package com.zenvilor.cleanerspeedbooster.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;

import java.util.ArrayList;

public class EmptyFolderAdapter extends RecyclerView.Adapter<EmptyFolderAdapter.EmptyFolderViewHolder> {

    public EmptyFolderAdapter(ArrayList<AppCleanItem> items) {
        // The list is kept by reference, not copied. Changes the caller makes to it appear only
        // once the adapter is notified of them.
        this.packages = items;
    }

    ArrayList<AppCleanItem> packages;

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(EmptyFolderViewHolder holder, int position) {
        holder.setData(packages.get(position));
    }

    @Override
    public EmptyFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EmptyFolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_empty_folders, parent, false));
    }

    public static class EmptyFolderViewHolder extends RecyclerView.ViewHolder {
        private TextView packageText;

        public EmptyFolderViewHolder(View itemView) {
            super(itemView);
            packageText = itemView.findViewById(R.id.txt_empty_folder_package);
        }

        public void setData(AppCleanItem item) {
            // No other field of the item is shown, and the row has no click handling.
            packageText.setText(item.getPackageName());
        }
    }

}
