/*
 * Holds one preference option for a combo product as read from JSON through Gson; it has only
 * getters, so its values come only from deserialization. productoId ties it to a ProductoCandy,
 * whose methods copy its id, nombre and descuentaStock and treat descuentaStock 1 as counting
 * against stock and 0 as not.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreferenciaCombo {

    @SerializedName("preferencia_id")
    @Expose
    private long id;
    @SerializedName("cantidad")
    @Expose
    private int cantidad;
    @SerializedName("preferencia_nombre")
    @Expose
    private String nombre;
    @SerializedName("producto_id")
    @Expose
    private long productoId;
    @SerializedName("producto_nombre")
    @Expose
    private String productoNombre;
    @SerializedName("descuenta_stock")
    @Expose
    private int descuentaStock;

    public long getId() {
        return id;
    }


    public int getCantidad() {
        return cantidad;
    }

    public String getNombre() {
        return nombre;
    }

    public long getProductoId() {
        return productoId;
    }

    public String getProductoNombre() {
        return productoNombre;
    }

    public int getDescuentaStock() {
        return descuentaStock;
    }
}
