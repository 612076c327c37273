/*
 * Mutable coupon request holding a complex id, two string lists, a partner name and id, and a
 * discount; no field carries a serialization annotation.
 */
package com.lanmerix.cine.remote.pojos;

import java.util.ArrayList;
import java.util.List;

public class CouponRequest {

    private long complejo_id;
    /**
     * Both lists start empty, so the getters return an empty list rather than null until a setter
     * replaces it, possibly with null.
     */
    private List<String> nombresCampos = new ArrayList<>();
    private List<String> datosCampos = new ArrayList<>();
    private String nombrePartner;
    /**
     * Boxed Long, unlike the primitive long in PromotionRequest, so a partner id that was never
     * set stays null instead of 0.
     */
    private Long idPartner;
    private double descuento;

    public CouponRequest() {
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

    public Long getIdPartner() {
        return idPartner;
    }

    public void setIdPartner(Long idPartner) {
        this.idPartner = idPartner;
    }

    public double getDescuento() {
        return descuento;
    }

    public void setDescuento(double descuento) {
        this.descuento = descuento;
    }

}
