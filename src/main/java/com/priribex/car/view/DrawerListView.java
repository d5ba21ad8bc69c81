package com.priribex.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under a horizontal swipe to reveal an action (e.g. delete).
 * Each row is a horizontal layout whose last child, the action, lies just past the right edge; a
 * swipe scrolls the row by up to that child's width, and it stays open when swiped past half.
 */
public class DrawerListView extends ListView {

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private ViewGroup mTouchRow;
    private ViewGroup mOpenRow;

    public DrawerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Closes the open row, if any.
     */
    public void turnToNormal() {
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
            mTouchRow = row instanceof ViewGroup ? (ViewGroup) row : null;
            if (mOpenRow != mTouchRow) {
                turnToNormal();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isSwipe(ev)) {
            return super.onTouchEvent(ev);
        }
        int width = mTouchRow.getChildAt(mTouchRow.getChildCount() - 1).getWidth();
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int x = (int) ((mTouchRow == mOpenRow ? width : 0) + mDownX - ev.getX());
            mTouchRow.scrollTo(Math.max(0, Math.min(width, x)), 0);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            boolean open = mTouchRow.getScrollX() > width / 2;
            mTouchRow.scrollTo(open ? width : 0, 0);
            mOpenRow = open ? mTouchRow : null;
            mSwiping = false;
        }
        return true;
    }

    /**
     * Whether the gesture on a row is a horizontal swipe; when it becomes one, the list's own
     * press/click handling is cancelled.
     */
    private boolean isSwipe(MotionEvent ev) {
        if (!mSwiping && mTouchRow != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                mSwiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return mSwiping;
    }
}
