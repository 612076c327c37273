/*
 * Holds only the public key of this gateway, which is the object's whole state when serialized.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

public class DecidirGateway implements Serializable {

    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
