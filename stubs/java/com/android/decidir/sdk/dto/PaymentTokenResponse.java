// Stand-in for the Decidir SDK (not served by the registry): the token given for a card.
package com.android.decidir.sdk.dto;

public class PaymentTokenResponse {

    private final String id;
    private final String bin;

    public PaymentTokenResponse(String id, String bin) {
        this.id = id;
        this.bin = bin;
    }

    public String getId() {
        return id;
    }

    /** The card's first six digits. */
    public String getBin() {
        return bin;
    }
}
