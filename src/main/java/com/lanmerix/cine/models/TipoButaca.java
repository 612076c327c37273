/*
 * Serialisable seat type of a show. id identifies it, nombre has only a setter here, and color is
 * an int that holds the color resource used to draw free seats.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * A seat type of a show, with the color resource its free seats are drawn in.
 */
public class TipoButaca implements Serializable {

    private int id;
    private String nombre;
    private int color;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
