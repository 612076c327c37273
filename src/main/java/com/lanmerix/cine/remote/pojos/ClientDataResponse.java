/*
 * Gson maps the "cliente" key onto the field. @Expose matters only to a Gson built with
 * excludeFieldsWithoutExposeAnnotation.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Cliente;

/**
 * Client found by email, id or DNI; getCliente returns null when the "cliente" key is absent.
 */
public class ClientDataResponse {

    @SerializedName("cliente")
    @Expose
    protected Cliente cliente;

    public Cliente getCliente() {
        return cliente;
    }
}
