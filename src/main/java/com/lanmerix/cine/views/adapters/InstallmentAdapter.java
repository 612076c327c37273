/*
 * Shows Mercado Pago PayerCost payment plans in a spinner, building the same row for the closed
 * view and the drop-down. Position 0 is a prompt row, so list entry 0 is never displayed. The
 * other rows show the installment count, the amount per installment and the total, each formatted
 * to two decimals by MathTools.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mercadopago.model.PayerCost;
import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;

import java.util.List;

public class InstallmentAdapter extends ArrayAdapter<PayerCost> {

    private Context mContext;
    private List<PayerCost> mPayerCosts;
    private int layoutView;

    /**
     * These fields are reassigned on every row built, so they only refer to the views of the most
     * recently built row.
     */
    private CustomTextView tvInstallmentDescription;
    private CustomTextView tvInstallmentAmount;
    private CustomTextView tvTotalamount;


    public InstallmentAdapter(@NonNull Context context, int resource, List<PayerCost> objects) {
        super(context, resource, 0, objects);
        this.mContext= context;
        this.mPayerCosts= objects;
        this.layoutView=resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return setupInstallmentView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setupInstallmentView(position, convertView, parent);
    }

    private View setupInstallmentView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater= LayoutInflater.from(mContext);
        // convertView is ignored and a new view is inflated on every call, so no visibility or
        // color left by an earlier row has to be reset.
        View installmentView= inflater.inflate(this.layoutView, parent, false);

        tvInstallmentDescription= installmentView.findViewById(R.id.tv_installment_description);
        tvInstallmentAmount= installmentView.findViewById(R.id.tv_installments_amount);
        tvTotalamount= installmentView.findViewById(R.id.tv_total_amount);


        // The first row is a placeholder prompting the user to pick an installment
        if(position== 0) {
            CustomTextView tvTotal= installmentView.findViewById(R.id.tv_total);
            tvInstallmentDescription.setText("Seleccione una cuota");
            tvInstallmentDescription.setTextColor(AttrsUtils.getColorAttr(mContext, R.attr.metaTextColor));
            tvInstallmentAmount.setVisibility(View.INVISIBLE);
            tvTotalamount.setVisibility(View.INVISIBLE);
            tvTotal.setVisibility(View.INVISIBLE);
        }
        else
        {
            PayerCost payerCost= mPayerCosts.get(position);
            // For example, a plan of 3 installments reads "3 CUOTAS".
            String installmentsText=String.format("%d CUOTAS", payerCost.getInstallments());
            tvInstallmentDescription.setText(installmentsText);
            tvInstallmentDescription.setTextColor(AttrsUtils.getColorAttr(mContext, R.attr.textColor));
            // Both amounts go through doubleValue and format2f and get a "$" prefix. For example,
            // 1250.5 is shown with two decimals after "$".
            tvInstallmentAmount.setText("$"+MathTools.format2f(payerCost.getInstallmentAmount().doubleValue()));
            tvTotalamount.setText("$"+ MathTools.format2f(payerCost.getTotalAmount().doubleValue()));
        }

        return installmentView;

    }

    /**
     * The argument is a list position, as taken from the spinner selection. Position 0 returns the
     * entry behind the prompt row, not a plan the user picked.
     */
    public PayerCost getPayerCost(int installments) {

        return mPayerCosts.get(installments);
    }
}
