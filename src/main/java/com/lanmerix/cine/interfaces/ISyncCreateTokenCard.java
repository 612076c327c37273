/*
 * Callback for Mercado Pago card tokens, with a Token on one path and an ApiException on the
 * other.
 */
package com.lanmerix.cine.interfaces;

import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Token;

public interface ISyncCreateTokenCard {
    void onResponseTokenMercadoPago(boolean b, Token token);
    
    void onFailureTokenMercadoPago(boolean b, ApiException apiException);
}
