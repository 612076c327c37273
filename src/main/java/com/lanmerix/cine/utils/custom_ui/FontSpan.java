/*
 * A text span that switches a range to a given typeface for both drawing and measuring, so the
 * laid-out width matches the glyphs drawn.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class FontSpan extends MetricAffectingSpan {

    private final Typeface mNewFont;

    public FontSpan(Typeface newFont) {
        mNewFont = newFont;
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
      drawState.setTypeface(mNewFont);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mNewFont);
    }

}
