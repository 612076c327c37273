/*
 * Resolves theme colors from the dark or light style chosen by Utils.isDarkTheme. It also derives
 * colors meant to stand out: primary or accent by contrast with the background, or black or white
 * by the primary color's brightness.
 */
package com.lanmerix.cine.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.lanmerix.cine.R;

public class AttrsUtils {

    /**
     * Reads the attribute from R.style.DarkTheme or R.style.LightTheme rather than from the
     * context's current theme. ta.getColor returns 0 when the style does not define the attribute.
     */
    public static int getColorAttr(Context context, int resId) {
        int[] attrs = {resId};
        TypedArray ta;
        if (Utils.isDarkTheme(context)) {
            ta = context.obtainStyledAttributes(R.style.DarkTheme, attrs);
        } else {
            ta = context.obtainStyledAttributes(R.style.LightTheme, attrs);
        }
        int color = ta.getColor(0, 0);
        return color;
    }

    public static int getContrastColor(Context context) {
        double contrast;
        contrast = ColorUtils.calculateContrast(getColorAttr(context, R.attr.colorPrimary),
                Utils.isDarkTheme(context) ?
                        ContextCompat.getColor(context, R.color.colorBackgroundNight)
                        : ContextCompat.getColor(context, R.color.colorBackground));
        // A contrast of 1.5 or less means primary sits too close to the background, so accent is
        // used. A primary equal to the background gives a ratio of 1.0 and falls to accent.
        try {
            if (contrast > 1.5) {
                return getColorAttr(context, R.attr.colorPrimary);
            } else {
                return getColorAttr(context, R.attr.colorAccent);
            }
        } catch (UnsupportedOperationException e) {
            return ContextCompat.getColor(context, R.color.colorAccent);
        }
    }

    public static int getContrastColorPrimary(Context context) {
        int color = AttrsUtils.getColorAttr(context, R.attr.colorPrimary);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Weighted luma scaled to 0..1. Pure yellow (255,255,0) gives 0.886, so 1-0.886 < 0.3 and
        // black is returned; pure blue gives 0.114, so white is returned.
        double brightness = (double) ((0.299*red+0.587*green + 0.114*blue) / 255);
        if(1.0-brightness < 0.3) { // bright primary colours get dark text
            return Color.BLACK;
        }
        else {
            return Color.WHITE;
        }
    }

}
