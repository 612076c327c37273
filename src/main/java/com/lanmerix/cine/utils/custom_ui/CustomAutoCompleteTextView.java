/*
 * An autocomplete text field that loads the regular font from the app's assets and applies it in
 * every constructor, after the superclass has finished its own setup.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf") );
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));
    }
    /**
     * Covers inflation with a default style attribute, so all three standard view constructors end
     * with the same font applied.
     */
    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf"));

    }
}
