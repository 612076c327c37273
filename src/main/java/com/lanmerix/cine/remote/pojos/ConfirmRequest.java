/*
 * Request body for confirming a payment, built with setters and serialized under snake_case keys
 * such as "reference_id" and "pasarela_response"; it implements Serializable so instances can also
 * go through Java serialization.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfirmRequest implements Serializable {

    @SerializedName("reference_id")
    private String referenceId;
    /**
     * Primitive, so a complex id that was never set is sent as 0.
     */
    @SerializedName("complejo_id")
    private long complejoId;
    @SerializedName("pasarela")
    private String pasarelaPago;
    /**
     * Typed as Object so any gateway reply can be attached; Gson writes it according to its
     * runtime type.
     */
    @SerializedName("pasarela_response")
    private Object payment;

    public ConfirmRequest() {
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public long getComplejoId() {
        return complejoId;
    }

    public void setComplejoId(long complejoId) {
        this.complejoId = complejoId;
    }

    public String getPasarelaPago() {
        return pasarelaPago;
    }

    public void setPasarelaPago(String pasarelaPago) {
        this.pasarelaPago = pasarelaPago;
    }

    public Object getPayment() {
        return payment;
    }

    public void setPayment(Object payment) {
        this.payment = payment;
    }

}
