/*
 * Pairs the account's public key with its CountryParameters; because that object is nested,
 * CountryParameters must stay Serializable, or serializing this one throws
 * NotSerializableException.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

public class MercadoPagoGateway implements Serializable {

    private String publicKey;
    private CountryParameters parametrosPais;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public CountryParameters getParametrosPais() {
        return parametrosPais;
    }

    public void setParametrosPais(CountryParameters parametrosPais) {
        this.parametrosPais = parametrosPais;
    }
}
