/*
 * A string spinner adapter that loads the regular asset font once per adapter and applies it to
 * both the closed spinner view and each drop-down row, while ArrayAdapter still creates, fills and
 * recycles the rows.
 */
package com.lanmerix.cine.utils.custom_ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String>
{
    /**
     * Shared by every row this adapter returns, so the asset is read once rather than once per
     * view.
     */
    Typeface font;

    public CustomSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<String> objects)
    {
        super(context, resource, objects);
        font=Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // The cast requires the layout passed as resource to have a TextView as its root.
        TextView txtResult = (TextView) super.getView(position, convertView, parent);
        txtResult.setTypeface(font);
        return txtResult;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        TextView txtDropDown =(TextView) super.getDropDownView(position, convertView, parent);
        txtDropDown.setTypeface( font );
        return txtDropDown;
    }

}
