/*
 * Film showing built from JSON keys named by @SerializedName. The fields pelicula and
 * realStartInMillis are not bound to JSON: pelicula is attached later through setPelicula, and
 * realStartInMillis caches realStart as epoch milliseconds. calculateRealStartInMillis parses
 * realStart through DateUtils.stringApiToCalendar and falls back to 0. Both constructors store
 * that result, but only the full constructor has realStart set by then.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.utils.DateUtils;

import java.util.Calendar;

public class Funcion {
    private Pelicula pelicula;
    /**
     * Cached epoch milliseconds of realStart; 0 means no time could be derived.
     */
    private long realStartInMillis;

    @SerializedName("funciones_id_web")
    @Expose
    private int idWeb;

    @SerializedName("funciones_codigo_pelicula")
    @Expose
    private int codigoPelicula;

    @SerializedName("funciones_codigo_sala")
    @Expose
    private int codigoSala;

    @SerializedName("funciones_fecha_string")
    @Expose
    private String fechaString;

    @SerializedName("funciones_fecha")
    @Expose
    private String fecha;

    @SerializedName("funciones_hora")
    @Expose
    private String hora;

    @SerializedName("funciones_numero_funcion")
    @Expose
    private int numeroFuncion;

    @SerializedName("subtitulada")
    @Expose
    private String subtitulada;

    @SerializedName("funciones_start")
    @Expose
    private String start;

    @SerializedName("funciones_real_start")
    @Expose
    private String realStart;


    // Constructors

    public Funcion() {
        // Runs before any field is set, so realStart is still null and the cache becomes 0. Gson
        // uses this constructor and then sets fields, so a parsed Funcion keeps 0 until
        // setRealStartInMillis(calculateRealStartInMillis()) is called.
        this.setRealStartInMillis(calculateRealStartInMillis());
    }

    public Funcion(int idWeb, int codigoPelicula, int codigoSala, String fechaString, String fecha, String hora,
                   int numeroFuncion, String subtitulada, String start, String realStart) {
        this.idWeb = idWeb;
        this.codigoPelicula = codigoPelicula;
        this.codigoSala = codigoSala;
        this.fechaString = fechaString;
        this.fecha = fecha;
        this.hora = hora;
        this.numeroFuncion = numeroFuncion;
        this.subtitulada = subtitulada;
        this.start = start;
        this.realStart = realStart;
        // Computed after every assignment, so the parse sees the realStart passed in.
        this.setRealStartInMillis(calculateRealStartInMillis());
    }


    public int getIdWeb() {
        return idWeb;
    }

    public void setIdWeb(int idWeb) {
        this.idWeb = idWeb;
    }

    public int getCodigoPelicula() {
        return codigoPelicula;
    }

    public void setCodigoPelicula(int codigoPelicula) {
        this.codigoPelicula = codigoPelicula;
    }

    public int getCodigoSala() {
        return codigoSala;
    }

    public void setCodigoSala(int codigoSala) {
        this.codigoSala = codigoSala;
    }

    public String getFechaString() {
        return fechaString;
    }

    public void setFechaString(String fechaString) {
        this.fechaString = fechaString;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public int getNumeroFuncion() {
        return numeroFuncion;
    }

    public void setNumeroFuncion(int numeroFuncion) {
        this.numeroFuncion = numeroFuncion;
    }

    public String getSubtitulada() {
        return subtitulada;
    }

    public void setSubtitulada(String subtitulada) {
        this.subtitulada = subtitulada;
    }

    public Pelicula getPelicula() {
        return pelicula;
    }

    public void setPelicula(Pelicula pelicula) {
        this.pelicula = pelicula;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getRealStart() {
        return realStart;
    }

    /**
     * Does not refresh realStartInMillis; recompute it after changing realStart or the cached
     * value goes stale.
     */
    public void setRealStart(String realStart) {
        this.realStart = realStart;
    }

    public long getRealStartInMillis() {
        return realStartInMillis;
    }

    public void setRealStartInMillis(long realStartInMillis) {
        this.realStartInMillis = realStartInMillis;
    }

    // Aux

    public long calculateRealStartInMillis() {
        // Returns 0 both when realStart is null and when stringApiToCalendar returns null for text
        // it cannot read. Callers therefore cannot tell a missing time from a bad one.
        if (getRealStart() != null) {
            Calendar c = DateUtils.stringApiToCalendar(getRealStart());

            if (c != null) {
                return c.getTimeInMillis();
            }
        }

        return 0L;
    }


}
