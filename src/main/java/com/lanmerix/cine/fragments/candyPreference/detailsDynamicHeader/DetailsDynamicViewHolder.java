/*
 * Handles the details card of a dynamic product, routing its cancel and accept buttons to an
 * onDetailsDynamicTouch callback. bind stores the container and then initRecycler attaches the
 * click handlers. Accept checks the container's Product, preferences first and then quantity, and
 * calls onAcceptDynamicClick only when both pass; either failure calls notifyError.
 */
package com.lanmerix.cine.fragments.candyPreference.detailsDynamicHeader;

import android.util.Log;
import android.view.View;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.CandyAdapter;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;
import com.lanmerix.cine.support.candyAdapter.OnSnapPositionChangeListener;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

public class DetailsDynamicViewHolder
        extends BaseViewHolder<DetailsDynamicContainer>
        implements View.OnClickListener, OnSnapPositionChangeListener {

    private View view;


    private DetailsDynamicContainer detailsDynamicContainer;

    private CustomMaterialButton btnCancel;
    private CustomMaterialButton btnAccept;
    private CustomTextViewBold tvName;
    private onDetailsDynamicTouch listener;

    public DetailsDynamicViewHolder(View itemView, final onDetailsDynamicTouch listener) {
        super(itemView);
        this.view = itemView;
        btnCancel = view.findViewById(R.id.btnCancel);
        btnAccept = view.findViewById(R.id.btnAccept);
        tvName = view.findViewById(R.id.tvName);
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving while the holder has no adapter position (-1) are ignored.
        if (getAdapterPosition() < 0) return;

    }

    @Override
    public void bind(DetailsDynamicContainer detailsDynamicContainer) {
        this.detailsDynamicContainer = detailsDynamicContainer;
        initRecycler();
    }

    @Override
    public void onSnapPositionChange(int position) {
        Log.e("Snap position ->", "$position");
        // Writes the static position shared with the other candy holders, which
        // GroupPreferenceViewHolder uses to scroll its grid.
        CandyAdapter.lastPosition = position;
    }


    private void initRecycler() {
        detailsDynamicContainer.getItem();


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelDynamicClick();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product is read from the container at click time, so the checks see any
                // preference changes made after bind.
                if(detailsDynamicContainer.getProduct().isValidPreferenceSelect()){
                    if(detailsDynamicContainer.getProduct().isValidQuantitySelect()){
                       listener.onAcceptDynamicClick();
                    }else{
                        listener.notifyError();
                    }
                }else{
                    listener.notifyError();
                }

            }
        });

        Log.e("Position adapter ->", "$adapterPosition");
    }

    /**
     * Callbacks the owner implements; notifyError covers both a failed preference check and a
     * failed quantity check.
     */
    public interface onDetailsDynamicTouch {
        void onCancelDynamicClick();
        void onAcceptDynamicClick();
        void notifyError();
    }

}
