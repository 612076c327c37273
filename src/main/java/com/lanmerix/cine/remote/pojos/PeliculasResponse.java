/*
 * Maps the "datos" array of a reply to a list of Pelicula; getPeliculas returns it directly, or
 * null if absent.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.Pelicula;

import java.util.ArrayList;

public class PeliculasResponse {

    @SerializedName("datos")
    @Expose
    protected ArrayList<Pelicula> datos;

    public ArrayList<Pelicula> getPeliculas(){
        return datos;
    }
}
