/*
 * Request body for a validation call, serialised to JSON by Gson and also Java-Serializable. Most
 * fields are sent under their @SerializedName keys. The discount and coupon id are transient, so
 * Gson, under its default exclusions, and Java serialization both leave them out; they travel only
 * in memory with this object.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValidacionesRequest implements Serializable
{
    @SerializedName("complejo_id")
    private long complejo_id;
    /**
     * Both lists start empty rather than null, so callers can add to them directly; the setters
     * replace the whole list object.
     */
    @SerializedName("nombresCampos")
    private List<String> nombresCampos = new ArrayList<>();
    @SerializedName("datosCampos")
    private List<String> datosCampos = new ArrayList<>();
    @SerializedName("nombrePartner")
    private String nombrePartner;
    @SerializedName("idPartner")
    private long idPartner;
    /**
     * Transient with no JSON key: never sent, kept only locally, and back to 0.0 after Java
     * deserialization.
     */
    private transient double descuento;
    @SerializedName("idPromocion")
    private long idPromocion;
    /**
     * Being transient, this is left out of Gson output under the default exclusions and out of
     * Java serialization, so it reads back as 0 after deserialization.
     */
    @SerializedName("couponId")
    private transient long couponId;

    public long getComplejo_id()
    {
        return complejo_id;
    }

    public void setComplejo_id(long complejo_id)
    {
        this.complejo_id = complejo_id;
    }

    public List<String> getNombresCampos()
    {
        return nombresCampos;
    }

    public void setNombresCampos(List<String> nombresCampos)
    {
        this.nombresCampos = nombresCampos;
    }

    public List<String> getDatosCampos()
    {
        return datosCampos;
    }

    public void setDatosCampos(List<String> datosCampos)
    {
        this.datosCampos = datosCampos;
    }

    public String getNombrePartner()
    {
        return nombrePartner;
    }

    public void setNombrePartner(String nombrePartner)
    {
        this.nombrePartner = nombrePartner;
    }

    public long getIdPartner()
    {
        return idPartner;
    }

    public void setIdPartner(long idPartner)
    {
        this.idPartner = idPartner;
    }

    public double getDescuento()
    {
        return descuento;
    }

    public void setDescuento(double descuento)
    {
        this.descuento = descuento;
    }

    public long getIdPromocion()
    {
        return idPromocion;
    }

    public void setIdPromocion(long idPromocion)
    {
        this.idPromocion = idPromocion;
    }

    public long getCouponId()
    {
        return couponId;
    }

    public void setCouponId(long couponId)
    {
        this.couponId = couponId;
    }
}
