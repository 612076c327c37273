/*
 * Reads the "error" flag and "mensaje" text of a client-existence reply; error stays false when
 * the key is missing.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;

public class ExistClientResponse {

    @SerializedName("error")
    protected boolean error;
    @SerializedName("mensaje")
    protected String mensaje;

    public boolean getError(){
        return error;
    }

    public String getMensaje(){
        return mensaje;
    }

}
