/*
 * Feeds an expandable list whose group rows are CleanKindGroup items and whose child rows are
 * AppCleanItem items. The library calls the create methods to inflate holders and the bind methods
 * to fill them. Groups use the shared scan header layout. Children use the list_item_app_ads
 * layout, whose holder can show either an app row or an advert row.
 */
package com.zenvilor.cleanerspeedbooster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.zenvilor.cleaner.speed.booster.R;
import com.zenvilor.cleanerspeedbooster.Object.AppCleanItem;
import com.zenvilor.cleanerspeedbooster.Object.CleanKindGroup;
import com.zenvilor.cleanerspeedbooster.adapter.viewholder.AppChildViewHolder;
import com.zenvilor.cleanerspeedbooster.adapter.viewholder.ScanParentViewHolder;

import java.util.List;

public class AdsExpandableAdapter extends ExpandableRecyclerAdapter<ScanParentViewHolder, AppChildViewHolder> {

    private LayoutInflater inflater;
    Context context;

    public AdsExpandableAdapter(Context context, List<? extends ParentListItem> groups) {
        super(groups);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ScanParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        return new ScanParentViewHolder(inflater.inflate(R.layout.list_item_app_parent, parentViewGroup, false));
    }

    @Override
    public AppChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        // The holder keeps the context because clicking its advert button reads preferences and
        // starts an activity.
        return new AppChildViewHolder(inflater.inflate(R.layout.list_item_app_ads, childViewGroup, false), context);
    }

    @Override
    public void onBindParentViewHolder(ScanParentViewHolder parentViewHolder, int parentPosition, ParentListItem parent) {
        parentViewHolder.bind((CleanKindGroup) parent);
    }

    @Override
    public void onBindChildViewHolder(AppChildViewHolder childViewHolder, int childPosition, Object child) {
        // The library's position is passed on exactly as received, and the holder captures it in
        // the events it posts.
        childViewHolder.bind((AppCleanItem) child, childPosition);
    }

}
