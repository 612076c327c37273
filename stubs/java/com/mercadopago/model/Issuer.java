// Stand-in for the MercadoPago SDK (not served by the registry): the bank that issued a card.
package com.mercadopago.model;

import java.io.Serializable;

public class Issuer implements Serializable {

    private final Long id;
    private final String name;

    public Issuer(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Issuer{id=" + id + ", name='" + name + "'}";
    }
}
