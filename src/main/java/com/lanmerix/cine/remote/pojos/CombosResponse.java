/*
 * Gson holder that tells whether the complex has business units and lists them.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.candyNew.Company;

import java.util.ArrayList;

public class CombosResponse {
    /**
     * The flag and the list are parsed separately, so the flag can be true while the list is null
     * or empty.
     */
    @Expose
    @SerializedName("tiene_unidades_negocios")
    private boolean hasCompanies;
    @Expose
    @SerializedName("unidades_negocios")
    private ArrayList<Company> listCompanies;

    // ---------------------------------- > Getters
    public boolean hasCompanies() {
        return hasCompanies;
    }

    public ArrayList<Company> getListCompanies() {
        return listCompanies;
    }
}
