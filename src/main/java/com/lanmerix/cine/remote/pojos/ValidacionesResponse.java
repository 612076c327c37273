/*
 * Read-only Gson result of a validation call: a validity flag, an action string, a message and an
 * optional coupon. A missing valido key leaves the flag false.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Cupon;

public class ValidacionesResponse
{
    @SerializedName("valido")
    protected boolean valido;
    @SerializedName("accion")
    protected String accion;
    @SerializedName("mensaje")
    protected String mensaje;
    @SerializedName("cupon")
    protected Cupon cupon;

    public boolean isValido()
    {
        return valido;
    }

    public String getAccion()
    {
        return accion;
    }

    public String getMensaje()
    {
        return mensaje;
    }

    public Cupon getCupon()
    {
        return cupon;
    }
}
