/*
 * Holds one candy vendor as Gson reads it from JSON: its categories plus two integer flags that
 * isActive and hasCategory expose as booleans.
 */
package com.lanmerix.cine.models.candyNew;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Company implements Serializable, Comparable<Company> {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("nombre_empresa")
    private String name;

    @Expose
    @SerializedName("logo")
    private String image;

    @Expose
    @SerializedName("descripcion")
    private String description;

    @Expose
    @SerializedName("color")
    private String color;

    @Expose
    @SerializedName("categorias")
    private ArrayList<Category> categories;

    /**
     * Both flags count as true only for the value 1; an absent key leaves 0, which reads as false.
     */
    @Expose
    @SerializedName("activo")
    private int isActive;

    @Expose
    @SerializedName("tiene_categorias")
    private int hasCategory;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    public boolean isActive() {
        return isActive == 1;
    }

    public boolean hasCategory() {
        return hasCategory == 1;
    }

    /**
     * Treats all companies as equal, so a stable sort keeps their existing order.
     */
    @Override
    public int compareTo(@NonNull Company o) {
        return 0;
    }
}
