/*
 * Gson holder for a room's seat list, which also exposes the grid size read from the seats.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Butaca;

import java.util.ArrayList;

public class ButacasResponse {
    @Expose
    @SerializedName("butacas")
    protected ArrayList<Butaca> butacas;

    // ---------------------------- < Getters >
    public ArrayList<Butaca> getButacas() {
        return butacas;
    }

    public int getFilas(){
        // Returns -1 when the list is missing or empty; otherwise the row count is read from the
        // first seat only.
        int fila = -1;

        if (getButacas() != null && !getButacas().isEmpty()) {
            fila = getButacas().get(0).getFilas();
        }

        return fila;
    }

    public int getColumnas() {
        // Same rule as getFilas: -1 when there are no seats, otherwise the first seat's column
        // count.
        int columnas = -1;

        if (getButacas() != null && !getButacas().isEmpty()) {
            columnas = getButacas().get(0).getColumnas();
        }

        return columnas;
    }
}
