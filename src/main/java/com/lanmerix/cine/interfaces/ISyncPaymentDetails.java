/*
 * Callback for Mercado Pago installment options that delivers a list of Installment, or an
 * ApiException, each with a flag.
 */
package com.lanmerix.cine.interfaces;

import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Installment;

import java.util.List;

public interface ISyncPaymentDetails {
    void onResponseInstallmentMP(boolean b, List<Installment> installments);
    
    void onResponseFailureMP(boolean b, ApiException apiException);
}
