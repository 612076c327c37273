/*
 * Serves a list of hour strings to a Spinner, drawing both the closed spinner and its drop-down
 * rows through createItemView. Each row's background and text colors come from the current theme's
 * attributes.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;

import java.util.ArrayList;

public class HoursSpinnerAdapter extends ArrayAdapter<String> {

    private final Context context;
    private final LayoutInflater inflater;
    private final int resource;
    private final ArrayList<String> hours;


    public HoursSpinnerAdapter(Context context, int resource, ArrayList<String> hours) {
        // Passing 0 as the text view id does not matter here, because getView and getDropDownView
        // are both overridden and never use ArrayAdapter's own binding.
        super(context, resource, 0, hours);
        this.context= context;
        this.inflater= LayoutInflater.from(context);
        this.resource= resource;
        this.hours= hours;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given. The layout must contain llBackground and tvHours.
        if(convertView==null){
            convertView = inflater.inflate(resource, parent, false);
        }

        LinearLayout llBackground =  convertView.findViewById(R.id.llBackground);
        CustomTextView tvHours =  convertView.findViewById(R.id.tvHours);

        String hour= hours.get(position);

        // The colors are reapplied on every call, so reused views always take the current theme's
        // values.
        llBackground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
        tvHours.setText(hour);
        tvHours.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        return convertView;

    }


}
