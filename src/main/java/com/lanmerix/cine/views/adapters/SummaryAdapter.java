/*
 * Lists the items of a purchase summary (tickets, promotions, candy and coupons) with an icon, a
 * price and, for promotions and coupons, a discount line. Sale coupons work out their discount
 * during binding and report the new purchase total through IUpdateTotalPrice. Each item's
 * isDiscountSet flag makes sure that total is reported only on the first bind, not again each time
 * the row is rebound. Tapping a coupon row toggles its checked flag and passes the whole list to
 * ITouchSummaryItemListener. Every bind also tells IIncludesCoupons whether any coupon or
 * promotion is present. The sale-coupon code casts the context to BuyDetailActivity and reads
 * getTotalSell from it, so that activity has to be the context given to the adapter.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.SummaryItem;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.MathTools;

import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.ViewHolder> {
    private List<SummaryItem> summaryItems;
    private Context context;
    private ITouchSummaryItemListener touchSummaryItemListener;
    private IUpdateTotalPrice updateTotalPrice;
    private IIncludesCoupons includesCoupons;
    /**
     * Purchase whose original total and applied discount value setSellValue reads, and to which it
     * passes the amount applied.
     */
    private Compra mSell;

    public SummaryAdapter(Compra sell, List<SummaryItem> summaryItems,
                          Context context, ITouchSummaryItemListener touchSummaryItemListener,
                          IUpdateTotalPrice updateTotalPrice, IIncludesCoupons includesCoupons) {
        this.summaryItems = summaryItems;
        this.context = context;
        this.touchSummaryItemListener = touchSummaryItemListener;
        this.updateTotalPrice = updateTotalPrice;
        this.includesCoupons = includesCoupons;
        this.mSell = sell;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_buy_resume, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final SummaryItem summaryItem = summaryItems.get(position);

        switch (summaryItem.getItemType()) {
            case TICKET:
                viewHolder.ivImage.setImageResource(R.drawable.ic_ticket);
                break;
            case PROMOTION:
                viewHolder.ivImage.setImageResource(R.drawable.ic_promotion);
                break;
            case CANDY:
                viewHolder.ivImage.setImageResource(R.drawable.ic_candy);
                break;
            case COUPON:
                viewHolder.ivImage.setImageResource(R.drawable.ic_coupon);
                break;
        }

        viewHolder.tvName.setText(summaryItem.getTitle());
        viewHolder.tvDescription.setText(summaryItem.getFormat());

        // Prices and discounts
        double price;
        // For a promotion, a negative discount is made positive and stored back on the item, so
        // later binds see it already positive. The price is then price times quantity minus
        // discount: price 50, quantity 3 and discount -20 gives 150 - 20 = 130.
        if (summaryItem.getItemType() == SummaryItem.Type.PROMOTION) {

            if (summaryItem.getDiscount() < 0) {
                summaryItem.setDiscount(summaryItem.getDiscount() * -1);
            }

            price = (summaryItem.getPrice() * summaryItem.getQuantity()) - summaryItem.getDiscount();
        } else if (summaryItem.getItemType() == SummaryItem.Type.CANDY) {
            // Candy uses the price as given, without multiplying by quantity.
            price = summaryItem.getPrice();
        } else {
            // Tickets and coupons use price times quantity, for example 45 × 2 = 90.
            price = summaryItem.getPrice() * summaryItem.getQuantity();
        }

        viewHolder.tvPrice.setVisibility(View.VISIBLE);
        // Coupon rows get no price or quantity text here; setCoupon's helpers either fill or hide
        // tvPrice.
        if (summaryItem.getItemType() != SummaryItem.Type.COUPON) {
            viewHolder.tvPrice.setText("$" + MathTools.format2f(price));
            viewHolder.tvQuantity.setText(context.getString(R.string.coupon_quantity) + summaryItem.getQuantity());
            viewHolder.tvQuantity.setVisibility(View.VISIBLE);
        }

        if (summaryItem.isChecked()) {
            viewHolder.rlForeground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.colorSelect));
        } else {
            viewHolder.rlForeground.setBackground(null);
        }
        // The listener keeps the selection state on the SummaryItem itself, so the state survives
        // recycling and is shown again by the checked test above. Only COUPON items react to taps;
        // other types do nothing.
        viewHolder.rlForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (summaryItem.getItemType() == SummaryItem.Type.COUPON) {
                    if (!summaryItem.isChecked()) {

                        // The background is set on click; bind shows the selection color of a
                        // checked item and the layout's own background otherwise.
                        viewHolder.rlForeground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.colorSelect));
                        summaryItem.setChecked(true);

                    } else {
                        viewHolder.rlForeground.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
                        summaryItem.setChecked(false);
                    }

                    // The listener gets the full list, so it sees every item's checked flag and
                    // not just the one that was tapped.
                    touchSummaryItemListener.onTouchSummaryItemRequest(summaryItems);
                }

            }
        });

        // Promotions and coupons swap the quantity line for the discount lines. The helper is
        // chosen first by item type and then by the coupon's unit.
        if (summaryItem.getItemType() == SummaryItem.Type.PROMOTION ||
                summaryItem.getItemType() == SummaryItem.Type.COUPON) {
            Cupon coupon = summaryItem.getCoupon();

            viewHolder.tvQuantity.setVisibility(View.GONE);
            viewHolder.tvDiscount.setVisibility(View.VISIBLE);
            viewHolder.tvPriceDiscount.setVisibility(View.VISIBLE);

            if (summaryItem.getCoupon() != null) {
                switch (summaryItem.getItemType()) {
                    case PROMOTION:
                        setPromotion(viewHolder, coupon);
                        break;
                    case COUPON:
                        setCoupon(viewHolder, summaryItem, coupon);
                        break;
                }
            }
        } else {
            viewHolder.tvQuantity.setVisibility(View.VISIBLE);
            viewHolder.tvDiscount.setVisibility(View.GONE);
            viewHolder.tvPriceDiscount.setVisibility(View.GONE);
        }

        // The whole list is scanned on every bind, so the includes-coupons callback fires once per
        // bound row.
        uiIncludesCoupons();
    }



    /**
     * Set current coupon discount from promotion.
     *
     * @param viewHolder {@link com.lanmerix.cine.views.adapters.SummaryAdapter.ViewHolder}
     * @param coupon     {@link Cupon}
     */
    private void setPromotion(ViewHolder viewHolder, Cupon coupon) {
        // Promotions handle only the two tariff units; a null or sale unit leaves the price texts
        // as they were.
        if (coupon.getCouponUnity() != null) {
            switch (coupon.getCouponUnity()) {
                case PORCENTAJE_TARIFA:
                    setPromotionPercent(viewHolder, coupon);
                    break;
                case MONEDA_TARIFA:
                    setPromotionValue(viewHolder, coupon);
                    break;
            }
        }
    }

    /**
     * Set current coupon discount from sale.
     *
     * @param viewHolder {@link com.lanmerix.cine.views.adapters.SummaryAdapter.ViewHolder}
     * @param coupon     {@link Cupon}
     */
    private void setCoupon(ViewHolder viewHolder, SummaryItem summaryItem, Cupon coupon) {
        // Coupons handle only the two sale units; a null or tariff unit leaves the price texts as
        // they were.
        if (coupon.getCouponUnity() != null) {
            switch (coupon.getCouponUnity()) {
                case PORCENTAJE_VENTA:
                    setSellPercent(viewHolder, summaryItem, coupon);
                    break;
                case MONEDA_VENTA:
                    setSellValue(viewHolder, summaryItem, coupon);
                    break;
            }
        }
    }

    /**
     * Set promotion percent.
     *
     * @param viewHolder {@link com.lanmerix.cine.views.adapters.SummaryAdapter.ViewHolder}
     * @param coupon     {@link Cupon}
     */
    private void setPromotionPercent(ViewHolder viewHolder, Cupon coupon) {
        // A descuento of 15 shows as "15%", while the total line shows the amount stored in
        // getDiscount, not the percentage.
        viewHolder.tvPrice.setText(MathTools.format0f(coupon.getDescuento()) + "%");
        viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) +
                "$" + MathTools.format2f(coupon.getDiscount()));
    }

    /**
     * Set promotion value.
     *
     * @param viewHolder {@link com.lanmerix.cine.views.adapters.SummaryAdapter.ViewHolder}
     * @param coupon     {@link Cupon}
     */
    private void setPromotionValue(ViewHolder viewHolder, Cupon coupon) {
        // The fixed amount is stored back as positive, but the line shown uses getDiscount rather
        // than descuento.
        if (coupon.getDescuento() < 0) {
            coupon.setDescuento(coupon.getDescuento() * -1);
        }

        viewHolder.tvPrice.setVisibility(View.GONE);
        viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) +
                "$" + MathTools.format2f(coupon.getDiscount()));
    }

    /**
     * Set current coupon discount from sale percent.
     *
     * @param viewHolder  {@link com.lanmerix.cine.views.adapters.SummaryAdapter.ViewHolder}
     * @param summaryItem {@link SummaryItem}
     * @param coupon      {@link Cupon}
     */
    private void setSellPercent(ViewHolder viewHolder, SummaryItem summaryItem, Cupon coupon) {
        // Worked example with a total of 200 and descuento 15, which gives a discount of 30. With
        // topeMaximo -1 the new total is 170. With a cap of 25, 25 is not above 30, so the
        // discount becomes 25 and the new total is 175. With a cap of 40 the discount stays 30. A
        // cap equal to the discount takes the cap branch with the same result.
        double total = ((BuyDetailActivity) context).getTotalSell();
        viewHolder.tvPrice.setText(MathTools.format0f(coupon.getDescuento()) + "%");

        double discount = (total * coupon.getDescuento()) / 100;
        double newTotal;

        // -1 means the coupon has no maximum cap
        if (coupon.getTopeMaximo() != -1) {
            if (!(coupon.getTopeMaximo() > discount)) {
                discount = coupon.getTopeMaximo();
                newTotal = ((BuyDetailActivity) context).getTotalSell() - coupon.getTopeMaximo();
            } else {
                newTotal = ((BuyDetailActivity) context).getTotalSell() - discount;
            }
        } else {
            newTotal = ((BuyDetailActivity) context).getTotalSell() - discount;
        }

        // Binding runs again on scroll and on each notify. Only the first bind of this item stores
        // the discount and reports a new total; later binds just show the stored amount.
        if (!summaryItem.isDiscountSet()) {
            summaryItem.setDiscountSet(true);

            // If the discount would take the total below zero, the whole current total becomes the
            // discount and 0 is reported.
            if (newTotal >= 0) {
                coupon.setDiscount(discount); // Update current coupon
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(discount));
                updateTotalPrice.onUpdateTotalPrice(newTotal);
            } else {
                coupon.setDiscount(((BuyDetailActivity) context).getTotalSell()); // to prevent that discount is greater than purchase
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(((BuyDetailActivity) context).getTotalSell()));
                updateTotalPrice.onUpdateTotalPrice(0);
            }
        } else {
            // When no computed discount was stored, the raw descuento value is shown instead.
            if (coupon.getDiscount() != null) {
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) +
                        "$" + MathTools.format2f(coupon.getDiscount()));
            } else {
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDescuento()));
            }
        }
    }

    /**
     * Set current coupon discount from sale value.
     *
     * @param viewHolder {@link com.lanmerix.cine.views.adapters.SummaryAdapter.ViewHolder}
     * @param summaryItem {@link SummaryItem}
     * @param coupon {@link Cupon}
     */
    private void setSellValue(ViewHolder viewHolder, SummaryItem summaryItem, Cupon coupon) {
        if (coupon.getDescuento() < 0) {
            coupon.setDescuento(coupon.getDescuento() * -1);
        }

        // Unlike the percent case, this starts from mSell's original total minus its current
        // discount value rather than from the activity's total. For example, 300 - 50 - 100 leaves
        // a new total of 150.
        double newTotal = mSell.getOriginalTotal() - mSell.getDiscountValue() - coupon.getDescuento();
        viewHolder.tvPrice.setVisibility(View.GONE);

        if (!summaryItem.isDiscountSet()) {
            summaryItem.setDiscountSet(true);

            if (newTotal >= 0) {
                mSell.setSumDiscountValue(coupon.getDescuento());
                coupon.setDiscount((double) coupon.getDescuento()); // Update current coupon
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(coupon.getDescuento()));
                updateTotalPrice.onUpdateTotalPrice(newTotal);
            } else {
                // When the fixed amount exceeds what remains, the activity's current total is used
                // as the applied discount and 0 is reported as the new total.
                coupon.setDiscount(((BuyDetailActivity) context).getTotalSell()); // to prevent that discount is greater than purchase
                mSell.setSumDiscountValue(coupon.getDiscount());
                double value = ((double) coupon.getDiscount());
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) + "$" + MathTools.format2f(value));
                updateTotalPrice.onUpdateTotalPrice(0);
            }
        } else {
            // Later binds reuse the stored discount, falling back to descuento when none was
            // stored.
            if (coupon.getDiscount() != null) {
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) +
                        "$" + MathTools.format2f(coupon.getDiscount()));
            } else {
                viewHolder.tvPriceDiscount.setText(context.getString(R.string.summary_total) +
                        "$" + MathTools.format2f(coupon.getDescuento()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return summaryItems.size();
    }

    /**
     * Remove item at the given position.
     */
    public void removeItem(int position) {
        // Only the removed row is animated out. restoreItem puts an item back at a given index,
        // which lets a removal be undone.
        summaryItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Restore item at the given position.
     */
    public void restoreItem(SummaryItem item, int position) {
        summaryItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Updates UI when includes promotions or coupons.
     */
    private void uiIncludesCoupons() {
        // The result is true when at least one COUPON or PROMOTION item is present, and false for
        // an empty list.
        boolean includes = false;

        for (SummaryItem summaryItem : summaryItems) {
            if (summaryItem.getItemType() == SummaryItem.Type.COUPON ||
                    summaryItem.getItemType() == SummaryItem.Type.PROMOTION) {
                includes = true;
            }
        }

        if (includes) {
            includesCoupons.onIncludeCoupons(true);
        } else {
            includesCoupons.onIncludeCoupons(false);
        }
    }


    /**
     * Custom view holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private TextView tvName;
        private TextView tvDescription;
        private TextView tvQuantity;
        private TextView tvPrice;
        public RelativeLayout rlForeground;
        private TextView tvDiscount;
        private TextView tvPriceDiscount;

        public ViewHolder(View view) {
            super(view);

            // Child views are looked up once per inflated row; rlForeground is the row area that
            // takes the selection color and the clicks.
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            tvQuantity = (TextView) view.findViewById(R.id.tvQuantity);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            rlForeground = (RelativeLayout) view.findViewById(R.id.rlForeground);
            tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
            tvPriceDiscount = (TextView) view.findViewById(R.id.tvPriceDiscount);
        }
    }

    /**
     * Custom listener notified when a coupon item is touched.
     */
    public interface ITouchSummaryItemListener {
        void onTouchSummaryItemRequest(List<SummaryItem> items);
    }

    /**
     * Custom listener to update the total price of the purchase
     * with promotions or coupons.
     */
    public interface IUpdateTotalPrice {
        void onUpdateTotalPrice(double total);
    }

    /**
     * Custom listener to notify whether the summary
     * includes promotions or coupons.
     */
    public interface IIncludesCoupons {
        void onIncludeCoupons(boolean includes);
    }
}
