/*
 * Drives an expandable list whose groups are AppGroup items and whose children are AppCleanItem
 * items, inflated from the duplicate parent and child layouts. Unlike the scan adapters, both
 * holder types receive the context. The group holder also receives its position along with its
 * data.
 */
package com.zenvilor.cleanerspeedbooster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.AppGroup;
import com.zenvilor.cleanerspeedbooster.adapter.viewholder.DuplicateChildViewHolder;
import com.zenvilor.cleanerspeedbooster.adapter.viewholder.DuplicateParentViewHolder;

import java.util.List;

public class DuplicateExpandableAdapter extends ExpandableRecyclerAdapter<DuplicateParentViewHolder, DuplicateChildViewHolder> {

    private LayoutInflater inflater;
    Context context;

    public DuplicateExpandableAdapter(Context context, List<? extends ParentListItem> groups) {
        super(groups);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public DuplicateParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View appGroupView = inflater.inflate(R.layout.list_item_duplicate_parent, parentViewGroup, false);
        return new DuplicateParentViewHolder(appGroupView, context);
    }

    @Override
    public DuplicateChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        return new DuplicateChildViewHolder(inflater.inflate(R.layout.list_item_duplicate_child, childViewGroup, false), context);
    }

    @Override
    public void onBindParentViewHolder(DuplicateParentViewHolder parentViewHolder, int parentPosition, ParentListItem parent) {
        AppGroup appGroup = (AppGroup) parent;
        // The cast requires every group to be an AppGroup, or binding throws ClassCastException.
        // The group position is handed on unchanged.
        parentViewHolder.bind(appGroup, parentPosition);
    }

    @Override
    public void onBindChildViewHolder(DuplicateChildViewHolder childViewHolder, int childPosition, Object child) {
        // The cast requires every child to be an AppCleanItem. The position reaches the holder
        // exactly as the library passes it.
        childViewHolder.bind((AppCleanItem) child, childPosition);
    }
}
