/*
 * Holds one announcement with title, subtitle, image, an action code and its button text, filled
 * either from JSON through Gson field annotations or locally through the constructor. Integer
 * constants give names to the action codes 1 to 4.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Anuncio {

    /**
     * These are plain ints, so codigoAccion can still hold a code outside 1 to 4.
     */
    public static final int ACCION_FIDELIZAR = 1;
    public static final int ACCION_ESTRENOS = 2;
    public static final int ACCION_CALIFICAR_APP = 3;
    public static final int ACCION_PROMOCIONES = 4;

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("descripcion")
    @Expose
    private String descripcion;

    @SerializedName("banners_imagenes")
    @Expose
    private String imagenes;
    /**
     * Has no Gson annotation, unlike the other fields; it gets its value from the constructor or
     * from setUrlImagen.
     */
    private String urlImagen;

    @SerializedName("titulo")
    @Expose
    private String titulo;

    @SerializedName("subtitulo")
    @Expose
    private String subtitulo;

    @SerializedName("cod_accion")
    @Expose
    private int codigoAccion;

    @SerializedName("texto_boton")
    @Expose
    private String textoAccion;

    public long getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getImagenes() {
        return imagenes;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public String getTextoAccion() {
        return textoAccion;
    }

    public int getCodigoAccion() {
        return codigoAccion;
    }

    /**
     * Builds an announcement without id, descripcion or imagenes, which stay 0 and null.
     */
    public Anuncio(String titulo, String subtitulo, String urlImagen, int codigoAccion, String textoAccion) {
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.urlImagen = urlImagen;
        this.codigoAccion = codigoAccion;
        this.textoAccion = textoAccion;
    }
}
