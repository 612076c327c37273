/*
 * Callback that receives a boolean flag with a CuponesResponse body.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.CuponesResponse;

public interface ISyncCupones {
    void onResponseCupones(boolean b, CuponesResponse body);
}
