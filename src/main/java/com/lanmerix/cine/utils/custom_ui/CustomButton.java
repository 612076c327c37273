package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * CustomButton: Es un objeto custom que permite cambiar la fuente tipografica
 * de un objeto button
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf") );
    }
}
