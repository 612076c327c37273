/*
 * A switch control whose label uses the regular asset font, applied once when it is inflated from
 * XML.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class CustomSwitch extends SwitchCompat
{

    public CustomSwitch(Context context, AttributeSet attrs)
    {
        super( context, attrs );
        // The editor preview skips the asset load and shows the default typeface.
        if (!this.isInEditMode())
        {
            this.setTypeface( Typeface.createFromAsset( context.getAssets(), "Product Sans Regular.ttf" ) );
        }
    }
}
