// Stand-in for the MercadoPago SDK (not served by the registry): the px name of a kind of identity
// document, the same as com.mercadopago.model.IdentificationType.
package com.mercadopago.android.px.model;

public class IdentificationType extends com.mercadopago.model.IdentificationType {

    public IdentificationType(String id, String name, String type, int minLength, int maxLength) {
        setId(id);
        setName(name);
        setType(type);
        setMinLength(minLength);
        setMaxLength(maxLength);
    }
}
