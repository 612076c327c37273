/*
 * Draws a filled circle with a white check inside and animates its scale when clicked.
 * onSizeChanged fits the check's stroke and path to the centred square of the view. onDraw paints
 * the circle and then the check over it. performClick drives the scale through the view's property
 * animator.
 */
package com.lanmerix.cine.views.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.AttrsUtils;

/**
 * Round check mark in the theme's primary colour. A click plays the select animation: the mark
 * grows from nothing and springs slightly past its size.
 */
public class SelectButtonView extends View {

    /**
     * Animation length in milliseconds.
     */
    private static final long DURATION = 400;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCheckPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCheck = new Path();

    public SelectButtonView(Context context) {
        super(context);
        init(context);
    }

    public SelectButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(AttrsUtils.getColorAttr(context, R.attr.colorPrimary));
        mCheckPaint.setStyle(Paint.Style.STROKE);
        mCheckPaint.setStrokeCap(Paint.Cap.ROUND);
        mCheckPaint.setStrokeJoin(Paint.Join.ROUND);
        mCheckPaint.setColor(Color.WHITE);
    }

    /**
     * Plays the animation without making the view clickable, so touches still reach the card
     * underneath.
     */
    @Override
    public boolean performClick() {
        // Cancelling first lets a second click restart from zero instead of joining the running
        // animation. The overshoot interpolator carries the scale past 1 before it settles.
        animate().cancel();
        setScaleX(0f);
        setScaleY(0f);
        animate().scaleX(1f).scaleY(1f)
                .setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator())
                .start();
        // The superclass is still called, so an attached OnClickListener runs and its result is
        // returned.
        return super.performClick();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h);
        float left = (w - size) / 2f;
        float top = (h - size) / 2f;
        // The stroke and the check points are fractions of the shorter side, offset to centre it.
        // For a 48×48 view the stroke is 4.8 px, and the check runs from (13.44, 24.96) down to
        // (21.12, 32.64) and up to (35.52, 17.28).
        mCheckPaint.setStrokeWidth(size / 10f);
        mCheck.reset();
        mCheck.moveTo(left + size * 0.28f, top + size * 0.52f);
        mCheck.lineTo(left + size * 0.44f, top + size * 0.68f);
        mCheck.lineTo(left + size * 0.74f, top + size * 0.36f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This uses the same shorter side as onSizeChanged, so the check stays inside the circle
        // even in a non-square view.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
        canvas.drawPath(mCheck, mCheckPaint);
    }
}
