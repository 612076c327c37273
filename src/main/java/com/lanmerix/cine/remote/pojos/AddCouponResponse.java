/*
 * Gson holder for the reply to applying a coupon: a success flag, a message and the coupon itself.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Cupon;

public class AddCouponResponse {

    @SerializedName("mensaje")
    protected String mensaje;
    /**
     * Defaults to false when the reply has no "estado".
     */
    @SerializedName("estado")
    protected boolean estado;
    @SerializedName("cupon")
    protected Cupon cupon;

    // ---------------------------------------------------- < Getters >
    public boolean isEstado() {
        return estado;
    }
    // Cupon
    public Cupon getCupon() {
        return cupon;
    }
    // Mensaje
    public String getMensaje() {
        return mensaje;
    }
}
