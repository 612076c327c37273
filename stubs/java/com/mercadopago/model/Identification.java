// Stand-in for the MercadoPago SDK (not served by the registry): a payer's identity document.
package com.mercadopago.model;

import java.io.Serializable;

public class Identification implements Serializable {

    private String type;
    private String number;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
