/*
 * Describes a ticket rate read from JSON through Gson: price, series, rate type, seat type,
 * quantity limits, a promotional flag and a list of Entidad, plus seat counters. The 2D and 3D
 * flags arrive as integers and are read back as booleans. calcularButacasDisponible turns the
 * total counter into an available-seat count in place.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Tarifa implements Serializable {

    /**
     * Bound to the JSON key "_id"; the plain key "id" goes to tipoButacaId further down, so the
     * two must not be confused.
     */
    @SerializedName("_id")
    @Expose
    private long id;
    /**
     * Integer flag: is_2d and is_3d report true only for exactly 1, so 0, 2 or -1 all read as
     * false.
     */
    @SerializedName("_2d")
    @Expose
    private int _2d;
    @SerializedName("_3d")
    @Expose
    private int _3d;
    @SerializedName("serie")
    @Expose
    private String serie;
    @SerializedName("descripcion")
    @Expose
    private String descripcion;
    @SerializedName("precio")
    @Expose
    private double precio;
    @SerializedName("tipoTarifa")
    @Expose
    private String tipoTarifa;
    @SerializedName("id")
    @Expose
    private int tipoButacaId = 0;
    /**
     * These three counters start at -1 and keep that value when their key is missing from the
     * JSON, because Gson runs this class's implicit no-argument constructor and its field
     * initializers.
     */
    @SerializedName("tot")
    @Expose
    private int totales = -1;
    @SerializedName("vend")
    @Expose
    private int vendidas = -1;
    @SerializedName("temp")
    @Expose
    private int vendidasTemporales = -1;

    @SerializedName("cantidadMinima")
    @Expose
    private int cantidadMinima;

    @SerializedName("cantidadMaxima")
    @Expose
    private int cantidadMaxima;

    /**
     * Kept as a raw int; no boolean helper reads it here.
     */
    @SerializedName("esPromocional")
    @Expose
    private int esPromocional;

    @SerializedName("entidades")
    @Expose
    private List<Entidad> entidades;

    public long getId() {
        return id;
    }

    public String getSerie() {
        return serie;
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

    public boolean is_2d() {
        return _2d == 1;
    }

    public boolean is_3d() {
        return _3d == 1;
    }

    public String getTipoTarifa() {
        return tipoTarifa;
    }

    public int getTipoButacaId() {
        return tipoButacaId;
    }

    public int getVendidas() {
        return vendidas;
    }

    public int getTotales() {
        return totales;
    }

    public int getVendidasTemporales() {
        return vendidasTemporales;
    }

    public void setVendidasTemporales(int vendidasTemporales) {
        this.vendidasTemporales = vendidasTemporales;
    }

    public int getCantidadMinima() {
        return cantidadMinima;
    }

    public int getCantidadMaxima() {
        return cantidadMaxima;
    }

    public int getEsPromocional() {
        return esPromocional;
    }

    public List<Entidad> getEntidades() {
        return entidades;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public void set_2d(int _2d) {
        this._2d = _2d;
    }

    public void set_3d(int _3d) {
        this._3d = _3d;
    }

    public void setTipoTarifa(String tipoTarifa) {
        this.tipoTarifa = tipoTarifa;
    }

    public void setTipoButacaId(int tipoButacaId) {
        this.tipoButacaId = tipoButacaId;
    }

    public void setTotales(int totales) {
        this.totales = totales;
    }

    public void setVendidas(int vendidas) {
        this.vendidas = vendidas;
    }

    public void setCantidadMinima(int cantidadMinima) {
        this.cantidadMinima = cantidadMinima;
    }

    public void setCantidadMaxima(int cantidadMaxima) {
        this.cantidadMaxima = cantidadMaxima;
    }

    public void setEsPromocional(int esPromocional) {
        this.esPromocional = esPromocional;
    }

    public void setEntidades(List<Entidad> entidades) {
        this.entidades = entidades;
    }

    /**
     * Replaces totales with the seats still free: with tot 100, vend 30 and temp 5 it becomes 65.
     * The result overwrites the total, so a second call subtracts again (65 − 30 − 5 = 30), and
     * getTotales afterwards returns the free count, not the original total.
     */
    public void calcularButacasDisponible() {
        this.totales = totales - vendidas - vendidasTemporales;
    }
}
