// Stand-in for the MercadoPago SDK (not served by the registry): security code rule of a setting.
package com.mercadopago.model;

import java.io.Serializable;

public class SecurityCode implements Serializable {

    private final int length;
    private final String cardLocation;
    private final String mode;

    /** cardLocation is "back" or "front"; mode is "mandatory" or "optional". */
    public SecurityCode(int length, String cardLocation, String mode) {
        this.length = length;
        this.cardLocation = cardLocation;
        this.mode = mode;
    }

    public int getLength() {
        return length;
    }

    public String getCardLocation() {
        return cardLocation;
    }

    boolean isMandatory() {
        return "mandatory".equals(mode);
    }
}
