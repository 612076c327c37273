/*
 * Nested in MercadoPagoGateway, so it must implement Serializable for that object to serialize.
 * Only nombre can be read back; codigo, current and isDecimal have setters but no getters here.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * Country of a Mercado Pago account: name, area code, currency and whether amounts use decimals.
 */
public class CountryParameters implements Serializable {

    private String codigo;
    private String current;
    private boolean isDecimal;
    private String nombre;

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setIsDecimal(boolean isDecimal) {
        this.isDecimal = isDecimal;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
