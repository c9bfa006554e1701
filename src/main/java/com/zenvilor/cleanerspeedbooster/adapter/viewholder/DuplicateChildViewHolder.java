package com.zenvilor.cleanerspeedbooster.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;
import com.zenvilor.cleanerspeedbooster.model.ScanItem;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * One copy of a duplicate file: icon, name, path, type, size and a box that marks it for deletion.
 * The item's package name holds the file path.
 */
public class DuplicateChildViewHolder extends ChildViewHolder {

    public Context context;
    public ImageView icon;
    public TextView name;
    public TextView path;
    public TextView type;
    public TextView size;
    public CheckBox checkBox;

    public DuplicateChildViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        icon = itemView.findViewById(R.id.img_duplicate_file);
        name = itemView.findViewById(R.id.txt_duplicate_name);
        path = itemView.findViewById(R.id.txt_duplicate_path);
        type = itemView.findViewById(R.id.txt_duplicate_type);
        size = itemView.findViewById(R.id.txt_duplicate_size);
        checkBox = itemView.findViewById(R.id.checkBoxDuplicateFile);
    }

    /**
     * position is the row's place in the whole list, as the adapter gives it; the subscriber
     * turns it into the index within the group at parentPosition.
     */
    public void bind(final AppCleanItem item, final int position) {
        icon.setImageDrawable(item.getIcon());
        // APK copies carry their app label; other files show their own name.
        if (item.getAppName() != null) {
            name.setText(item.getAppName());
        } else {
            name.setText(new File(item.getPackageName()).getName());
        }
        // The package-name field holds the full file path, shown as is.
        path.setText(item.getPackageName());
        type.setText(item.getFileType());
        size.setText(FileUtils.convertFileSize(item.getCleanSize()));
        // setChecked does not fire the click listener, so rebinding posts no event.
        checkBox.setChecked(item.isClean());
        // Posts the opposite of the item's state; the item itself is changed by the subscriber.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the row's list position, the wanted state and the group index.
                // Each bind sets a new listener, so a recycled row posts for the item it shows
                // now.
                EventBus.getDefault().post(new ScanItem(position, !item.isClean(),
                        item.getParentPosition()));
            }
        });
    }
}
