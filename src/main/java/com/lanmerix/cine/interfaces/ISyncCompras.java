/*
 * Callback that receives a boolean flag with an ArrayList of Venta.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Venta;

import java.util.ArrayList;

public interface ISyncCompras {
    void onResponseCompras(boolean b, ArrayList<Venta> ventaArr);
}
