/*
 * Models one candy-menu entry that Gson fills from JSON, together with the buyer's selection
 * state: a selected count on the item and per-preference counts inside its products' preference
 * groups. getTotalPrice, resetData and both validators walk the same products, preference groups
 * and preferences, so they all see the same selection. getBackground turns the color name into a
 * three-stop gradient, first storing a color from BackgroundColorUtils when none is set.
 */
package com.lanmerix.cine.models.candyNew;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.BackgroundColorUtils;
import com.lanmerix.cine.utils.enums.EnumFormatCandy;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class Item implements Serializable, Comparable<Item> {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("nombre")
    private String name;

    @Expose
    @SerializedName("descripcion")
    private String description;

    @Expose
    @SerializedName("imagen")
    private String image;

    /**
     * Starts empty, so the loops over products run zero times when the JSON has no productos key;
     * addProduct re-creates the list if it has become null.
     */
    @Expose
    @SerializedName("productos")
    private ArrayList<Product> products = new ArrayList<>();

    @Expose
    @SerializedName("tipo")
    private String type;

    @Expose
    @SerializedName("formato")
    private String format;

    @Expose
    @SerializedName("color")
    private String color;

    @Expose
    @SerializedName("precio")
    private double price;

    @Expose
    @SerializedName("cantidad_maxima")
    private int maxQuantity;

    @Expose
    @SerializedName("novedad")
    private int isNew;

    @SerializedName("company_id")
    private long companyId = 0;

    @SerializedName("category_id")
    private long categoryId = 0;

    @SerializedName("quantity_select")
    private int quantitySelect;

    @SerializedName("is_was_seen")
    private boolean isWasSeen;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Requires description to be non-null; it trims, lowercases and then uppercases the first
     * character, so "  POPCORN GRANDE " becomes "Popcorn grande".
     */
    public String getDescription() {
        return StringUtils.capitalize(description.trim().toLowerCase());
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public double getPrice() {
        return price;
    }

    public boolean isNew() {
        return isNew == 1;
    }

    public EnumFormatCandy getFormat() {
        return EnumFormatCandy.getEnumFormatCandy(format);
    }

    /**
     * Scales the per-unit maximum by the current selection: maxQuantity 2 with quantitySelect 3
     * returns 6, and the result is 0 while nothing is selected.
     */
    public int getMaxQuantity() {
        return (maxQuantity * quantitySelect);
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setQuantitySelect(int quantitySelect) {
        this.quantitySelect = quantitySelect;
    }

    public int getQuantitySelect() {
        return quantitySelect;
    }

    /**
     * Never goes below 0; calling it at 0 changes nothing.
     */
    public void decrementQuantitySelect() {
        if (this.quantitySelect > 0) {
            this.quantitySelect--;
            this.quantitySelect = this.quantitySelect;
        }
    }

    public void incrementQuantitySelect() {
        this.quantitySelect++;
    }

    /**
     * Base price times selected units, plus, for each preference with a positive count, its
     * increment times that count. Price 5.0 with quantitySelect 2 and one preference of increment
     * 1.5 chosen 3 times gives 10.0 + 4.5 = 14.5. Preference extras are not multiplied by
     * quantitySelect.
     */
    public double getTotalPrice() {
        double totalPrice = price * quantitySelect;
        for (Product product : this.products) {
            for (PreferenceGroup preferenceGroup : product.getPreferencesGroup()) {
                for (Preference preference : preferenceGroup.getPreferences()) {
                    if (preference.getQuantitySelected() > 0) {
                        totalPrice += (preference.getIncrement() * preference.getQuantitySelected());
                    }
                }
            }
        }

        return totalPrice;
    }

    /**
     * Clears the item's own count and every preference under every product; Preference.resetData
     * also unmarks each one as selected.
     */
    public void resetData() {
        this.quantitySelect = 0;
        for (Product product : this.getProducts()) {
            for (PreferenceGroup preferenceGroup : product.getPreferencesGroup()) {
                for (Preference preference : preferenceGroup.getPreferences()) {
                    preference.resetData();
                }
            }
        }
    }

    public boolean isWasSeen() {
        return isWasSeen;
    }

    public void setWasSeen(boolean wasSeen) {
        isWasSeen = wasSeen;
    }

    /**
     * Re-creates the list first if it is null, then appends; duplicates are not filtered.
     */
    public void addProduct(Product product) {
        if (this.products == null)
            this.products = new ArrayList<>();
        this.products.add(product);
    }

    /**
     * Each product's preference groups are checked against the total units needed, which is item
     * units times units per item: 2 items of a product with quantity 3 ask each group to validate
     * 6. Any failing group makes the result false, and with no products or groups it is true.
     */
    public boolean isValidPreferenceSelect() {
        int errorFound = 0;
        for (Product product : products) {
            int quantityProduct = quantitySelect * product.getQuantity();
            for (PreferenceGroup preferenceGroup : product.getPreferencesGroup()) {
                if (!preferenceGroup.isQuantityPreferenceValid(quantityProduct))
                    errorFound++;
            }
        }
        return (errorFound <= 0);
    }

    /**
     * Like isValidPreferenceSelect, but hands each group the product quantity and the item
     * selection separately and leaves combining them to PreferenceGroup.isQuantityValid.
     */
    public boolean isValidQuantitySelect() {
        int errorFound = 0;
        for (Product product : this.getProducts()) {
            for (PreferenceGroup preferenceGroup : product.getPreferencesGroup()) {
                if (!preferenceGroup.isQuantityValid(product.getQuantity(), quantitySelect)) {
                    errorFound++;
                }
            }
        }
        return (errorFound <= 0);
    }

    /**
     * Same color-name tables as in Category, giving light, base and dark shades with the same
     * fallbacks for "undefined" and unknown names.
     */
    private int getSecondColorInt(Context context) {
        switch (color) {
            case "yellow":
                return ContextCompat.getColor(context, R.color.candy_yellow_light);
            case "blue":
                return ContextCompat.getColor(context, R.color.candy_blue_light);
            case "black":
                return ContextCompat.getColor(context, R.color.candy_black_light);
            case "purple":
                return ContextCompat.getColor(context, R.color.candy_purple_light);
            case "red":
                return ContextCompat.getColor(context, R.color.candy_red_light);
            case "green":
                return ContextCompat.getColor(context, R.color.candy_green_light);
            case "undefined":
                return ContextCompat.getColor(context, R.color.candy_undefined_al);
            default:
                return ContextCompat.getColor(context, R.color.candy_undefined_al);

        }
    }

    private int getCenterColorInt(Context context) {
        switch (color) {
            case "yellow":
                return ContextCompat.getColor(context, R.color.candy_yellow);
            case "blue":
                return ContextCompat.getColor(context, R.color.candy_blue);
            case "black":
                return ContextCompat.getColor(context, R.color.candy_black);
            case "purple":
                return ContextCompat.getColor(context, R.color.candy_purple);
            case "red":
                return ContextCompat.getColor(context, R.color.candy_red);
            case "green":
                return ContextCompat.getColor(context, R.color.candy_green);
            case "undefined":
                return ContextCompat.getColor(context, R.color.candy_undefined);
            default:
                return ContextCompat.getColor(context, R.color.candy_undefined);

        }
    }

    private int getFirstColorInt(Context context) {
        switch (color) {
            case "yellow":
                return ContextCompat.getColor(context, R.color.candy_yellow_dark);
            case "blue":
                return ContextCompat.getColor(context, R.color.candy_blue_dark);
            case "black":
                return ContextCompat.getColor(context, R.color.candy_black_dark);
            case "purple":
                return ContextCompat.getColor(context, R.color.candy_purple_dark);
            case "red":
                return ContextCompat.getColor(context, R.color.candy_red_dark);
            case "green":
                return ContextCompat.getColor(context, R.color.candy_green_dark);
            case "undefined":
                return ContextCompat.getColor(context, R.color.candy_black_light);
            default:
                return ContextCompat.getColor(context, R.color.candy_black_light);
        }
    }

    /**
     * When no color is set, stores one from BackgroundColorUtils.getColorRandom, so later calls
     * reuse it and the item keeps one background; an existing color is kept. The gradient runs
     * dark, base, light from top to bottom with an 8-pixel corner radius.
     */
    public GradientDrawable getBackground(Context context) {
        String colorBackground = BackgroundColorUtils.getColorRandom();
        if (this.color == null || this.color.isEmpty())
            this.color = colorBackground;
        int colorDegraded[] = {this.getFirstColorInt(context),
                this.getCenterColorInt(context),
                this.getSecondColorInt(context)
        };

        GradientDrawable drawableItem = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorDegraded);
        drawableItem.setCornerRadius(8);

        return drawableItem;
    }

    /**
     * Reports every pair as equal, so a stable sort keeps the existing order.
     */
    @Override
    public int compareTo(@NonNull Item o) {
        return 0;
    }
}
