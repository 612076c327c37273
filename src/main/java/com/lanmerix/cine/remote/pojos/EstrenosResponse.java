/*
 * Maps the reply's "datos" array to a list of Estreno, which getEstrenos returns as is, or null
 * when the key is absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Estreno;

import java.util.ArrayList;

public class EstrenosResponse {

    @SerializedName("datos")
    @Expose
    protected ArrayList<Estreno> datos;

    public ArrayList<Estreno> getEstrenos(){
        return datos;
    }

}
