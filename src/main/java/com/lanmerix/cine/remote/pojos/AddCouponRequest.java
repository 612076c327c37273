/*
 * Body for adding a coupon code to a user in a complex. Gson writes each field under its
 * SerializedName key, and complejo_id is sent as 0 when it was never set.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Coupon code to add to a user; serialised with Gson and sent as the "datos" field.
 */
public class AddCouponRequest implements Serializable {

    @SerializedName("complejo_id")
    private long complejo_id;
    @SerializedName("codigo")
    private String codigo;
    @SerializedName("email")
    private String email;

    public AddCouponRequest() {
    }

    public void setComplejo_id(long complejo_id) {
        this.complejo_id = complejo_id;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
