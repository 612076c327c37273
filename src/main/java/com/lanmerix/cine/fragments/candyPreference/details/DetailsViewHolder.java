/*
 * Fills one details card from a candy Item and routes its buttons to an onDetailsTouch callback.
 * The card shows the item's name, description, unit price, image, background, total and chosen
 * quantity. bind stores the container and then initRecycler fills the views and attaches fresh
 * click handlers that capture the bound item. The quantity buttons change the item in place and
 * leave redrawing to the listener. updateTotal lets the owner refresh only the total text
 * afterwards. Accept reaches onAcceptClick only when the item passes both its preference and
 * quantity checks; any failure goes to notifyError.
 */
package com.lanmerix.cine.fragments.candyPreference.details;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.CandyAdapter;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;
import com.lanmerix.cine.support.candyAdapter.OnSnapPositionChangeListener;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.SquareLinearLayout;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.commons.lang.StringUtils;

public class DetailsViewHolder
        extends BaseViewHolder<DetailsContainer>
        implements View.OnClickListener, OnSnapPositionChangeListener {

    private View view;


    private DetailsContainer detailsContainer;

    private CustomMaterialButton btnCancel;
    private CustomMaterialButton btnAccept;
    private SquareLinearLayout llColorBackgroundImage;
    private ImageView ivImageCombo;
    private CustomTextViewBold tvName;
    private CustomTextView tvPrice;
    private CustomTextView tvDescription;
    private CustomTextView tvTotal;
    private CustomTextView tvQuantity;
    private ImageButton btnDecrementQuantity;
    private ImageButton btnIncrementQuantity;
    /**
     * The "#0.00" pattern keeps at least one integer digit and exactly two decimals, so 5 becomes
     * "5.00" and 0.5 becomes "0.50".
     */
    private NumberFormat formatDouble = null;
    /**
     * Called from every button handler with no null check, so the holder needs a non-null
     * listener.
     */
    private onDetailsTouch listener;

    public DetailsViewHolder(View itemView, final onDetailsTouch listener) {
        super(itemView);
        this.view = itemView;
        btnCancel = view.findViewById(R.id.btnCancel);
        btnAccept = view.findViewById(R.id.btnAccept);
        llColorBackgroundImage = view.findViewById(R.id.llColorBackgroundImage);
        ivImageCombo = view.findViewById(R.id.ivImageCombo);
        tvName = view.findViewById(R.id.tvName);
        tvPrice = view.findViewById(R.id.tvPrice);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvQuantity = view.findViewById(R.id.etQuantity);
        btnDecrementQuantity = view.findViewById(R.id.btnDecrementQuantity);
        btnIncrementQuantity = view.findViewById(R.id.btnIncrementQuantity);
        formatDouble = new DecimalFormat("#0.00");
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns -1 (NO_POSITION) when the holder is not tied to an adapter
        // item, so such clicks stop here.
        if (getAdapterPosition() < 0) return;
    }

    @Override
    public void bind(DetailsContainer detailsContainer) {
        this.detailsContainer = detailsContainer;
        // The container must be stored first because initRecycler reads it.
        initRecycler();
    }

    @Override
    public void onSnapPositionChange(int position) {
        Log.e("Snap position ->", "$position");
        // This is a static field shared by every holder that reads it; GroupPreferenceViewHolder
        // scrolls its grid to this position.
        CandyAdapter.lastPosition = position;
    }

    /**
     * This reads the bound container, so it only works after bind; it shows the item's current
     * total, for example after a quantity button changed it.
     */
    public void updateTotal() {
        Item item = detailsContainer.getItem();
        // If formatting throws, the raw value is shown with the same dollar prefix, so the old
        // total never stays on screen.
        try {
            tvTotal.setText("$" + formatDouble.format(item.getTotalPrice()));
        } catch (Exception e) {
            tvTotal.setText("$" + item.getTotalPrice());
            e.printStackTrace();
        }
    }

    /**
     * Holders are reused, so each bind rewrites the views and replaces the earlier click
     * listeners, and the handlers act on the most recently bound item.
     */
    private void initRecycler() {
        final Item item = detailsContainer.getItem();

        // StringUtils.isBlank treats null, empty and whitespace-only text as blank.
        if (!StringUtils.isBlank(item.getName())) {
            tvName.setText(item.getName());
        } else {
            tvName.setVisibility(View.GONE);
        }

        if (!StringUtils.isBlank(item.getDescription())) {
            tvDescription.setText(item.getDescription());
            // The description is made visible again explicitly, because a recycled holder may have
            // hidden it for an earlier item.
            tvDescription.setVisibility(View.VISIBLE);
        } else {
            tvDescription.setVisibility(View.GONE);
        }

        try {
            tvPrice.setText("$" + formatDouble.format(item.getPrice()));
        } catch (Exception e) {
            tvPrice.setText("$" + item.getPrice());
            e.printStackTrace();
        }

        // A null or empty image URL loads the launcher icon itself; that icon is also the
        // placeholder while loading and the image shown on error.
        if(item.getImage()!=null&&!item.getImage().isEmpty()) {
            Picasso.get()
                    .load(item.getImage())
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(ivImageCombo);
        }else{
            Picasso.get()
                    .load(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(ivImageCombo);
        }

        llColorBackgroundImage.setBackground(item.getBackground(view.getContext()));

        try {
            tvTotal.setText("$" + formatDouble.format(item.getTotalPrice()));
        } catch (Exception e) {
            tvTotal.setText("$" + item.getTotalPrice());
            e.printStackTrace();
        }

        // Concatenating with "" hands setText a String, so the number is shown as text and is not
        // taken as a resource id by the setText(int) overload.
        tvQuantity.setText("" + item.getQuantitySelect());

        // The holder does not redraw the quantity or total itself; they change on screen only when
        // the listener refreshes them, for example through updateTotal or a rebind.
        btnDecrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.decrementQuantitySelect();
                listener.onQuantityModify();
            }
        });

        btnIncrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.incrementQuantitySelect();
                listener.onQuantityModify();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClick();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are checked before quantity, and both failures call the same
                // notifyError, so the listener cannot tell which check failed.
                if (item.isValidPreferenceSelect()) {
                    if (item.isValidQuantitySelect()) {
                        listener.onAcceptClick();

                    } else {
                        listener.notifyError();
                    }
                } else {
                    listener.notifyError();
                }
            }
        });

        Log.e("Position adapter ->", "$adapterPosition");
    }

    /**
     * Callbacks the owner of the card implements to react to its buttons.
     */
    public interface onDetailsTouch {
        void onCancelClick();

        void onAcceptClick();

        void onQuantityModify();

        void notifyError();
    }
}
