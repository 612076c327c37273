/*
 * Gives candy list holders one typed bind method, so an adapter can pass each holder its element
 * without casting.
 */
package com.lanmerix.cine.support.candyAdapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of the candy lists: each subclass fills its views from one element in bind.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(T element);
}
