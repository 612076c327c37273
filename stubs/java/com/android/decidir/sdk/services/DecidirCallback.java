// Stand-in for the Decidir SDK (not served by the registry): answer of a token request, delivered
// on the main looper.
package com.android.decidir.sdk.services;

import com.android.decidir.sdk.exceptions.DecidirException;

public interface DecidirCallback<T> {

    void onSuccess(T response);

    void onFailure(DecidirException e);
}
