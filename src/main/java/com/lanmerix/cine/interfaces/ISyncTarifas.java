/*
 * Callback that receives a boolean flag with a TarifasResponse body.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.TarifasResponse;

public interface ISyncTarifas {
    void onResponseTarifas(boolean b, TarifasResponse body);
}
