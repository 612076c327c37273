// Stand-in for the MercadoPago SDK (not served by the registry): a kind of identity document, with
// whether it is all digits ("number") and its allowed lengths.
package com.mercadopago.model;

import java.io.Serializable;

public class IdentificationType implements Serializable {

    private String id;
    private String name;
    private String type;
    private int minLength;
    private int maxLength;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
