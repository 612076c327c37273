/*
 * Shows one row per product with its name, description, preference text, image, random background
 * and chosen quantity, plus plus and minus buttons. A button tap changes the row's Product
 * directly and then reports it through IonTouchItem. Taps do not change productSelect; the owner
 * must push the new total through setProductSelect, or later plus taps are checked against the old
 * count.
 */
package com.lanmerix.cine.fragments.dynamicCombo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.views.SquareLinearLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductView> {

    /**
     * Units chosen across all rows and the cap on that total; both only gate the plus button.
     */
    private int productSelect = 0;
    private int maxProductSelect = 0;
    private ArrayList<Product> listProduct;

    /**
     * A null list becomes an empty one. Otherwise the caller's list is kept by reference, so its
     * rows are the ones the buttons change.
     */
    public ProductAdapter(ArrayList<Product> listProduct, IonTouchItem listener, int maxProductSelect) {
        if (listProduct == null)
            this.listProduct = new ArrayList<>();
        else
            this.listProduct = listProduct;

        this.maxProductSelect = maxProductSelect;
        this.listener = listener;
    }

    public void setProductSelect(int productSelect) {
        this.productSelect = productSelect;
    }

    public void setMaxProductSelect(int maxProductSelect) {
        this.maxProductSelect = maxProductSelect;
    }

    /**
     * Clears the shared list, which also empties the caller's list, and redraws with no rows.
     */
    public void swap(ArrayList<Product> listProduct) {
        this.listProduct.clear();
        notifyDataSetChanged();
    }

    /**
     * Updates every row with a matching id but does not redraw; the caller must notify afterwards,
     * as the fragment's notifyAdapter does.
     */
    public void swapItem(Product dataRes) {
        for (Product select: listProduct) {
            if (select.getId() == dataRes.getId()) {
                select.setQuantitySelect(dataRes.getQuantitySelect());
                select.setPreferencesGroup(dataRes.getPreferencesGroup());
            }
        }
    }

    /**
     * Taken from the parent in onCreateViewHolder and used during binding to build row
     * backgrounds.
     */
    private Context context;
    private IonTouchItem listener;

    @Override
    public ProductView onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_product, parent, false);
        return new ProductView(view);
    }

    @Override
    public void onBindViewHolder(final ProductView holder, int position) {
        final Product product = this.listProduct.get(position);

        // isBlank hides null, empty and whitespace-only text, while the preference text below is
        // hidden only when null or empty.
        if (!StringUtils.isBlank(product.getName())) {
            holder.tvName.setText(product.getName());
            holder.tvName.setVisibility(View.VISIBLE);
        } else {
            holder.tvName.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(product.getDescription())) {
            holder.tvDescription.setText(product.getDescription());
            holder.tvDescription.setVisibility(View.VISIBLE);
        } else {
            holder.tvDescription.setVisibility(View.GONE);
        }

        if (product.getPreferenceText() != null && !product.getPreferenceText().isEmpty()) {
            holder.tvPreference.setText(product.getPreferenceText());
            holder.tvPreference.setVisibility(View.VISIBLE);
        } else {
            holder.tvPreference.setVisibility(View.GONE);
        }

        if (product.getImage() != null && !product.getImage().isEmpty()) {
            Picasso.get().load(product.getImage())
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.ivImageCombo);
        } else {
            Picasso.get().load(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(holder.ivImageCombo);
        }

        holder.llColorBackgroundImage.setBackground(product.getBackgroundRandom(context));
        holder.etQuantity.setText(product.getQuantitySelect() + "");

        // The click handlers are rebuilt on each bind so they act on the product now at this
        // position.
        holder.btnIncrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the total across all rows, not this row alone: with cap 3 and 3 units
                // already chosen, the tap is ignored.
                if (productSelect < maxProductSelect) {
                    product.incrementQuantitySelect();
                    listener.onClickAdd(product);
                }
            }
        });

        holder.btnDecrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row's quantity cannot go below zero, so a minus tap at zero sends no callback.
                if (product.getQuantitySelect() > 0) {
                    product.decrementQuantitySelect();
                    listener.onClickDelete(product);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.listProduct.size();
    }

    public class ProductView extends RecyclerView.ViewHolder {

        SquareLinearLayout llColorBackgroundImage;
        ImageView ivImageCombo;
        CustomTextView tvName;
        CustomTextView tvDescription;
        CustomTextView tvPreference;
        CustomEditText etQuantity;
        ImageButton btnDecrementQuantity;
        ImageButton btnIncrementQuantity;

        public ProductView(View itemView) {
            super(itemView);
            llColorBackgroundImage = itemView.findViewById(R.id.llColorBackgroundImage);
            ivImageCombo = itemView.findViewById(R.id.ivImageCombo);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvPreference = itemView.findViewById(R.id.tvPreference);

            etQuantity = itemView.findViewById(R.id.etQuantity);
            btnDecrementQuantity = itemView.findViewById(R.id.btnDecrementQuantity);
            btnIncrementQuantity = itemView.findViewById(R.id.btnIncrementQuantity);
        }
    }

    /**
     * Both methods are called after the product's quantity has already changed.
     */
    public interface IonTouchItem {
        void onClickAdd(Product dataRes);
        void onClickDelete(Product dataRes);
    }
}
