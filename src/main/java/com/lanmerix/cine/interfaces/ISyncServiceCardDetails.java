/*
 * Callback for Mercado Pago card lookups, with separate methods for the issuer and payment method
 * lists and one shared ApiException path for failures.
 */
package com.lanmerix.cine.interfaces;

import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PaymentMethod;

import java.util.List;

public interface ISyncServiceCardDetails {
    void onResponseIssuerMP(boolean b, List<Issuer> resultList);
    
    void onResponseFailureMP(boolean b, ApiException apiException);
    
    void onResponsePaymentMethodMP(boolean b, List<PaymentMethod> resultList);
}
