/*
 * Callback that receives a boolean flag with a CombosResponse body.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.CombosResponse;

public interface ISyncCombos {
    void onResponseCombos(boolean b, CombosResponse body);
}
