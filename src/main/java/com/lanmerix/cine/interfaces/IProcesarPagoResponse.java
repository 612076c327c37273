/*
 * Callback with three outcomes: a PaymentResult, a Throwable from onFailure, or an InfoResponse
 * body from onResponseFailure.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

public interface IProcesarPagoResponse {
    void onResponseProcesarPago(boolean b, PaymentResult paymentResult);
    
    void onFailure(boolean b, Throwable t);
    
    void onResponseFailure(boolean b, InfoResponse body);
}
