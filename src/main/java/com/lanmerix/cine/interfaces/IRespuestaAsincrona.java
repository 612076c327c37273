/*
 * Generic callback that reports a boolean result together with a type string.
 */
package com.lanmerix.cine.interfaces;

public interface IRespuestaAsincrona {
    
    void onResponse(boolean b, String type);
}
