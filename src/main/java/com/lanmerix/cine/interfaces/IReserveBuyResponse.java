/*
 * Callback with three outcomes: a Reservation, a Throwable from onFailure, or an InfoResponse body
 * from onResponseFailure.
 */
package com.lanmerix.cine.interfaces;

import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;

public interface IReserveBuyResponse {
    void onResponseReserva(boolean b, Reservation reservation);
    
    void onFailure(boolean b, Throwable t);
    
    void onResponseFailure(boolean b, InfoResponse body);
}
