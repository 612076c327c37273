/*
 * Draws a ticket-shaped background behind a LinearLayout's children. The outline is built into
 * mPath on each size change and filled in onDraw with a paint coloured from the theme. Every
 * constructor must run init, because it turns drawing on and reads the two radii that buildPath
 * needs. Until the first size change the path is empty, so nothing is drawn.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanmerix.cine.R;

/**
 * Container of a coupon card drawn as a ticket: a rounded card in the theme's card colour with a
 * half-circle notch cut in the middle of its left and right edges.
 */
public class TicketView extends LinearLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mCornerRadius;
    private float mNotchRadius;

    public TicketView(Context context) {
        super(context);
        init(context);
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        mCornerRadius = context.getResources().getDimension(R.dimen.card_corner_radius);
        // The notch radius is 10 dp converted to pixels with the screen density, for example 20 px
        // at density 2.
        mNotchRadius = 10 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildPath(w, h);
    }

    private void buildPath(float w, float h) {
        // r caps the corner radius at half the shorter side, so opposite corner arcs never cross.
        // n leaves room for the corner arcs on the side edges: with w=300, h=100, r=16 and a 20 px
        // notch, n=20 and the notch spans y=30 to 70. When h/2 is no more than r, n is zero or
        // less and both notches are left out.
        float r = Math.min(mCornerRadius, Math.min(w, h) / 2);
        float n = Math.min(mNotchRadius, h / 2 - r);
        float cy = h / 2;

        mPath.reset();
        mPath.moveTo(r, 0);
        mPath.lineTo(w - r, 0);
        mPath.arcTo(new RectF(w - 2 * r, 0, w, 2 * r), 270, 90, false);
        if (n > 0) {
            mPath.lineTo(w, cy - n);
            // A sweep of -180 from the top of the circle centred on the right edge runs
            // counter-clockwise through its leftmost point, so the arc bites into the card instead
            // of bulging out.
            mPath.arcTo(new RectF(w - n, cy - n, w + n, cy + n), 270, -180, false);
        }
        mPath.lineTo(w, h - r);
        mPath.arcTo(new RectF(w - 2 * r, h - 2 * r, w, h), 0, 90, false);
        mPath.lineTo(r, h);
        mPath.arcTo(new RectF(0, h - 2 * r, 2 * r, h), 90, 90, false);
        if (n > 0) {
            mPath.lineTo(0, cy + n);
            // This mirrors the right notch: the arc starts at the bottom of the circle centred on
            // the left edge and passes through its rightmost point.
            mPath.arcTo(new RectF(-n, cy - n, n, cy + n), 90, -180, false);
        }
        mPath.lineTo(0, r);
        mPath.arcTo(new RectF(0, 0, 2 * r, 2 * r), 180, 90, false);
        mPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shape is filled before super.onDraw and before the children, which the ViewGroup
        // draws afterwards, so it sits behind the content.
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
