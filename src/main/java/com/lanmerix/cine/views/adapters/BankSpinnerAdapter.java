/*
 * Spinner adapter that lists financial institution names. The closed spinner and its dropdown rows
 * both go through createItemView, so both use the same layout and binding. Each call reapplies
 * background and text colours from the current theme attributes.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.FinancialInstitution;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;

import java.util.ArrayList;

public class BankSpinnerAdapter extends ArrayAdapter<FinancialInstitution> {

    private final LayoutInflater inflater;
    private final Context context;
    private final int resource;
    private final ArrayList<FinancialInstitution> financialInstitutions;


    public BankSpinnerAdapter(Context context, int resource, ArrayList<FinancialInstitution> financialInstitutions) {
        // The text-view id 0 is never used for lookup, because both view methods are overridden
        // and bind the row themselves.
        super(context, resource, 0, financialInstitutions);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.resource = resource;
        this.financialInstitutions = financialInstitutions;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private @NonNull
    View createItemView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is. The resource layout must contain both
        // llBackground and tvBankName, or the lookups below return null.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }

        LinearLayout llBackground = convertView.findViewById(R.id.llBackground);
        CustomTextView tvBankName = convertView.findViewById(R.id.tvBankName);

        FinancialInstitution item = financialInstitutions.get(position);

        // Colours are set on every call, so recycled rows also pick up the current theme's bgColor
        // and normalTextColor.
        llBackground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));

        tvBankName.setText(item.getName());
        tvBankName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        return convertView;
    }

}
