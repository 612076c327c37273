/*
 * Row holder that shows one NewsContainer as a horizontal strip of news cells. Each bind creates a
 * new layout manager and a NewsAdapter over the container's new items and that container's story
 * width. Taps on a cell come back through this holder's NewsAdapter.onTouch and go to the listener
 * passed in at construction. The strip's scroll position is shared through the static
 * CandyAdapter.lastPosition: snap changes write it and each bind scrolls back to it.
 */
package com.lanmerix.cine.fragments.candy.news;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.CandyAdapter;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.support.candyAdapter.BaseViewHolder;
import com.lanmerix.cine.support.candyAdapter.OnSnapPositionChangeListener;

public class NewsViewHolder extends BaseViewHolder<NewsContainer>
        implements View.OnClickListener, OnSnapPositionChangeListener, NewsAdapter.onTouch {


    public interface onTouch {
         void newsClick(Item item);
    }

    private View view;
    private RecyclerView recyclerView;
    private onTouch listener;

    @Override
    public void newsClick(Item item) {
        listener.newsClick(item);
    }

    public NewsViewHolder(View view, onTouch listener) {
        super(view);
        this.view = view;
        this.recyclerView = view.findViewById(R.id.recyclerView);
        this.listener = listener;
    }

    @Override
    public void bind(NewsContainer element) {
        initRecycler(element);
    }

    @Override
    public void onClick(View v) {
        if (getAdapterPosition() < 0) {

        } else {

        }

    }


    @Override
    public void onSnapPositionChange(int position) {
        Log.e("Snap position ->", "$position");
        // The field is static, so the value outlives this holder and is what the next bind scrolls
        // to.
        CandyAdapter.lastPosition = position;
    }

    private void initRecycler(NewsContainer element) {

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);

        NewsAdapter newsAdapter = new NewsAdapter(element.getListItems(), this, element.getWidthStories());
        recyclerView.setAdapter(newsAdapter);

        // Removes any fling listener already on the view; a SnapHelper will not attach while one
        // is set, and this holder is bound again and again.
        recyclerView.setOnFlingListener(null);

        // Restores the last snapped position, which every row of this type shares through the
        // static field.
        linearLayoutManager.scrollToPosition(CandyAdapter.lastPosition);
        Log.e("Position adapter ->", "$adapterPosition");
    }
}
