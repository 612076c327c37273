/*
 * Records how many tickets of one Tarifa the user picks, together with the promotion data attached
 * to that pick, and passes it between screens through Java serialisation. The lists have no
 * setters, so callers change them through the references the getters return.
 */
package com.lanmerix.cine.models;

import com.lanmerix.cine.remote.pojos.ValidacionesRequest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A rate and how many tickets of it are chosen. For a promotional rate it also keeps the coupons
 * applied and the validated promotion requests; both lists are never null.
 */
public class SeleccionTarifa implements Serializable {

    private Tarifa tarifa;
    /**
     * Starts at 0 after construction; only setCantidad changes it.
     */
    private int cantidad;
    private ArrayList<Cupon> coupons = new ArrayList<>();
    private ArrayList<ValidacionesRequest> validacionesRequestList = new ArrayList<>();

    public SeleccionTarifa(Tarifa tarifa) {
        this.tarifa = tarifa;
    }

    public Tarifa getTarifa() {
        return tarifa;
    }

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    /**
     * Created again on read when absent, as when rebuilt from JSON without the key.
     */
    public ArrayList<Cupon> getCoupons() {
        if (coupons == null) {
            coupons = new ArrayList<>();
        }
        return coupons;
    }

    public ArrayList<ValidacionesRequest> getValidacionesRequestList() {
        // Recreated lazily like the coupon list, so callers can add to the result without a null
        // check.
        if (validacionesRequestList == null) {
            validacionesRequestList = new ArrayList<>();
        }
        return validacionesRequestList;
    }
}
