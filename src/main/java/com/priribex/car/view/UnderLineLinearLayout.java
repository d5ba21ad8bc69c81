/*
 * Reserves a 24 dp strip on the left by adding it to the left padding in the constructor; onDraw
 * paints the timeline line and dots into that strip.
 */
package com.priribex.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout drawn as a timeline: a line down its left margin with a dot beside the
 * top of each child.
 */
public class UnderLineLinearLayout extends LinearLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mGap;

    public UnderLineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (24 * getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        // ViewGroups skip onDraw by default, so without this the timeline would never appear.
        setWillNotDraw(false);
        setPadding(getPaddingLeft() + mGap, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(mGap / 12f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) return;
        // This is the centre of the reserved strip. At density 1.5, mGap is 36, so x is
        // paddingLeft − 18 and each dot sits 18 px below its child's top.
        float x = getPaddingLeft() - mGap / 2f;
        float dotY = mGap / 2f;
        canvas.drawLine(x, getChildAt(0).getTop() + dotY, x, getChildAt(count - 1).getTop() + dotY, mPaint);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            canvas.drawCircle(x, child.getTop() + dotY, mGap / 5f, mPaint);
        }
    }
}
