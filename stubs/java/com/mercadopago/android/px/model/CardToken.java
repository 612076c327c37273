// Stand-in for the MercadoPago SDK (not served by the registry): the px name of the card data,
// the same as com.mercadopago.model.CardToken.
package com.mercadopago.android.px.model;

public class CardToken extends com.mercadopago.model.CardToken {

    public CardToken(String cardNumber, Integer expirationMonth, Integer expirationYear, String securityCode,
                     String cardholderName, String identificationType, String identificationNumber) {
        super(cardNumber, expirationMonth, expirationYear, securityCode, cardholderName, identificationType,
                identificationNumber);
    }
}
