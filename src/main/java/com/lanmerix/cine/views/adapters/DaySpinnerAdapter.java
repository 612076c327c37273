/*
 * Shows schedules as day labels in a Spinner, drawing the closed view and each dropdown row
 * through the same createItemView. A recycled row view is reused when one is given, and its
 * background and text colours come from the current theme's attributes. Each label is the
 * capitalised day name, followed by DateUtils.getDay of the schedule's date when it has one.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Schedule;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class DaySpinnerAdapter extends ArrayAdapter<Schedule> {

    private final int resource;
    private final LayoutInflater inflater;
    private final Context context;
    private final ArrayList<Schedule> schedules;

    public DaySpinnerAdapter(Context context, int resource, ArrayList<Schedule> schedules) {
        // A text view id of 0 is passed up, but ArrayAdapter never binds text itself because both
        // view methods are overridden.
        super(context, resource, 0, schedules);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.schedules = schedules;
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
        // A new row is inflated only when there is no recycled view to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(this.resource, parent, false);
        }
        LinearLayout llBackground = (LinearLayout) convertView.findViewById(R.id.llBackground);
        CustomTextView tvDay = (CustomTextView) convertView.findViewById(R.id.tvDay);
        Schedule schedule = schedules.get(position);

        //Background
        llBackground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));

        //Texto del dia
        String dayFormater;
        // For a day of "lunes" with a date, the label is "Lunes", a space, and DateUtils.getDay of
        // that date; when the date is null or empty, the label is just "Lunes".
        if (schedule.getDate() != null && !schedule.getDate().isEmpty()) {
            dayFormater = StringUtils.capitalize(schedule.getDay()) + " " + DateUtils.getDay(schedule.getDate());
        } else {
            dayFormater = StringUtils.capitalize(schedule.getDay());
        }
        tvDay.setText(dayFormater);
        tvDay.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        return convertView;
    }
}
