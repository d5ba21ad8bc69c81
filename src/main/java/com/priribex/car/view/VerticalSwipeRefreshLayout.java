/*
 * Tracks each gesture from ACTION_DOWN. Once a move passes the touch slop sideways and is more
 * horizontal than vertical, mHorizontal stays set until the next DOWN. Every later intercept check
 * then returns false without asking the refresh logic.
 */
package com.priribex.car.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that only takes vertical drags: a drag that starts out horizontal is left
 * to its children (pagers, swipe-to-reveal rows).
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private float mStartX, mStartY;
    private boolean mHorizontal;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This uses getAction, so pointer-down and pointer-up events, which carry index bits,
        // match no case and go straight to super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mStartX);
                // && binds tighter than ||, so this reads: already latched, or slop passed and dx
                // beats dy. For example, dx 30, dy 10 and slop 16 latches.
                if (mHorizontal || dx > mTouchSlop && dx > Math.abs(ev.getY() - mStartY)) {
                    mHorizontal = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
