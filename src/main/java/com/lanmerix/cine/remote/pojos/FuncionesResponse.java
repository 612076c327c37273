/*
 * Maps the "datos" array of a reply to a list of Funcion; getFunciones returns it directly, or
 * null if absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Funcion;

import java.util.ArrayList;

public class FuncionesResponse {


    @SerializedName("datos")
    @Expose
    protected ArrayList<Funcion> datos;

    public ArrayList<Funcion> getFunciones(){
        return datos;
    }
}
