/*
 * Draws one row per Item with name, price, optional description, image, selected quantity and line
 * total, plus either an add or a delete button. Taps go to the IonTouchItem listener along with
 * the row's item. The adapter never changes items itself, so the owner must change the list and
 * notify. The context saved when holders are created is used later to resolve theme colours while
 * binding.
 */
package com.lanmerix.cine.fragments.categoryCandy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ItemAdapterCategory extends RecyclerView.Adapter<ItemAdapterCategory.ItemAdapterCategoryView>{
    private Context context;
    private ArrayList<Item> listItems;
    private IonTouchItem listener;

    public ItemAdapterCategory(ArrayList<Item> listItem, IonTouchItem listener){
        // A null list becomes an empty list, so getItemCount and binding still work with no data.
        if(listItem==null)
            this.listItems = new ArrayList<>();
        else
            this.listItems = listItem;

        this.listener = listener;
    }

    public void swap(ArrayList<Item> listItem){
        // The old list is emptied in place before the reference is replaced. Any other holder of
        // that list object sees it empty, and a caller passing the same list back ends up with an
        // empty list.
        listItems.clear();
        this.listItems = listItem;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemAdapterCategoryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Saved for onBindViewHolder, which reads theme attributes from it, so binding relies on a
        // holder having been created first.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_item_in_category,parent,false);
        ItemAdapterCategoryView holder = new ItemAdapterCategoryView(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemAdapterCategoryView holder, int position) {
        Item item = listItems.get(position);
        holder.tvName.setText(item.getName());
        holder.tvName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));
        holder.tvPrice.setText("Precio: $"+item.getPrice());
        holder.tvPrice.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));
        // isBlank treats null, empty and whitespace-only text alike, so such descriptions hide the
        // view instead of leaving an empty gap.
        if(!StringUtils.isBlank(item.getDescription())) {
            holder.tvDescription.setText(item.getDescription());
            holder.tvDescription.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));
            holder.tvDescription.setVisibility(View.VISIBLE);
        }else {
            holder.tvDescription.setVisibility(View.GONE);
        }
        // The total is quantity times unit price, e.g. 3 at 12.5 gives 37.5, and is formatted by
        // MathTools.format2f. The price line above is shown unformatted.
        double total = item.getQuantitySelect() * item.getPrice();
        holder.tvTotal.setText("Total: $"+ MathTools.format2f(total));
        holder.tvTotal.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));
        holder.btnAdd.setTextColor(AttrsUtils.getContrastColor(context));
        holder.btnDelete.setTextColor(AttrsUtils.getContrastColor(context));

        // Picasso shows the empty-candy drawable while the image loads and again if loading fails.
        Picasso.get()
                .load(item.getImage())
                .error(R.drawable.ic_empty_candy)
                .placeholder(R.drawable.ic_empty_candy)
                .into(holder.ivIcon);

        // Listeners are set on every bind, so a recycled row calls back with the item it now
        // shows, not the one it was first bound to.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickAdd(item);
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickDelete(item);
            }
        });

        // Exactly one of the two buttons is visible. A selected item (quantity above 0) gets the
        // highlight background and delete, and any other item gets add and a quantity of 0.
        if(item.getQuantitySelect()>0){
            holder.llBackgroundItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
            holder.tvQuantity.setText(""+item.getQuantitySelect());
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.GONE);
        }else{
            holder.llBackgroundItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
            holder.tvQuantity.setText("0");
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }


    /**
     * Caches the row's child views so binding doesn't repeat findViewById.
     */
    public class ItemAdapterCategoryView extends RecyclerView.ViewHolder{
        LinearLayout llBackgroundItem, llData;
        ImageView ivIcon;
        CustomButton btnAdd, btnDelete;
        CustomTextView tvDescription, tvQuantity;
        CustomTextViewBold tvName, tvPrice, tvTotal;

        public ItemAdapterCategoryView(@NonNull View itemView) {
            super(itemView);
            llBackgroundItem = itemView.findViewById(R.id.llBackgroundItem);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            llData = itemView.findViewById(R.id.llData);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            btnAdd = itemView.findViewById(R.id.btnAdd);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            tvTotal = itemView.findViewById(R.id.tvTotal);
        }
    }

    public interface IonTouchItem{
        public void onClickAdd(Item item);
        public void onClickDelete(Item item);
    }
}
