/*
 * Feeds a vertical list whose rows are either news rows or category rows, each wrapping its own
 * inner list. swapData copies the caller's items and keeps the context used for inflation.
 * getItemViewType maps each item's class to a numeric type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the item to that holder. Taps travel up from the
 * holders through newsClick and onCategoryClick to the two listeners given to the constructor.
 */
package com.lanmerix.cine.fragments.candy;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.candy.category.CategoryContainer;
import com.lanmerix.cine.fragments.candy.category.CategoryViewHolder;
import com.lanmerix.cine.fragments.candy.news.NewsContainer;
import com.lanmerix.cine.fragments.candy.news.NewsViewHolder;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Item;

import java.util.ArrayList;

public class CandyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NewsViewHolder.onTouch, CategoryViewHolder.IonTouchCategory {

    /**
     * Each element must be a NewsContainer or a CategoryContainer, since any other class makes
     * getItemViewType throw. It stays null until the first swapData call.
     */
    private ArrayList<Comparable> data;
    private onTouch listener;
    private IonTouchCategory listenerCategory;
    public static SparseIntArray positionList = new SparseIntArray();
    /**
     * Shared by every category row. CategoryViewHolder writes the snapped position here and
     * scrolls its inner list back to it on each bind, so a rebound category row returns to the
     * position last recorded.
     */
    public static int lastPosition = 0;

    private Context context;

    /**
     * Ties each row class to the int view type that RecyclerView passes back. For example, a
     * NewsContainer gives NEWS, getValor returns 1, and type 1 maps back to NEWS.
     */
    private enum TypeData {
        NEWS(1),
        CATEGORY(2);

        private final int valor;

        TypeData(int valor) {
            this.valor = valor;
        }

        public int getValor() {
            return valor;
        }

        public static TypeData getTypeData(int type) {
            switch (type) {
                case 1:
                    return NEWS;
                case 2:
                    return CATEGORY;
                default:
                    return null;
            }
        }

        public static TypeData getTypeData(Comparable data) {
            if (data instanceof NewsContainer) {
                return NEWS;
            } else if (data instanceof CategoryContainer) {
                return CATEGORY;
            } else {
                return null;
            }
        }
    }

    CandyAdapter(onTouch listener, IonTouchCategory listenerCategory) {
        this.listener = listener;
        this.listenerCategory = listenerCategory;
    }

    /**
     * Copies the items into the adapter's own list instead of keeping the caller's reference, so
     * later changes to the caller's list are not seen until the next swap. The whole list is
     * redrawn afterwards, and the context kept here is the one used for inflation.
     */
    void swapData(Context context, ArrayList<Comparable> data) {
        this.context = context;
        if (this.data != null) {
            this.data.clear();
        } else {
            this.data = new ArrayList<>();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;
        switch (TypeData.getTypeData(viewType)) {
            case NEWS:
                v = LayoutInflater.from(context).inflate(R.layout.inner_recycler, parent, false);
                vh = new NewsViewHolder(v,this);
                break;
            case CATEGORY:
                v = LayoutInflater.from(context).inflate(R.layout.inner_recycler_category, parent, false);
                vh = new CategoryViewHolder(v,this);
                break;
            default:
                throw new IllegalStateException("Unexpected value: ");
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is derived from the item's class and not stored. A NewsContainer at any
        // position yields 1 and a CategoryContainer yields 2.
        switch (TypeData.getTypeData(data.get(position))) {
            case NEWS:
                return TypeData.NEWS.getValor();
            case CATEGORY:
                return TypeData.CATEGORY.getValor();
            default:
                throw new IllegalStateException("Unexpected value: " + data.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the item, so the cast below matches the holder that
        // onCreateViewHolder built for that same type.
        switch (TypeData.getTypeData(getItemViewType(position))) {
            case NEWS:
                ((NewsViewHolder) holder).bind((NewsContainer) data.get(position));
                break;
            case CATEGORY:
                ((CategoryViewHolder) holder).bind((CategoryContainer) data.get(position));
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + data.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface onTouch {
        void newsClick(Item item);
    }

    public interface IonTouchCategory {
        void onCategoryClick(Category category);
    }

    /**
     * Passes a news tap from a NewsViewHolder on to the listener given to the constructor.
     */
    @Override
    public void newsClick(Item item) {
        listener.newsClick(item);
    }

    /**
     * Passes on a category tap that started in CategoryAdapter and went through
     * CategoryViewHolder.
     */
    @Override
    public void onCategoryClick(Category category) {
        listenerCategory.onCategoryClick(category);
    }
}
