/*
 * Maps one upcoming film from JSON through its SerializedName keys and exposes every field through
 * a getter and setter pair. Nothing here validates or parses values; the date, the images and the
 * trailer stay the text received.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An upcoming film; it arrives with the same keys as a Pelicula and turns into one through
 * Utils.estrenoToPelicula.
 */
public class Estreno {

    /**
     * Every key but fecha_estreno carries the "peliculas_" prefix; a missing key leaves the field
     * at its Java default, which is 0 for the code.
     */
    @Expose
    @SerializedName("peliculas_codigo")
    private int codigo;
    @Expose
    @SerializedName("peliculas_nombre")
    private String nombre;
    /**
     * An int; a missing or null key leaves it at 0.
     */
    @Expose
    @SerializedName("peliculas_duracion")
    private int duracion;
    @Expose
    @SerializedName("peliculas_genero")
    private String genero;
    @Expose
    @SerializedName("peliculas_clasificacion")
    private String clasificacion;
    /**
     * Stays false when the key is missing from the JSON.
     */
    @Expose
    @SerializedName("peliculas_cartelera")
    private boolean cartelera;
    @Expose
    @SerializedName("peliculas_trailer")
    private String urlTrailer;
    @Expose
    @SerializedName("peliculas_sinopsis")
    private String sinopsis;
    @Expose
    @SerializedName("peliculas_tipo")
    private String tipo;
    /**
     * One string, not a list; how it packs several images is left to whoever reads it.
     */
    @Expose
    @SerializedName("peliculas_imagenes")
    private String imagenes;
    /**
     * Kept as the text received; no date parsing happens here, so an ill-formed date only shows up
     * where it is read.
     */
    @Expose
    @SerializedName("fecha_estreno")
    private String fechaEstreno;

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getDuracion() {
        return duracion;
    }

    public void setDuracion(int duracion) {
        this.duracion = duracion;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public String getClasificacion() {
        return clasificacion;
    }

    public void setClasificacion(String clasificacion) {
        this.clasificacion = clasificacion;
    }

    public boolean getCartelera() {
        return cartelera;
    }

    public void setCartelera(boolean cartelera) {
        this.cartelera = cartelera;
    }

    public String getUrlTrailer() {
        return urlTrailer;
    }

    public void setUrlTrailer(String urlTrailer) {
        this.urlTrailer = urlTrailer;
    }

    public String getSinopsis() {
        return sinopsis;
    }

    public void setSinopsis(String sinopsis) {
        this.sinopsis = sinopsis;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getImagenes() {
        return imagenes;
    }

    public void setImagenes(String imagenes) {
        this.imagenes = imagenes;
    }

    public String getFechaEstreno() {
        return fechaEstreno;
    }

    public void setFechaEstreno(String fechaEstreno) {
        this.fechaEstreno = fechaEstreno;
    }
}
