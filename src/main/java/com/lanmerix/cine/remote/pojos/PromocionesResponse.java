/*
 * Maps the "promociones" array of a reply to a list of Promocion, which its getter returns
 * directly, or null when missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Promocion;

import java.util.ArrayList;

public class PromocionesResponse {

    @SerializedName("promociones")
    @Expose
    private ArrayList<Promocion> promociones;

    public ArrayList<Promocion> getPromociones(){
        return promociones;
    }
}
