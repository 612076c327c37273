/*
 * Mutable promotion request with the same shape as CouponRequest plus a promotion id, built
 * through setters; no field carries a serialization annotation.
 */
package com.lanmerix.cine.remote.pojos;

import java.util.ArrayList;
import java.util.List;

public class PromotionRequest {

    private long complejo_id;
    /**
     * The lists start empty, so callers can add to them through the getters without a null check
     * unless a setter has replaced them.
     */
    private List<String> nombresCampos = new ArrayList<>();
    private List<String> datosCampos = new ArrayList<>();
    private String nombrePartner;
    /**
     * Primitive long, so a partner id that was never set reads as 0, whereas CouponRequest keeps
     * it null.
     */
    private long idPartner;
    private double descuento;
    /**
     * Also a primitive, so a request built without setIdPromocion carries 0.
     */
    private long idPromocion;

    public PromotionRequest() {
    }

    public long getComplejo_id() {
        return complejo_id;
    }

    public void setComplejo_id(long complejo_id) {
        this.complejo_id = complejo_id;
    }

    public List<String> getNombresCampos() {
        return nombresCampos;
    }

    public void setNombresCampos(List<String> nombresCampos) {
        this.nombresCampos = nombresCampos;
    }

    public List<String> getDatosCampos() {
        return datosCampos;
    }

    public void setDatosCampos(List<String> datosCampos) {
        this.datosCampos = datosCampos;
    }

    public String getNombrePartner() {
        return nombrePartner;
    }

    public void setNombrePartner(String nombrePartner) {
        this.nombrePartner = nombrePartner;
    }

    public long getIdPartner() {
        return idPartner;
    }

    public void setIdPartner(long idPartner) {
        this.idPartner = idPartner;
    }

    public double getDescuento() {
        return descuento;
    }

    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

    public long getIdPromocion() {
        return idPromocion;
    }

    public void setIdPromocion(long idPromocion) {
        this.idPromocion = idPromocion;
    }
}
