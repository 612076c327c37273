// Stand-in for the MercadoPago SDK (not served by the registry): the token that stands for a
// checked card in the payment request.
package com.mercadopago.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
