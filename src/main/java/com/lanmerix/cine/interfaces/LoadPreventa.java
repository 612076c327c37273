/*
 * Hands a Compra and its PreventaFirebase object to the implementer to load.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PreventaFirebase;

public interface LoadPreventa {
    public void loadPreventa(Compra c, PreventaFirebase mPreventaFBObject);
}
