/*
 * Shows a list of Item objects as news cells, each with a round logo, a progress ring and a name.
 * The adapter keeps a reference to the list it is given, or a new empty list if given null, and
 * reads it by position when binding and counting. A tap on a logo sends the Item at that position
 * to the onTouch callback. Theme colors are resolved against the Context stored in
 * onCreateViewHolder, so binding relies on at least one holder having been created first.
 */
package com.lanmerix.cine.fragments.candy.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.ImageLoaderUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsView> {

    /**
     * Shared by reference with the caller, so changes the caller makes to this list show up here;
     * a null constructor argument gives zero items instead of a null list.
     */
    private ArrayList<Item> listItems;
    private int widthItem;
    /**
     * Taken from the parent view in onCreateViewHolder; onBindViewHolder uses it to resolve theme
     * attributes and to load images.
     */
    private Context context;
    private onTouch listener;

    /**
     * NewsViewHolder implements this and passes each tapped Item up to its own listener.
     */
    interface onTouch {
         void newsClick(Item item);
    }

    public NewsAdapter(ArrayList<Item> listItems, onTouch listener, int widthItem) {
        if (listItems == null) {
            this.listItems = new ArrayList<>();
        } else {
            this.listItems = listItems;
        }
        this.listener = listener;
        this.widthItem = widthItem;
    }

    /**
     * The old list is cleared in place before the field points at the new one, so a caller still
     * holding the old list sees it emptied; this method sends no change notification.
     */
    public void swap(ArrayList<Item> listItems) {
        this.listItems.clear();
        this.listItems = listItems;
    }

    @NonNull
    @Override
    public NewsView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        return new NewsView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsView holder, int position) {

        final Item item = listItems.get(position);

        holder.circularProgressBar.setBackgroundProgressBarColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        // Position parity picks the ring style: even positions (0, 2, ...) fill toward the left
        // with a top-to-bottom gradient, odd ones fill toward the right with a right-to-left
        // gradient, so neighbouring rings mirror each other.
        if (position % 2 == 0) {
            holder.circularProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_LEFT);
            holder.circularProgressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.TOP_TO_BOTTOM);
        } else {
            holder.circularProgressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
            holder.circularProgressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.RIGHT_TO_LEFT);
        }


        // Both branches set visibility because holders are recycled and would otherwise keep the
        // previous item's state; GONE also removes the ring from layout.
        if (item.isWasSeen()) {
            holder.circularProgressBar.setVisibility(View.GONE);
        } else {
            holder.circularProgressBar.setVisibility(View.VISIBLE);
        }


        holder.ivLogo.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
        holder.ivLogo.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        // The name is lowercased and then only its first character is upper-cased, e.g. "NEW
        // COMBO" becomes "New combo".
        holder.tvText.setText(StringUtils.capitalize(item.getName().toLowerCase()));
        holder.tvText.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));

        // A null or empty image string skips loading, so a recycled holder keeps the image it
        // showed before.
        if ((item.getImage() != null) && !item.getImage().isEmpty()) {
            ImageLoaderUtils.displayImage(context, holder.ivLogo, item.getImage());
        }

        // The list is read again when the tap happens, using the position captured at bind time,
        // so the callback gets whatever Item is at that index then.
        holder.ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.newsClick(listItems.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Looks up the cell's child views once per inflated layout so each bind reuses them.
     */
    public class NewsView extends RecyclerView.ViewHolder {

        LinearLayout llItems;
        CircularProgressBar circularProgressBar;
        CircularImageView ivLogo;
        CustomTextViewBold tvText;

        public NewsView(@NonNull View itemView) {
            super(itemView);
            llItems = itemView.findViewById(R.id.llItems);
            circularProgressBar = itemView.findViewById(R.id.circularProgressBar);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvText = itemView.findViewById(R.id.tvText);
        }
    }
}
