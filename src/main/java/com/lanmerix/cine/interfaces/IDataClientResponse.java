/*
 * Callback that delivers a Cliente, or a Throwable through onFailure.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Cliente;

public interface IDataClientResponse {
    void onResponseDataClient(boolean b, Cliente cliente);
    
    void onFailure(boolean b, Throwable t);
}
