/*
 * Callback for Mercado Pago identification types that delivers either a list of IdentificationType
 * or the ApiException, each with a flag.
 */
package com.lanmerix.cine.interfaces;

import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.IdentificationType;

import java.util.List;

public interface ISyncGetIdentification {
    void onResponseIdentificationTypeMP(boolean b, List<IdentificationType> resultList);
    
    void onResponseFailureMP(boolean b, ApiException apiException);
}
