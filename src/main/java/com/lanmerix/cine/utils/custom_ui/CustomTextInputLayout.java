/*
 * A text-input container that applies the regular asset font and ties the error area's enabled
 * state to whether an error message is present.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
        }
    }

    @Override
    public void setError(CharSequence error) {
        // A null message disables the error area and any other message enables it, before the
        // superclass shows or clears the text.
        if (error == null) {
            setErrorEnabled(false);
        }else{
            setErrorEnabled(true);
        }
        super.setError(error);
    }
}
