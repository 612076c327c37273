/*
 * Callback that receives a boolean flag with an AnunciosResponse body.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.AnunciosResponse;

public interface ISyncAnuncios {
    void onResponseAnuncios(boolean b, AnunciosResponse body);
}
