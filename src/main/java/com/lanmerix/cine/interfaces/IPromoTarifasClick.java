/*
 * Click callback that passes the isAnadir flag and a double cantidad.
 */
package com.lanmerix.cine.interfaces;

public interface IPromoTarifasClick {
    public void onClickModificarCantidadPromo(boolean isAnadir, double cantidad);
}
