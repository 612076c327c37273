/*
 * Callback that receives a boolean flag with a PreferenciasResponse.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.remote.pojos.PreferenciasResponse;

public interface ISyncPreferencias {
    void onResponsePreferencias(boolean b, PreferenciasResponse preferenciasResponse);
}
