/*
 * Spinner adapter that draws each identification type string in the given layout and uses that
 * same view for the closed spinner and for its drop-down list. Rows are recycled through
 * convertView. On every call the row is recoloured from the current theme's bgColor and
 * normalTextColor attributes.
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

public class TypeIdentificationSpinnerAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<String> typesIdentifications;
	private final LayoutInflater inflater;
	private final int resource;

	public TypeIdentificationSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> typesIdentifications) {
		// Passes 0 as the text view id; the base class's own row drawing is never reached because
		// both view getters are overridden.
		super(context, textViewResourceId, 0, typesIdentifications);
		this.context = context;
		inflater = LayoutInflater.from(context);
		resource = textViewResourceId;
		this.typesIdentifications = typesIdentifications;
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
		// Inflates only when no recycled view is given; the layout must contain llBackground and
		// tvTypeIdentification, or the lookups below return null.
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}

		LinearLayout llBackground = convertView.findViewById(R.id.llBackground);
		CustomTextView tvTypeIdentification = convertView.findViewById(R.id.tvTypeIdentification);
		String typeIdentification = typesIdentifications.get(position);
		// Colours are resolved from theme attributes on each call, so a recycled row always
		// matches the current theme.
		llBackground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
		tvTypeIdentification.setText(typeIdentification);
		tvTypeIdentification.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

		return convertView;
	}


}
