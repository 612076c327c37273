/*
 * Lists categories as horizontal cards showing the category image and upper-cased name, together
 * with the name and icon of the company the category belongs to. Each category is paired with its
 * company by matching its companyId against the company list; CategoryContainer.getListCategory
 * stamps those ids. Colors come from theme attributes, so the cards follow the current theme. A
 * tap on a card reports the category at that position to the listener.
 */
package com.lanmerix.cine.fragments.candy.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.ImageLoaderUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryView> {

    private ArrayList<Category> listCategories;
    private ArrayList<Company> listCompanies;
    private IonTouchCategory listener;

    private Context context;

    /**
     * A null category list is replaced by an empty one, which gives zero cards.
     */
    public CategoryAdapter(ArrayList<Category> listCategories, ArrayList<Company> listCompanies, IonTouchCategory listener) {
        if (listCategories == null) {
            this.listCategories = new ArrayList<>();
        } else {
            this.listCategories = listCategories;
            this.listCompanies = listCompanies;
            this.listener = listener;
        }
    }

    /**
     * The previous list object is emptied in place before the new one is adopted, so any other
     * holder of that list sees it empty. The adapter is not told to redraw here.
     */
    public void swap(ArrayList<Category> listCategories, ArrayList<Company> listCompanies) {
        this.listCategories.clear();
        this.listCategories = listCategories;
        this.listCompanies = listCompanies;
    }

    @Override
    public CategoryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept from the parent so onBindViewHolder can resolve theme colors and load images.
        // RecyclerView always creates a holder before binding it.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryView holder, int position) {
        Category category = listCategories.get(position);
        holder.tvCategoryName.setText(StringUtils.upperCase(category.getName()));
        holder.tvCategoryName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.textColor));
        // A missing or empty image URL skips loading, leaving whatever the view already shows.
        if (category.getImage() != null && !category.getImage().isEmpty()) {
            ImageLoaderUtils.displayImage(context, holder.ivImage, category.getImage());
        }

        // Scans every company without stopping, so if two companies share an id, the last one's
        // name and icon are shown. If none match, the company fields keep their previous content.
        for (Company company : listCompanies) {
            if (category.getCompanyId() == company.getId()) {
                holder.tvCompanyName.setText(StringUtils.capitalize(company.getName()));
                holder.tvCompanyName.setTextColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));
                holder.ivCompanyIcon.setCircleColor(AttrsUtils.getColorAttr(context, R.attr.bgColor));
                holder.ivCompanyIcon.setBorderColor(AttrsUtils.getColorAttr(context, R.attr.normalTextColor));
                if (company.getImage() != null && !company.getImage().isEmpty()) {
                    ImageLoaderUtils.displayImage(context, holder.ivCompanyIcon, company.getImage());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return listCategories.size();
    }

    public interface IonTouchCategory {
        void onCategoryClick(Category category);
    }

    public class CategoryView extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout llImage;
        ImageView ivImage;
        LinearLayout llDetails;
        CircularImageView ivCompanyIcon;
        LinearLayout llName;
        CustomTextViewBold tvCategoryName;
        CustomTextView tvCompanyName;

        public CategoryView(View view) {
            super(view);
            llImage = view.findViewById(R.id.llImage);
            ivImage = view.findViewById(R.id.ivImage);
            llDetails = view.findViewById(R.id.llDetails);
            ivCompanyIcon = view.findViewById(R.id.ivCompanyIcon);
            llName = view.findViewById(R.id.llName);
            tvCategoryName = view.findViewById(R.id.tvCategoryName);
            tvCompanyName = view.findViewById(R.id.tvCompanyName);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the card's current index in listCategories, and the
            // category at that index is reported.
            listener.onCategoryClick(listCategories.get(getAdapterPosition()));
        }
    }
}
