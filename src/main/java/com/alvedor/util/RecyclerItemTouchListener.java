/*
 * Reports single taps on RecyclerView rows to a callback while leaving scrolling and child touch
 * handling to the RecyclerView.
 */
package com.alvedor.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private OnItemClickListener listener;

    public RecyclerItemTouchListener(Context context, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // Only a completed single tap makes the detector report the event as handled, so drags
            // and flings do not reach the click callback.
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        View childView = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if(childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)){
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        }
        // Returning false means the RecyclerView never takes over the gesture, so rows and
        // scrolling keep working. The position passed on can be RecyclerView.NO_POSITION if the
        // row is not bound to the adapter at that moment.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
