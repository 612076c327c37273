/*
 * Binds a TitleGroupPreferenceContainer into a row that shows only the product's name in tvTitle.
 * The holder also listens for clicks and for snap position changes. A snap writes the new position
 * into the static CandyAdapter.lastPosition, which is state shared with that adapter.
 */
package com.lanmerix.cine.fragments.candyPreference.titleGroupPreference;

import android.util.Log;
import android.view.View;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.CandyAdapter;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;
import com.lanmerix.cine.support.candyAdapter.OnSnapPositionChangeListener;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;

public class TitleGroupPreferenceViewHolder extends BaseViewHolder<TitleGroupPreferenceContainer> implements View.OnClickListener,  OnSnapPositionChangeListener {
    private View view;
    private CustomTextView tvTitle;

    public TitleGroupPreferenceViewHolder(View view) {
        super(view);
        this.view = view;
        // The title view is looked up once here, so each bind only sets text.
        tvTitle = (CustomTextView) view.findViewById(R.id.tvTitle);
    }


    @Override
    public void bind(TitleGroupPreferenceContainer data) {
        initRecycler(data);
    }

    @Override
    public void onClick(View v) {
        int currentPosition = getAdapterPosition();
        if (currentPosition < 0) return;
    }

    @Override
    public void onSnapPositionChange(int position) {
        Log.e("Snap position ->", "$position");
        CandyAdapter.lastPosition = position;
    }

    private void initRecycler(final TitleGroupPreferenceContainer data) {
        // Needs a non-null product on the container, since its name is read directly.
        tvTitle.setText(data.getProduct().getName());
        Log.e("Position adapter ->", "$adapterPosition");

    }

}
