/*
 * Gson fills both fields from the reply independently. An error flag of false therefore does not
 * guarantee that ventas is set, so callers check both.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Venta;

import java.util.ArrayList;

/**
 * Purchases of a client in a complex; a missing "error" key reads as false and a missing "ventas"
 * key as null.
 */
public class ComprasClienteResponse {

    @SerializedName("error")
    @Expose
    protected boolean error;
    @SerializedName("ventas")
    @Expose
    protected ArrayList<Venta> ventas;

    public boolean isError() {
        return error;
    }

    public ArrayList<Venta> getVentas() {
        return ventas;
    }
}
