/*
 * Uses the same group-and-child wiring as the ads list, but children use the plain app row layout,
 * which has no advert variant. Before binding a child, it turns the library's position into the
 * child's index inside its own group. The events that PlainAppChildViewHolder posts therefore
 * carry that index.
 */
package com.zenvilor.cleanerspeedbooster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.CleanKindGroup;
import com.zenvilor.cleanerspeedbooster.adapter.viewholder.PlainAppChildViewHolder;
import com.zenvilor.cleanerspeedbooster.adapter.viewholder.ScanParentViewHolder;

import java.util.List;

public class AppExpandableAdapter extends ExpandableRecyclerAdapter<ScanParentViewHolder, PlainAppChildViewHolder> {

    private LayoutInflater inflater;
    Context context;

    public AppExpandableAdapter(Context context, List<? extends ParentListItem> groups) {
        super(groups);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ScanParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        return new ScanParentViewHolder(inflater.inflate(R.layout.list_item_app_parent, parentViewGroup, false));
    }

    @Override
    public PlainAppChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        return new PlainAppChildViewHolder(inflater.inflate(R.layout.list_item_app_child, childViewGroup, false), context);
    }

    @Override
    public void onBindParentViewHolder(ScanParentViewHolder parentViewHolder, int parentPosition, ParentListItem parent) {
        // The casts in both bind methods assume that every group is a CleanKindGroup and every
        // child an AppCleanItem. Any other type throws ClassCastException.
        parentViewHolder.bind((CleanKindGroup) parent);
    }

    @Override
    public void onBindChildViewHolder(PlainAppChildViewHolder childViewHolder, int childPosition, Object child) {
        // The position passed on is the child's own position, and the holder's click events carry
        // it back out. The library gives the flat adapter position, so count from the group's row.
        int parentRow = childPosition;
        // mItemList holds ParentWrapper objects for group rows, so stepping back stops at the
        // nearest group above. This needs a group row at or before the start; otherwise the index
        // drops below zero. Example: a group at row 3 and a child at row 5 give 5 - 3 - 1 = 1, the
        // group's second child.
        while (!(mItemList.get(parentRow) instanceof ParentWrapper)) {
            parentRow--;
        }
        childViewHolder.bind((AppCleanItem) child, childPosition - parentRow - 1);
    }

}
