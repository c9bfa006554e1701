/*
 * Turns touches on a RecyclerView into item click and long-click callbacks that carry adapter
 * positions. Events that land over a child go to a GestureDetector. Its onTouchEvent returns true
 * on the up event that ends a single tap, and onInterceptTouchEvent then reports onItemClick. Long
 * presses come through the detector's own callback, which finds the child itself and reports
 * onLongItemClick.
 */
package com.zenvilor.cleanerspeedbooster.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener itemClickListener;
    GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    public RecyclerItemTouchListener(Context context ,
                                     final RecyclerView recyclerView,
                                     OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.gestureDetector=new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // If no child lies under the long-press coordinates, nothing is reported.
                View child=recyclerView.findChildViewUnder(e.getX(),e.getY());
                if (child!=null&&itemClickListener!=null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) when the
                    // position is unknown, and that value is passed on unchanged.
                    itemClickListener.onLongItemClick(child,recyclerView.getChildAdapterPosition(child));
                }
            }
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes the detector report the tap's up event as handled,
                // which is what onInterceptTouchEvent checks.
                return true;
            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is consulted only when a child is under the touch and a listener is set, so
        // touches in empty space never reach it.
        View view =rv.findChildViewUnder(e.getX(),e.getY());
        // A single tap confirmed by the gesture detector counts as an item click
        if (view!=null&&itemClickListener!=null&&gestureDetector.onTouchEvent(e)) {
            itemClickListener.onItemClick(view,rv.getChildAdapterPosition(view));
                // Intercepting claims the rest of this gesture, which then goes to the empty
                // onTouchEvent instead of the RecyclerView.
                return true;
            }
        return false;
    }

    /**
     * Nothing to do here, because clicks are already dispatched during interception.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
