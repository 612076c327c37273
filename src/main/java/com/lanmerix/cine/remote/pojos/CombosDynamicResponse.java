/*
 * Gson holder for the "productos" array of candy products; the getter returns the parsed list,
 * which is null when the key is absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.candyNew.Product;

import java.util.ArrayList;

public class CombosDynamicResponse {
    @Expose
    @SerializedName("productos")
    private ArrayList<Product> listProduct;

    // ---------------------------------- > Getters
    public ArrayList<Product> getListProduct() {
        return listProduct;
    }
}
