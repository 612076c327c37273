/*
 * Reads the list of PreferenciaCombo from the reply's "aaData" key, which differs from the field
 * name, and returns it unchanged.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.PreferenciaCombo;

import java.util.ArrayList;

public class PreferenciasResponse {

    @SerializedName("aaData")
    @Expose
    private ArrayList<PreferenciaCombo> preferenciasCombo;

    public ArrayList<PreferenciaCombo> getPreferenciasCombo(){
        return preferenciasCombo;
    }
}
