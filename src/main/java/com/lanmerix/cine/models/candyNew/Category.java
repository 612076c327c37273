/*
 * Describes a candy-menu category that Gson fills from JSON, holding its items and turning its
 * color name into a background. The three private lookups map the same color name to a dark, a
 * base and a light color resource. getBackground stacks those three into a top-to-bottom gradient,
 * and unknown names fall back to the undefined and black-light resources.
 */
package com.lanmerix.cine.models.candyNew;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable, Comparable<Category> {

    @Expose
    @SerializedName(value = "id")
    private long id;

    @Expose
    @SerializedName(value = "nombre")
    private String name;

    /**
     * Accepts both the accented key and the plain "descripcion" key, so either spelling from the
     * server fills this field.
     */
    @Expose
    @SerializedName(value = "descripción", alternate = {"descripcion"})
    private String description;

    @Expose
    @SerializedName(value = "logo")
    private String image;

    /**
     * Defaults to "undefined" when the JSON has no color key; the lookups handle that value and
     * any unrecognized name the same way.
     */
    @Expose
    @SerializedName(value = "color")
    private String color = "undefined";

    @Expose
    @SerializedName(value = "items")
    private ArrayList<Item> items;

    @SerializedName("company_id")
    private long companyId = 0;


    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * Lightest stop of the gradient: "red" gives candy_red_light, while "undefined" or an unknown
     * name gives candy_undefined_al.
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

    /**
     * Middle stop: the base shade of the named color, with candy_undefined as the fallback.
     */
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

    /**
     * Top stop: the dark shade. The fallback here is candy_black_light rather than an undefined
     * resource, so uncolored categories start from that shade.
     */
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
     * Builds a new drawable on every call, running dark, base, light from top to bottom; for
     * "blue" that is candy_blue_dark, candy_blue, candy_blue_light. The radius 8 is in pixels,
     * since GradientDrawable.setCornerRadius takes pixels.
     */
    public GradientDrawable getBackground(Context context) {

        int colorDegraded[] = {this.getFirstColorInt(context),
                this.getCenterColorInt(context),
                this.getSecondColorInt(context)
        };

        GradientDrawable drawableItem = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorDegraded);
        drawableItem.setCornerRadius(8);

        return drawableItem;
    }

    /**
     * Reports every pair as equal, so a stable sort such as Collections.sort leaves categories in
     * their received order.
     */
    @Override
    public int compareTo(@NonNull Category o) {
        return 0;
    }
}
