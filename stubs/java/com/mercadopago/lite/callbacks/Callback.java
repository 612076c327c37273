// Stand-in for the MercadoPago SDK (not served by the registry): answer of a lookup, delivered on
// the main looper.
package com.mercadopago.lite.callbacks;

import com.mercadopago.lite.exceptions.ApiException;

public abstract class Callback<T> {

    public abstract void success(T t);

    public abstract void failure(ApiException apiException);
}
