/*
 * Models one candy product parsed from JSON together with its preference groups, and tracks in
 * quantitySelect how many units the customer has chosen. The validity methods walk every group
 * with that count, so each group's error message reflects the current selection. getPreferenceText
 * builds a summary line from the same selections. getBackgroundRandom turns the colorRandom name
 * into a three-stop gradient through three private lookups that share the same color names, and
 * unknown names fall to the default branch.
 */
package com.lanmerix.cine.models.candyNew;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class Product implements Serializable, Comparable<Product> {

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
    @Expose
    @SerializedName("grupos_preferencia")
    private ArrayList<PreferenceGroup> preferencesGroup = new ArrayList<>();
    /**
     * Units included per ordered product as sent by the server; getQuantity raises values below 1
     * to 1.
     */
    @Expose
    @SerializedName("cantidad")
    private int quantity = 0;

    @SerializedName("quantity_select")
    private int quantitySelect = 0;

    @SerializedName("colorRandom")
    private String colorRandom;


    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Trims, lowercases and then capitalizes only the first character, so "  POP CORN " becomes
     * "Pop corn"; description must not be null.
     */
    public String getDescription() {
        return StringUtils.capitalize(description.trim().toLowerCase());
    }

    public String getImage() {
        return image;
    }

    public ArrayList<PreferenceGroup> getPreferencesGroup() {
        return preferencesGroup;
    }

    /**
     * Never returns less than 1, so the totals in isValidQuantitySelect do not collapse to zero
     * when the server sends 0.
     */
    public int getQuantity() {
        return (quantity < 1) ? 1 : quantity;
    }

    public int getQuantitySelect() {
        return quantitySelect;
    }

    public String getColorRandom() {
        return colorRandom;
    }

    public void setColorRandom(String colorRandom) {
        this.colorRandom = colorRandom;
    }

    public void setQuantitySelect(int quantitySelect) {
        this.quantitySelect = quantitySelect;
    }

    public void setPreferencesGroup(ArrayList<PreferenceGroup> preferencesGroup) {
        this.preferencesGroup = preferencesGroup;
    }

    /**
     * Joins the names of every preference with a positive amount, across all groups in order, each
     * followed by " - ", then drops the last two characters. Example: "Salt" and "Butter" build
     * "Salt - Butter - " and return "Salt - Butter ". With nothing picked the text is empty and ""
     * is returned.
     */
    public String getPreferenceText() {
        StringBuilder name = new StringBuilder();
        for (PreferenceGroup modifiersGroup : preferencesGroup) {
            for (Preference modifier : modifiersGroup.getPreferences()) {
                if (modifier.getQuantitySelected() > 0) {
                    name.append(modifier.getName());
                    name.append(" - ");
                }
            }
        }
        return (name.toString().length() > 3) ?
                name.toString().substring(0, name.toString().length()-2) : "";
    }

    /**
     * Stops at 0, while incrementQuantitySelect has no upper bound.
     */
    public void decrementQuantitySelect() {
        if (quantitySelect > 0)
            quantitySelect = quantitySelect - 1;
    }

    public void incrementQuantitySelect() {
        quantitySelect = quantitySelect + 1;
    }

    /**
     * True only when no group fails the pick-count check for quantitySelect units. The loop does
     * not stop at the first failure, so every failing group gets its own message. A product
     * without groups is valid.
     */
    public boolean isValidPreferenceSelect() {
        int count = 0;
        for (PreferenceGroup preferenceGroup: getPreferencesGroup())
            if (!preferenceGroup.isQuantityPreferenceValid(quantitySelect))
                count++;
        return count <= 0;
    }

    /**
     * Asks each group whether its summed amounts equal getQuantity() times quantitySelect. For
     * example, 2 per unit and 3 units chosen require amounts totalling 6 in every group that has a
     * minimum.
     */
    public boolean isValidQuantitySelect() {
        int count = 0;
        for (PreferenceGroup preferenceGroup: getPreferencesGroup())
            if (!preferenceGroup.isQuantityValid(getQuantity(), quantitySelect))
                count++;
        return count <= 0;
    }

    /**
     * Appends without checking for duplicates, so adding the same groups twice repeats them in
     * every loop above.
     */
    public void addPreferenceGroup(ArrayList<PreferenceGroup> preferenceGroups){
        preferencesGroup.addAll(preferenceGroups);
    }

    /**
     * Delegates to each Preference, so every group is reset in place without replacing the lists.
     */
    public void resetData(){
        for (PreferenceGroup group: preferencesGroup)
            for (Preference preference: group.getPreferences())
                preference.resetData();
    }

    /**
     * Lightest stop of the gradient. The three lookups share names, and a switch on a null
     * colorRandom throws NullPointerException, so colorRandom must be set before
     * getBackgroundRandom.
     */
    private int getSecondColorInt(Context context, String colorStr) {
        switch (colorStr) {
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
            default:
                return ContextCompat.getColor(context, R.color.candy_undefined_al);
        }
    }

    private int getCenterColorInt(Context context, String colorStr) {
        switch (colorStr) {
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
            default:
                return ContextCompat.getColor(context, R.color.candy_undefined);
        }
    }

    /**
     * Darkest stop; unlike the other two lookups, its default returns the light black shade.
     */
    private int getFirstColorInt(Context context, String colorStr) {
        switch (colorStr) {
            case "blue":
                return ContextCompat.getColor(context, R.color.candy_blue_dark);
            case "yellow":
                return ContextCompat.getColor(context, R.color.candy_yellow_dark);
            case "black":
                return ContextCompat.getColor(context, R.color.candy_black_dark);
            case "purple":
                return ContextCompat.getColor(context, R.color.candy_purple_dark);
            case "red":
                return ContextCompat.getColor(context, R.color.candy_red_dark);
            case "green":
                return ContextCompat.getColor(context, R.color.candy_green_dark);
            case "undefined":
            default:
                return ContextCompat.getColor(context, R.color.candy_black_light);
        }
    }

    /**
     * Builds a new drawable on each call, running top to bottom from the dark, base and light
     * shades of colorRandom. setCornerRadius takes pixels, so the 8 is not scaled by screen
     * density.
     */
    public GradientDrawable getBackgroundRandom(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        getFirstColorInt(context, colorRandom),
                        getCenterColorInt(context, colorRandom),
                        getSecondColorInt(context, colorRandom)});
        gradientDrawable.setCornerRadius(8);
        return gradientDrawable;
    }

    @Override
    public int compareTo(Product o) {
        return 0;
    }
}
