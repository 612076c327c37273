/*
 * Holds a deserialized purchases reply: the "ventas" and "entradas" arrays map to two lists
 * exposed by getters, each left null when its key is absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Entrada;
import com.lanmerix.cine.models.Venta;

import java.util.ArrayList;

public class ComprasResponse {

    @SerializedName("ventas")
    @Expose
    protected ArrayList<Venta> ventas;
    @SerializedName("entradas")
    @Expose
    protected ArrayList<Entrada> entradas;

    public ArrayList<Venta> getVentas(){
        return ventas;
    }

    public ArrayList<Entrada> getEntradas(){
        return entradas;
    }

}
