/*
 * Callback that receives a boolean flag with a PromocionesResponse body.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.PromocionesResponse;

public interface ISyncPromociones {
    
    void onResponsePromociones(boolean b, PromocionesResponse body);
}
