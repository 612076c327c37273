/*
 * A regular-font label that underlines the whole text it holds when it is constructed.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

public class CustomTextViewWithUnderline extends CustomTextView {

    public CustomTextViewWithUnderline(Context context, AttributeSet attrs) {
        super(context, attrs);
        String str = this.getText().toString();
        SpannableString spanned = new SpannableString(str);
        // A seven-character text gets a span from 0 to 7; text set later replaces it without an
        // underline.
        spanned.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        this.setText(spanned);
    }
}
