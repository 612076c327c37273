/*
 * Describes a promotion read from JSON through Gson, tied to a function, a movie and a promotion
 * type by numeric ids, with its date range kept as raw strings. The three boolean helpers decide
 * whether each end of the range is really present and whether both ends match.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Promocion {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("titulo")
    private String titulo;
    @Expose
    @SerializedName("descripcion")
    private String descripcion;
    @Expose
    @SerializedName("fecha_desde")
    private String fechaDesde;
    @Expose
    @SerializedName("fecha_hasta")
    private String fechaHasta;
    @Expose
    @SerializedName("idFuncion")
    private int funcionId;
    @Expose
    @SerializedName("idPelicula")
    private int peliculaId;
    @Expose
    @SerializedName("idTipoPromo")
    private int tipoPromocionId;

    /**
     * Sets neither id nor tipoPromocionId, so both stay 0 for objects built here.
     */
    public Promocion(String titulo, String descripcion, String fechaDesde, String fechaHasta, int funcionId, int peliculaId) {
        this.titulo = titulo;
        this.descripcion = descripcion;
        this.fechaDesde = fechaDesde;
        this.fechaHasta = fechaHasta;
        this.funcionId = funcionId;
        this.peliculaId = peliculaId;
    }

    public long getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public int getFuncionId() {
        return funcionId;
    }

    public int getPeliculaId() {
        return peliculaId;
    }

    public int getTipoPromocionId() {
        return tipoPromocionId;
    }

    /**
     * Checks null first so the later calls cannot throw; a date counts as missing when it is null,
     * empty or contains the zero date 0000-00-00, so "0000-00-00 00:00:00" gives false.
     */
    public boolean tieneFechaDesde() {
        return getFechaDesde() != null && !getFechaDesde().contains("0000-00-00") && !getFechaDesde().isEmpty();
    }

    public boolean tieneFechaHasta() {
        return getFechaHasta() != null && !getFechaHasta().contains("0000-00-00") && !getFechaHasta().isEmpty();
    }

    /**
     * Uses plain string equality, so the same day written in two formats counts as different, and
     * a missing end always gives false.
     */
    public boolean desdeYHastaIguales() {
        return tieneFechaDesde() && tieneFechaHasta() && getFechaDesde().equals(getFechaHasta());
    }
}
