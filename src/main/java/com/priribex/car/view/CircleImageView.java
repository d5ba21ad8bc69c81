/*
 * Each onDraw paints three layers in order: an optional fill disc, then the ImageView's own
 * content clipped to a circle, then the border stroke. The setters only store a value and
 * invalidate, so each change shows on the next draw.
 */
package com.priribex.car.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a circle, with an optional fill colour behind it and a
 * border ring around it (inside the picture's circle when the border overlays it).
 */
public class CircleImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private int mBorderWidth;
    private int mBorderColor = Color.BLACK;
    private int mFillColor = Color.TRANSPARENT;
    private boolean mBorderOverlay;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Without overlay, the picture circle shrinks by the border width so the ring lies outside
        // it. With overlay it keeps the full radius and the ring covers its edge.
        float inner = mBorderOverlay ? radius : radius - mBorderWidth;
        if (mFillColor != Color.TRANSPARENT) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mFillColor);
            canvas.drawCircle(cx, cy, inner, mPaint);
        }
        mClip.reset();
        mClip.addCircle(cx, cy, inner, Path.Direction.CW);
        // save/restore limits the clip to the picture, so the border drawn afterwards is not
        // clipped away.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mBorderColor);
            // A stroke is centred on its path, so insetting by half the width keeps the ring
            // inside the view. For example, radius 50 and width 4 draw at 48, covering 46 to 50.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mPaint);
        }
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mFillColor = fillColor;
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        mBorderOverlay = borderOverlay;
        invalidate();
    }
}
