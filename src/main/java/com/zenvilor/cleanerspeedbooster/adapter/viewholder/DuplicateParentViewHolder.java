package com.zenvilor.cleanerspeedbooster.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppGroup;
import com.zenvilor.cleanerspeedbooster.model.CheckedPosition;

import org.greenrobot.eventbus.EventBus;

/**
 * Header of one set of equal files: icon, "n / total" group label, how many copies are marked and
 * a check-all box. The box is ticked only when every copy is marked.
 */
public class DuplicateParentViewHolder extends ParentViewHolder {

    public Context context;
    public ImageView icon;
    public TextView positionGroup;
    public TextView numFileDelete;
    public CheckBox checkBox;

    public DuplicateParentViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        icon = itemView.findViewById(R.id.img_duplicate_group);
        positionGroup = itemView.findViewById(R.id.txt_duplicate_group);
        numFileDelete = itemView.findViewById(R.id.txt_duplicate_marked);
        checkBox = itemView.findViewById(R.id.checkBoxDuplicateGroup);
    }

    public void bind(final AppGroup appGroup, final int parentPosition) {
        icon.setImageDrawable(appGroup.getIcon());
        // Both labels take their number as a format argument: the group's position, then the count
        // of marked copies.
        positionGroup.setText(context.getString(R.string.duplicate_group_label,
                appGroup.getPositionGroup()));
        numFileDelete.setText(context.getString(R.string.duplicate_marked_label,
                appGroup.getNumFileDelete()));
        // allClean is fixed at bind time and a click posts its opposite. Clicking a partly marked
        // group marks every copy; clicking a fully marked one unmarks them all.
        final boolean allClean = appGroup.getCleanState() == AppGroup.STATE_ALL_CLEAN;
        checkBox.setChecked(allClean);
        // Posts the wanted state for the whole group; the subscriber marks the copies and rebinds.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled itself when clicked; the subscriber's rebind sets it
                // to the group's real state.
                EventBus.getDefault().post(new CheckedPosition(!allClean, parentPosition));
            }
        });
    }
}
