/*
 * Plain holder that Gson fills from the top level of a raw reply and that ResponseBase exposes
 * through getInfoResponse. Defaults remain when keys are missing: exito is false and codError is
 * 0.
 */
package com.lanmerix.cine.remote.pojos.base;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome fields of a raw answer: exito, the error area (codType: boleteria, candy, promociones)
 * and its code. An answer without them reads as not successful, with an empty type and code 0.
 */
public class InfoResponse {

    @SerializedName("exito")
    private boolean exito;
    @SerializedName("codType")
    private String codType = "";
    @SerializedName("codError")
    private int codError;

    public InfoResponse() {
    }

    public boolean isExito() {
        return exito;
    }

    public void setExito(boolean exito) {
        this.exito = exito;
    }

    /**
     * Never null: a missing or null "codType" gives "".
     */
    public String getCodType() {
        return codType != null ? codType : "";
    }

    public void setCodType(String codType) {
        this.codType = codType;
    }

    public int getCodError() {
        return codError;
    }

    public void setCodError(int codError) {
        this.codError = codError;
    }
}
