// Stand-in for the MercadoPago SDK (not served by the registry): the installment plans offered for
// an amount paid with a card.
package com.mercadopago.model;

import java.util.ArrayList;
import java.util.List;

public class Installment {

    private final List<PayerCost> payerCosts;

    public Installment(List<PayerCost> payerCosts) {
        this.payerCosts = new ArrayList<>(payerCosts);
    }

    public List<PayerCost> getPayerCosts() {
        return payerCosts;
    }
}
