// Stand-in for the Decidir SDK (not served by the registry): the card holder's identity document.
package com.android.decidir.sdk.dto;

public class CardHolderIdentification {

    private IdentificationType type;
    private String number;

    public IdentificationType getType() {
        return type;
    }

    public void setType(IdentificationType type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
