/*
 * Callback with two outcomes that carry an InfoResponse body and one that carries a Throwable.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.base.InfoResponse;

public interface IConfirmResponse {
    void onResponseFailure(boolean b, InfoResponse body);
    
    void onResponseConfirm(boolean b, InfoResponse body);
    
    void onFailure(boolean b, Throwable t);
}
