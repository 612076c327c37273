/*
 * Gson holder for the "configTv" array of complexes; the list is null when that key is absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Complejo;

import java.util.ArrayList;

public class ComplejosResponse {
    @Expose
    @SerializedName("configTv")
    protected ArrayList<Complejo> complejos;

    // ---------------------------------- < Getters >
    public ArrayList<Complejo> getComplejos() {
        return complejos;
    }
}
