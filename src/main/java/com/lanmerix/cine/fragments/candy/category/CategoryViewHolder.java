/*
 * Turns one CategoryContainer row into a horizontal list of category cards. Each bind builds a
 * fresh layout manager and CategoryAdapter, then scrolls to the position shared through
 * CandyAdapter.lastPosition. Snap callbacks update that position, and category taps pass through
 * this holder to the listener it was created with.
 */
package com.lanmerix.cine.fragments.candy.category;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.CandyAdapter;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;
import com.lanmerix.cine.support.candyAdapter.OnSnapPositionChangeListener;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;

public class CategoryViewHolder extends BaseViewHolder<CategoryContainer> implements View.OnClickListener, OnSnapPositionChangeListener, CategoryAdapter.IonTouchCategory {
    private RecyclerView rvCategories;
    private CustomTextView tvTitleCategory;
    private View view;
    private IonTouchCategory listener;
    private Context context;
    public CategoryViewHolder(View itemView, IonTouchCategory listener) {
        super(itemView);
        view = itemView;
        context = view.getContext();
        rvCategories = view.findViewById(R.id.rvCategories);
        tvTitleCategory = view.findViewById(R.id.tvTitleCategory);
        this.listener = listener;
    }

    @Override
    public void bind(CategoryContainer data) {
        initRecycler(data);
    }

    @Override
    public void onClick(View v) {
        if (getAdapterPosition() < 0) {
            return;
        }
    }

    @Override
    public void onSnapPositionChange(int position) {
        // Records the snapped card in the static CandyAdapter.lastPosition, which every category
        // row shares.
        Log.e("Snap position ->", "$position");
        CandyAdapter.lastPosition = position;
    }

    private void initRecycler(CategoryContainer data) {
        // A new adapter on each bind makes the cards reflect the container just bound, not what a
        // recycled holder showed before.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvCategories.setLayoutManager(mLayoutManager);
        CategoryAdapter adapterCategory = new CategoryAdapter(data.getListCategory(),data.getListCompanies(), this);
        rvCategories.setAdapter(adapterCategory);
        // Clears any fling listener already set on the recycled inner list.
        rvCategories.setOnFlingListener(null);
        // Restores the position last recorded by onSnapPositionChange in any category row.
        mLayoutManager.scrollToPosition(CandyAdapter.lastPosition);
        Log.e("Position adapter ->", "$adapterPosition");
    }

    @Override
    public void onCategoryClick(Category category) {
        listener.onCategoryClick(category);
    }

    public interface IonTouchCategory {
        void onCategoryClick(Category category);
    }
}
