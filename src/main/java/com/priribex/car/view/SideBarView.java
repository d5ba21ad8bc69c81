/*
 * Splits the height into equal cells, one per LETTERS entry, and maps a touch's y to a cell index.
 * mChoose, shared by onTouchEvent and onDraw, holds the highlighted cell, with -1 meaning none.
 * The listener fires only when the index changes; lifting or cancelling the touch clears the
 * highlight without a callback.
 */
package com.priribex.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar: draws "↑", the letters and "#" top to bottom, and tells its listener the
 * letter under the finger each time it changes.
 */
public class SideBarView extends View {

    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mChoose = -1;
    private OnTouchLetterChangedListener mListener;

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 560-pixel view with 28 entries gives 20-pixel cells, and the text size is
        // 70% of the smaller of the cell height and the view width.
        float cell = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(cell, getWidth()) * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.RED : Color.GRAY);
            // The baseline sits 80% of the way down cell i, so glyphs rest near the bottom of
            // their cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With 20-pixel cells, y = 45 gives index 2 ("B"). Indexes outside 0..27 are ignored by
        // the range check below, but a y just above the top truncates toward zero and gives index
        // 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
        } else if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchLetterChanged(LETTERS[index]);
            }
        }
        invalidate();
        return true;
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.mListener = listener;
    }

    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter);
    }
}
