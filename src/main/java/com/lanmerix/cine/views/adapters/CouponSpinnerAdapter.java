/*
 * Supplies Cupon rows to a spinner, using one item_coupon_spinner layout for both the closed view
 * and the dropdown list. Each row shows the coupon's reason and "Código: " with its code. Even and
 * odd positions get different theme background colors.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.utils.AttrsUtils;

import java.util.List;

public class CouponSpinnerAdapter extends ArrayAdapter<Cupon> {

    private Context context;

    public CouponSpinnerAdapter(Context context, List<Cupon> coupons) {
        // The resource id is 0 because getView inflates its own layout, so the base class never
        // inflates one.
        super(context, 0, coupons);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Cupon cupon = getItem(position);

        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_coupon_spinner, parent, false);
        }

        LinearLayout lyItem = convertView.findViewById(R.id.lyItem);

        TextView textViewTitle = convertView.findViewById(R.id.tvTitle);
        TextView textViewDescription = convertView.findViewById(R.id.tvDescription);


        // Positions 0, 2, 4… take colorSelectSecondary, and 1, 3, 5… take cardComment.
        if (position%2 == 0) {
            lyItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.colorSelectSecondary));
        } else {
            lyItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
        }

        textViewTitle.setText(cupon.getMotivo());
        textViewDescription.setText("Código: " + cupon.getCodigo());

        // findViewById also matches the view itself. So when this returned view comes back as
        // convertView, the lookups still find lyItem and the text views inside it.
        return convertView.findViewById(R.id.lyItem);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reusing getView makes the dropdown rows look like the closed spinner row.
        return getView(position, convertView, parent);
    }
}
