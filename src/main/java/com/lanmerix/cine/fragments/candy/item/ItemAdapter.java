/*
 * Lists candy items in a RecyclerView with text search, selected quantities and add or delete
 * buttons, and draws each item's company logo from a separate company list. The adapter keeps the
 * full list in listItems and the displayed list in itemsFilter. The two are the same list after
 * construction or swap, while a search through getFilter replaces itemsFilter with a separate
 * result list ordered by selected quantity, highest first. Taps are only forwarded to IonTouchItem
 * and the adapter changes no quantities, so the caller updates items and then calls swap or
 * triggers a rebind to refresh rows.
 */
package com.lanmerix.cine.fragments.candy.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.HelpFilter;
import com.lanmerix.cine.utils.ImageLoaderUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumFormatCandy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemView> implements Filterable {

    private Context context;
    private ArrayList<Item> listItems;
    /**
     * Rows come from this list: getItemCount and onBindViewHolder read it, never listItems
     * directly.
     */
    private ArrayList<Item> itemsFilter;
    private ArrayList<Company> listCompanies;
    private IonTouchItem listener;

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the main thread,
        // so only publishResults assigns itemsFilter.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<Item> resultList;
                if (charString.isEmpty()) {
                    // An empty query takes a copy of listItems, so the sort below leaves
                    // listItems in its order.
                    resultList = new ArrayList<>(listItems);
                } else {

                    // A non-empty query keeps any item already selected (quantity above 0)
                    // whatever its text, plus items whose name or description contains the query
                    // ignoring case; a null name or description simply fails that test. Example:
                    // query "pop" keeps "Popcorn" with quantity 0 and "Water" with quantity 2.
                    ArrayList<Item> filteredList = new ArrayList<>();

                    for (Item item : listItems) {
                        if ((item.getQuantitySelect() > 0) ||
                                ((item.getName() != null && item.getName().toLowerCase().contains(charString.toLowerCase())) ||
                                        (item.getDescription() != null && item.getDescription().toLowerCase().contains(charString.toLowerCase())))) {
                            filteredList.add(item);
                        }

                    }

                    resultList = filteredList;

                }
                // A stable ascending sort followed by reverse puts the highest quantity first, and
                // equal quantities end in reversed order: A(0), X(2), B(0) sorts to A, B, X and
                // reverses to X(2), B(0), A(0).
                Collections.sort(resultList, new Comparator<Item>() {
                    @Override
                    public int compare(Item o1, Item o2) {
                        return Integer.compare(o1.getQuantitySelect(), o2.getQuantitySelect());
                    }
                });

                Collections.reverse(resultList);
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                filterResults.count = resultList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast matches the ArrayList that performFiltering stores in values.
                itemsFilter = (ArrayList<Item>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public ItemAdapter(ArrayList<Item> listItems, ArrayList<Company> listCompanies, IonTouchItem listener) {

        // The adapter fills its own new list, so later adds or removes on the caller's list do not
        // change the rows; the Item objects themselves are shared.
        this.listItems = new ArrayList<>();

        if (this.listItems == null)
            this.listItems = new ArrayList<>();
        else {
            this.listItems.addAll(listItems);
            // itemsFilter aliases listItems here, so until a search runs, reordering by sortItems
            // and refills by swap show up in the rows directly.
            this.itemsFilter = this.listItems;
            this.listCompanies = listCompanies;
        }

        this.listener = listener;
    }

    /**
     * Clears and refills the owned list in place instead of replacing it. itemsFilter is pointed
     * back at it, which drops any search result until the filter runs again.
     */
    public void swap(ArrayList<Item> listItems, ArrayList<Company> listCompanies) {
        this.listItems.clear();
        this.listItems.addAll(listItems);
        this.itemsFilter = this.listItems;
        this.listCompanies = listCompanies;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy; while itemsFilter aliases it, changes to it are
     * what the rows show.
     */
    public ArrayList<Item> getListItems() {
        return listItems;
    }

    /**
     * Reorders the full list in place, most-selected first; itemsFilter shares this list until a
     * search replaces it with a separate list, which this sort does not reorder.
     */
    public void sortItems() {
        Collections.sort(listItems, new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                return Integer.compare(o1.getQuantitySelect(), o2.getQuantitySelect());
            }
        });
        Collections.reverse(listItems);
    }

    @Override
    public ItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is captured when holders are created and reused while binding for theme colors
        // and image loading.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_item, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(ItemView holder, int position) {
        final Item item = itemsFilter.get(position);

        holder.ivCompanyIcon.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
        holder.ivCompanyIcon.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        holder.ivLogo.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
        holder.ivLogo.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        // The name is lowercased without a null check, so every bound item needs a non-null name.
        holder.tvName.setText(StringUtils.capitalize(item.getName().toLowerCase()));
        holder.tvName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));
        holder.tvPrice.setText("Precio: $" + MathTools.format2f(item.getPrice()));
        holder.tvPrice.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));
        holder.btnAdd.setTextColor(AttrsUtils.getContrastColor(context));
        holder.btnDelete.setTextColor(AttrsUtils.getContrastColor(context));

        ImageLoaderUtils.displayImage(context, holder.ivLogo, item.getImage());

        // Only companies whose id equals the item's company id are considered, and those without
        // an image path are skipped; if several match, the last one with an image is drawn.
        for (Company company : HelpFilter.filter(listCompanies, HelpFilter.getPredicateCompany(item.getCompanyId()))) {
            if (item.getCompanyId() == company.getId()) {
                if (company.getImage() != null && !company.getImage().isEmpty()) {
                    ImageLoaderUtils.displayImage(context, holder.ivCompanyIcon, company.getImage());
                }
            }
        }

        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items of format dynamic_candy go to onClickDynamicCombo instead of onClickAdd,
                // so the listener handles the combo choice.
                if (item.getFormat() == EnumFormatCandy.dynamic_candy) {
                    listener.onClickDynamicCombo(item);
                } else {
                    listener.onClickAdd(item);
                }
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickDelete(item);
            }
        });

        // A selected item shows its count, a highlighted background and only the delete button. An
        // unselected item shows 0 and only the add button, so each row offers exactly one of the
        // two actions.
        if (item.getQuantitySelect() > 0) {
            holder.llBackgroundItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
            holder.tvQuantity.setText("" + item.getQuantitySelect());
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.btnAdd.setVisibility(View.GONE);
        } else {
            holder.llBackgroundItem.setBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
            holder.tvQuantity.setText("0");
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnAdd.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return itemsFilter.size();
    }

    public class ItemView extends RecyclerView.ViewHolder {

        CustomMaterialButton btnAdd, btnDelete;
        CustomTextViewBold tvName;
        CustomTextView tvPrice;
        CustomTextView tvQuantity;
        CircularImageView ivLogo, ivCompanyIcon;
        LinearLayout llBackgroundItem;

        public ItemView(View itemView) {
            super(itemView);

            llBackgroundItem = itemView.findViewById(R.id.llBackgroundItem);
            ivCompanyIcon = itemView.findViewById(R.id.ivCompanyIcon);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvName = itemView.findViewById(R.id.tvName);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            btnAdd = itemView.findViewById(R.id.btnAdd);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }

    /**
     * Callbacks for the row buttons, each receiving the bound Item.
     */
    public interface IonTouchItem {

        void onClickAdd(Item item);

        void onClickDelete(Item item);

        void onClickDynamicCombo(Item item);
    }

}
