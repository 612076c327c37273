/*
 * Shows a list of Company or Category objects as tappable filter rows in a RecyclerView, marking
 * at most one selected company and one selected category with a visible icon. The selection lives
 * in the public fields companySelect and categorySelect. Each tap toggles the row, reports the
 * selection or removal through IonTouchFilter, updates the matching field and rebinds every row so
 * the previous selection's icon is hidden. Rows are matched to the selection by object identity,
 * not by equals.
 */
package com.lanmerix.cine.fragments.candy.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.ImageLoaderUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterView> {

    /**
     * Selected category and company, compared with == in onBindViewHolder; null means none is
     * selected. After a swap to fresh objects, a kept reference matches no row.
     */
    public Category categorySelect;
    public Company companySelect;

    private IonTouchFilter listener;
    /**
     * The raw Comparable element type lets one adapter hold either companies or categories;
     * onBindViewHolder picks the branch per element with instanceof.
     */
    private ArrayList<? extends Comparable> listFilter;
    private Context context;

    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of failing.
     */
    public FilterAdapter(ArrayList<? extends Comparable> listFilter, IonTouchFilter listener) {
        if (listFilter != null)
            this.listFilter = listFilter;
        else
            this.listFilter = new ArrayList<>();
        this.listener = listener;
    }

    public void swap(ArrayList<? extends Comparable> listFilter) {
        this.listFilter = new ArrayList<>();
        this.listFilter = listFilter;
        notifyDataSetChanged();
    }

    /**
     * Clears only the field; rows already on screen keep their icon until the next rebind.
     */
    public void resetCategorySelect() {
        categorySelect = null;
    }

    @Override
    public FilterView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context is captured when holders are created and reused in onBindViewHolder to resolve
        // theme attributes and load images.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        return new FilterView(view);
    }

    @Override
    public void onBindViewHolder(final FilterView holder, int position) {

        final Comparable filter = listFilter.get(position);

        // Colors are reapplied on every bind because holders are recycled between rows.
        holder.ivLogo.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
        holder.ivLogo.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));
        holder.tvName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));

        if (filter instanceof Company) {

            holder.tvName.setText(StringUtils.capitalize(((Company) filter).getName()));

            // An image load starts only for a non-null, non-empty path.
            if (((Company) filter).getImage() != null && !((Company) filter).getImage().isEmpty())
                ImageLoaderUtils.displayImage(context, holder.ivLogo, ((Company) filter).getImage());

            if (filter == companySelect) {
                holder.ivIcon.setVisibility(View.VISIBLE);
            } else {
                holder.ivIcon.setVisibility(View.GONE);
            }

            holder.llFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The icon's visibility serves as the toggle state: hidden means this tap
                    // selects, shown means it deselects. The listener is told before the field
                    // changes, and notifyDataSetChanged then rebinds all rows, so selecting
                    // company B after A hides A's icon because A is no longer == companySelect.
                    if (holder.ivIcon.getVisibility() == View.GONE) {
                        holder.ivIcon.setVisibility(View.VISIBLE);
                        listener.onCompanyFilter((Company) filter);
                        companySelect = (Company) filter;
                    } else {
                        holder.ivIcon.setVisibility(View.GONE);
                        listener.onDeleteCompanyFilter((Company) filter);
                        companySelect = null;
                    }
                    notifyDataSetChanged();
                }
            });


        } else if (filter instanceof Category) {

            // Category names are lowercased before capitalizing, so "SNACKS" shows as "Snacks",
            // while company names keep their casing after the first letter.
            holder.tvName.setText(StringUtils.capitalize(((Category) filter).getName().toLowerCase()));

            if (((Category) filter).getImage() != null && !((Category) filter).getImage().isEmpty())
                ImageLoaderUtils.displayImage(context, holder.ivLogo, ((Category) filter).getImage());

            if (filter == categorySelect) {
                holder.ivIcon.setVisibility(View.VISIBLE);
            } else {
                holder.ivIcon.setVisibility(View.GONE);
            }

            holder.llFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.ivIcon.getVisibility() == View.GONE) {
                        holder.ivIcon.setVisibility(View.VISIBLE);
                        listener.onCategoryFilter((Category) filter);
                        categorySelect = (Category) filter;
                    } else {
                        holder.ivIcon.setVisibility(View.GONE);
                        listener.onDeleteCategoryFilter((Category) filter);
                        categorySelect = null;
                    }
                    notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return listFilter.size();
    }

    public class FilterView extends RecyclerView.ViewHolder {

        LinearLayout llFilter;
        CircularImageView ivLogo;
        ImageView ivIcon;
        CustomTextView tvName;

        public FilterView(View itemView) {
            super(itemView);

            llFilter = itemView.findViewById(R.id.llFilter);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Callbacks for a tap that selects a row (onCategoryFilter, onCompanyFilter) or deselects it
     * (onDeleteCategoryFilter, onDeleteCompanyFilter); each receives the tapped object.
     */
    public interface IonTouchFilter {

        void onCategoryFilter(Category category);

        void onCompanyFilter(Company company);

        void onDeleteCategoryFilter(Category category);

        void onDeleteCompanyFilter(Company company);
    }

}
