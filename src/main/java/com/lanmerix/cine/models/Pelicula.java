/*
 * Models a movie read from JSON through Gson, with each exposed field bound to a peliculas_ key or
 * to fecha_estreno, and plain getters and setters for access. Two values are derived rather than
 * taken as sent. getType maps the tipo string onto the Type enum. The static setPreventa sets the
 * presale flag by comparing a list of show dates with today and with the current or next Thursday.
 * For that it moves a Calendar forward through currentOrNextDayOfWeek and cuts every date to
 * midnight through DateUtils before comparing.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class Pelicula {

    @Expose
    @SerializedName("peliculas_codigo")
    private int codigo;
    @Expose
    @SerializedName("peliculas_nombre")
    private String nombre;
    @Expose
    @SerializedName("peliculas_duracion")
    private int duracion;
    @Expose
    @SerializedName("peliculas_genero")
    private String genero;
    @Expose
    @SerializedName("peliculas_clasificacion")
    private String clasificacion;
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
    @Expose
    @SerializedName("peliculas_imagenes")
    private String imagenes;
    /**
     * Filled only by the eleven-argument constructor, by setCodigoUltraCine or by deserialization;
     * the ten-argument constructor leaves it at 0.
     */
    @Expose
    @SerializedName("peliculas_codigo_Ultracine")
    private int codigoUltraCine;

    /**
     * Kept as the raw JSON string; nothing in this class parses it, and neither constructor sets
     * it, so it stays null unless deserialized or set.
     */
    @Expose
    @SerializedName("fecha_estreno")
    private String fechaEstreno;

    private boolean preventa = false;


    public Pelicula() {
    }

    public Pelicula(int codigo, String nombre, int duracion, String genero, String clasificacion, boolean cartelera, String urlTrailer, String sinopsis, String tipo, String imagenes) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.duracion = duracion;
        this.genero = genero;
        this.clasificacion = clasificacion;
        this.cartelera = cartelera;
        this.urlTrailer = urlTrailer;
        this.sinopsis = sinopsis;
        this.tipo = tipo;
        this.imagenes = imagenes;
    }

    public Pelicula(int codigo, String nombre, int duracion, String genero, String clasificacion, boolean cartelera, String urlTrailer, String sinopsis, String tipo, String imagenes, int codigoUltraCine) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.duracion = duracion;
        this.genero = genero;
        this.clasificacion = clasificacion;
        this.cartelera = cartelera;
        this.urlTrailer = urlTrailer;
        this.sinopsis = sinopsis;
        this.tipo = tipo;
        this.imagenes = imagenes;
        this.codigoUltraCine = codigoUltraCine;
    }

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

    public int getCodigoUltraCine() {
        return codigoUltraCine;
    }

    public void setCodigoUltraCine(int codigoUltraCine) {
        this.codigoUltraCine = codigoUltraCine;
    }

    public boolean isPreventa() {
        return preventa;
    }

    public void setPreventa(boolean preventa) {
        this.preventa = preventa;
    }

    public String getFechaEstreno() {
        return fechaEstreno;
    }

    public void setFechaEstreno(String fechaEstreno) {
        this.fechaEstreno = fechaEstreno;
    }

    /**
     * Obtiene uno de los valores del enumerador Type de acuerdo
     * al campo tipo que viene en la peli
     *
     * @return el tipo, o null si no es 2D, 3D ni 4D
     */
    public Type getType() {
        // Matching ignores case, so "3d" gives TYPE_3D, while any other text such as "IMAX" falls
        // through to null; tipo must not be null, since toUpperCase is called on it directly.
        switch (tipo.toUpperCase()) {
            case "2D":
                return Type.TYPE_2D;
            case "3D":
                return Type.TYPE_3D;
            case "4D":
                return Type.TYPE_4D;
            default:
                return null;
        }
    }

    /**
     * Overwrites the movie's flag with false as well as true, giving true only when every
     * parseable date passes the check below; a null movie or a null or empty list leaves the flag
     * unchanged.
     */
    public static void setPreventa(Pelicula pelicula, ArrayList<String> datesCalendar){

        if(pelicula != null && datesCalendar != null && !datesCalendar.isEmpty()){

            // Presale means every show date falls after today and on or after the current or next
            // Thursday.
            // Example: on a Tuesday the reference is two days ahead; on a Thursday it is today.
            Calendar currentOrNextThursday = DateUtils.calendarToZeroTime(currentOrNextDayOfWeek(Calendar.THURSDAY, Calendar.getInstance()));
            // Cut to midnight like each show date, so a show later today compares equal to today
            // and fails the after() check.
            Calendar today = DateUtils.calendarToZeroTime(Calendar.getInstance());
            String currentOrNextThursdayDate = DateUtils.calendarToString(currentOrNextThursday);


            // Starts true and can only turn false; the loop never stops early, so every remaining
            // date is still parsed after the first failure.
            boolean isPreventa = true;
            for(String dateCalendar: datesCalendar){

                Calendar dateAsCalendar = DateUtils.stringApiShortToCalendar(dateCalendar);
                dateAsCalendar = DateUtils.calendarToZeroTime(dateAsCalendar);

                // Both are cut to midnight, so a date on that Thursday keeps the flag, but a date
                // of today or earlier always clears it (on a Thursday, today's shows are not
                // presale). Dates that fail to parse are skipped.
                if(dateAsCalendar != null && (currentOrNextThursday.compareTo(dateAsCalendar) > 0 || !dateAsCalendar.after(today))){
                    isPreventa = false;
                }
            }


            pelicula.setPreventa(isPreventa);

        }

    }

    /**
     * Moves the given Calendar forward one day at a time until its DAY_OF_WEEK equals day, then
     * returns that same instance, so the caller's Calendar is changed. Example: from a Tuesday
     * with day THURSDAY, two steps land on Thursday; on a Thursday no step runs. day must be one
     * of Calendar's seven day constants, or the loop never ends.
     */
    private static Calendar currentOrNextDayOfWeek(int day, Calendar calendar) {

        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        while(currentDayOfWeek != day)
        {
            // Adding to DAY_OF_WEEK advances the date by one day and rolls over into the next
            // week, month or year as needed.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        }

        return calendar;
    }

    /**
     * Only the three types getType can return; any other tipo gives null instead of a value here.
     */
    public enum Type{

        TYPE_2D,
        TYPE_3D,
        TYPE_4D

    }

}
