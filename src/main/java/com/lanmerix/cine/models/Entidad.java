/*
 * Gson-mapped record of a named entity with an API URL, a raw inputs string and the promotion id,
 * discount unit and whole-number discount percentage attached to it. Getters and setters only read
 * and write the fields, with no checks or conversion. Serializable lets a whole instance be passed
 * as one value.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Entidad implements Serializable {

    @Expose
    @SerializedName("id") private long id;
    @Expose
    @SerializedName("nombre") private String nombre;
    @Expose
    @SerializedName("urlapi") private String urlapi;
    /**
     * Stored as one unparsed string. Nothing in this class splits it into separate inputs.
     */
    @Expose
    @SerializedName("inputs") private String inputs;
    @Expose
    @SerializedName("idPromocion") private long idPromocion;
    /**
     * Kept as raw text; unlike Cupon, this class maps no discount unit to an enum.
     */
    @Expose
    @SerializedName("unidadDescuento") private String unidadDescuento;
    @Expose
    @SerializedName("porcentajeDescuento") private int porcentajeDescuento;

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getUrlapi() {
        return urlapi;
    }

    public String getInputs() {
        return inputs;
    }

    public long getIdPromocion() {
        return idPromocion;
    }

    public String getUnidadDescuento() {
        return unidadDescuento;
    }

    public int getPorcentajeDescuento() {
        return porcentajeDescuento;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setUrlapi(String urlapi) {
        this.urlapi = urlapi;
    }

    public void setInputs(String inputs) {
        this.inputs = inputs;
    }

    public void setIdPromocion(long idPromocion) {
        this.idPromocion = idPromocion;
    }

    public void setUnidadDescuento(String unidadDescuento) {
        this.unidadDescuento = unidadDescuento;
    }

    public void setPorcentajeDescuento(int porcentajeDescuento) {
        this.porcentajeDescuento = porcentajeDescuento;
    }
}
