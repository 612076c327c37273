/*
 * Lists the lines of a sale summary, such as ticket charges, a commission line and discounts.
 * onBindViewHolder splits on isDiscount. Regular lines show the capitalized title, the total price
 * in the layout's original price color, an optional detail and a quantity. Discounts show the
 * price after "- $" in orange, with no quantity. Both branches set the title, the price text and
 * color, and the visibility of the detail and quantity, so a recycled row keeps nothing from its
 * previous item.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.ItemVenta;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.commons.lang.WordUtils;

public class ItemVentaAdapter extends RecyclerView.Adapter<ItemVentaAdapter.ItemVentaView> {

    private ArrayList<ItemVenta> mItemsVenta;
    private Context mContext;
    private NumberFormat formatDouble= null;

    public ItemVentaAdapter(Context context, ArrayList<ItemVenta> itemVenta) {
        mItemsVenta = itemVenta;
        this.mContext = context;
        // Always two decimals with at least one integer digit and no grouping, for example 1234.5
        // becomes "1234.50" and 0.5 becomes "0.50". The decimal separator follows the default
        // locale.
        formatDouble= new DecimalFormat("#0.00");
    }

    @NonNull
    @Override
    public ItemVentaView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_entrada, parent, false);
        return new ItemVentaView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemVentaView holder, int position) {
        ItemVenta itemVenta = mItemsVenta.get(position);


        final CustomTextViewBold tvTitle= holder.tvTitle;
        final CustomTextView tvDescription= holder.tvDescription;
        final CustomTextView tvQuantity= holder.tvQuantity;
        final CustomTextViewBold tvPrice= holder.tvPrice;

        if (itemVenta != null) {

            if(!itemVenta.isDiscount()) {

                // WordUtils.capitalize upper-cases the first letter of each whitespace-separated
                // word, for example "entrada general" becomes "Entrada General".
                tvTitle.setText(WordUtils.capitalize(itemVenta.getTitle()));


                // Restores the color captured when the holder was created, undoing the orange a
                // discount may have left on this recycled row.
                tvPrice.setTextColor(holder.priceColors);
                try {
                    tvPrice.setText("$" + formatDouble.format(itemVenta.getTotalPrice()));
                } catch (Exception e) {
                    // If formatting throws, the raw double is shown instead, for example "$150.0".
                    tvPrice.setText("$" + itemVenta.getTotalPrice());
                    e.printStackTrace();
                }


                if (itemVenta.getDetail() != null && !itemVenta.getDetail().isEmpty()) {
                    tvDescription.setText(itemVenta.getDetail());
                    tvDescription.setVisibility(View.VISIBLE);
                } else {
                    tvDescription.setVisibility(View.GONE);
                }

                // Quantity is set back to visible here, so a recycled row hidden before
                // shows it again.
                if (itemVenta.getQuantity() > 0) {
                    tvQuantity.setText("Cantidad: " + itemVenta.getQuantity());
                    tvQuantity.setVisibility(View.VISIBLE);
                }else{
                    tvQuantity.setVisibility(View.GONE);
                }

                // The commission line is recognized by its localized title. It never shows a
                // quantity, even when the quantity is positive, because this runs after the
                // quantity check.
                if(itemVenta.getTitle().equals(mContext.getString(R.string.title_item_commission))){
                    tvQuantity.setVisibility(View.GONE);
                }
            }
            else
            {

                tvTitle.setText(WordUtils.capitalize(itemVenta.getTitle()));

                 try {
                    // Discounts show getPrice rather than getTotalPrice, for example 150.0
                    // displays "- $150.00".
                    tvPrice.setText("- $" + formatDouble.format(itemVenta.getPrice()));
                    tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.md_orange_500));
                } catch (Exception e) {
                    tvPrice.setText("- $" + itemVenta.getPrice());
                    tvPrice.setTextColor(ContextCompat.getColor(mContext, R.color.md_orange_500));
                    e.printStackTrace();
                }


                // As with regular lines, a detail here makes tvDescription visible again.
                if (itemVenta.getDetail() != null && !itemVenta.getDetail().isEmpty()) {
                    tvDescription.setText(itemVenta.getDetail());
                    tvDescription.setVisibility(View.VISIBLE);
                } else {
                    tvDescription.setVisibility(View.GONE);
                }

               // Discount lines never show a quantity.
               tvQuantity.setVisibility(View.GONE);

            }
        }


    }

    @Override
    public int getItemCount() {
        return mItemsVenta.size();
    }

    public class ItemVentaView extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CustomTextViewBold tvTitle;
        public CustomTextView tvDescription;
        public CustomTextView tvQuantity;
        public CustomTextViewBold tvPrice;
        /**
         * Captured once from the inflated layout, before any bind changes the color, so it always
         * holds the layout's original colors.
         */
        private ColorStateList priceColors;



        public ItemVentaView(@NonNull View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            priceColors = tvPrice.getTextColors();
        }

        @Override
        public void onClick(View view) {

        }
    }
}
