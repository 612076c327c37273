// Stand-in for the MercadoPago SDK (not served by the registry): card number rule of a setting.
package com.mercadopago.model;

import java.io.Serializable;

public class CardNumber implements Serializable {

    private final int length;
    private final String validation;

    public CardNumber(int length, String validation) {
        this.length = length;
        this.validation = validation;
    }

    public int getLength() {
        return length;
    }

    /** "standard" when the number must pass the Luhn check, "none" otherwise. */
    public String getValidation() {
        return validation;
    }
}
