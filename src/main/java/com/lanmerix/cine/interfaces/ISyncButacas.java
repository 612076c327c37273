/*
 * Callback that receives a boolean flag with a ButacasResponse.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.ButacasResponse;

public interface ISyncButacas {
    void onResponseButacas(boolean b, ButacasResponse butacasResponse);
}
