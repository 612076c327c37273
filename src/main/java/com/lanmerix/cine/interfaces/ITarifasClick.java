/*
 * Click callback that passes the isAnadir flag and the affected SeleccionTarifa.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.SeleccionTarifa;

public interface ITarifasClick {
    public void onClickModificarCantidad(boolean isAnadir, SeleccionTarifa seleccionTarifa);
}
