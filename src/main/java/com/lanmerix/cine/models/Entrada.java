/*
 * Maps one ticket from JSON through its SerializedName keys; ventaId ties it to its sale, so all
 * tickets of one sale share that value while id tells them apart.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One ticket of a past sale (the "entradas" of the purchases response), kept in the entradas
 * table under its sale's id.
 */
public class Entrada {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("venta_id")
    private long ventaId;
    /**
     * Seat and series are kept as the text received; nothing here parses them or checks that a
     * seat is unique within a sale.
     */
    @Expose
    @SerializedName("butaca")
    private String butaca;
    @Expose
    @SerializedName("serie")
    private String serie;
    @Expose
    @SerializedName("descripcion")
    private String descripcion;
    /**
     * The price of this one ticket as a double, so summing many tickets picks up binary rounding;
     * for example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    @Expose
    @SerializedName("precio")
    private double precio;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVentaId() {
        return ventaId;
    }

    public void setVentaId(long ventaId) {
        this.ventaId = ventaId;
    }

    public String getButaca() {
        return butaca;
    }

    public void setButaca(String butaca) {
        this.butaca = butaca;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }
}
