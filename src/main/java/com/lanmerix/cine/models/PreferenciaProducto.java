/*
 * Maps one selected preference from JSON through its SerializedName keys. The count and the stock
 * flag go together: a selection of 3 units with descuentaStock 1 stands for 3 units that take
 * stock. nombre can be set but has no getter here.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A preference chosen for a combo (see PreferenciaCombo) and how many units of it are selected.
 */
public class PreferenciaProducto implements Serializable {

    @SerializedName("preferencia_id")
    @Expose
    private long id;
    @SerializedName("preferencia_nombre")
    @Expose
    private String nombre;
    /**
     * The count for this one preference; nothing here bounds it, and a missing key leaves 0.
     */
    @SerializedName("cantidad_seleccionada")
    @Expose
    private int cantidadSeleccionada;
    /**
     * 1 for a preference that takes stock, 0 for one that does not.
     */
    @SerializedName("descuenta_stock")
    @Expose
    private int descuentaStock;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getCantidadSeleccionada() {
        return cantidadSeleccionada;
    }

    public void setCantidadSeleccionada(int cantidadSeleccionada) {
        this.cantidadSeleccionada = cantidadSeleccionada;
    }

    public int getDescuentaStock() {
        return descuentaStock;
    }

    public void setDescuentaStock(int descuentaStock) {
        this.descuentaStock = descuentaStock;
    }
}
