package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * CustomMaterialButton: Es un objeto custom que permite cambiar la fuente tipografica
 * de un objeto button
 */
public class CustomMaterialButton extends MaterialButton {

    public CustomMaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf") );
    }
}
