/*
 * Fills a group header of the scan lists with a title picked by clean kind, the group's formatted
 * total size and a check-all box. The five titles are read from resources once per holder in the
 * constructor, so a bind only has to pick one. Clicking the box posts a CheckedScanItem event
 * carrying the kind and the requested state; it changes no data itself.
 */
package com.zenvilor.cleanerspeedbooster.adapter.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.CleanKindGroup;
import com.zenvilor.cleanerspeedbooster.model.CheckedScanItem;
import com.zenvilor.cleanerspeedbooster.cpu.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class ScanParentViewHolder extends ParentViewHolder {

    private TextView title;
    private String cacheText, residualText, advertText, obsoleteText, advanceMemoryText;
    private TextView size;
    public CheckBox checkBox;

    public ScanParentViewHolder(View itemView) {
        super(itemView);
        cacheText = itemView.getResources().getString(R.string.scanning_cache);
        residualText = itemView.getResources().getString(R.string.scanning_residual);
        advertText = itemView.getResources().getString(R.string.scanning_advert);
        obsoleteText = itemView.getResources().getString(R.string.scanning_obsolete);
        advanceMemoryText = itemView.getResources().getString(R.string.scanning_advance_memory);
        title = itemView.findViewById(R.id.txtListItemAppParent);
        size = itemView.findViewById(R.id.sizeScan);
        checkBox = itemView.findViewById(R.id.checkBoxScan);
    }

    public void bind(final CleanKindGroup group) {
        // Title by clean kind: cache, residual, advert, obsolete, advance memory
        switch (group.getCleanKind()) {
            case 0:
                title.setText(cacheText);
                break;
            case 1:
                title.setText(residualText);
                break;
            case 2:
                title.setText(advertText);
                break;
            case 3:
                title.setText(obsoleteText);
                break;
            case 4:
                title.setText(advanceMemoryText);
                break;
            default:
        }
        size.setText(FileUtils.convertFileSize(group.getCleanKindSize()));
        // The box shows isCleanAll as it was at bind time, and the group is not modified by a
        // click here.
        checkBox.setChecked(group.isCleanAll());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is the inverse of group.isCleanAll(). A group marked clean-all posts
                // false, and any other group posts true.
                if (group.isCleanAll()) {
                    EventBus.getDefault().post(new CheckedScanItem(group.getCleanKind(), false));
                } else {
                    EventBus.getDefault().post(new CheckedScanItem(group.getCleanKind(), true));
                }
            }
        });
    }

}
