/*
 * Maps one cinema complex from JSON field by field through the SerializedName keys and hands its
 * data out through plain getters and setters. Its position, geofence radius and refresh time go
 * together with its list of NotificacionGeofence, and each of those points back through its own
 * idComplejo. The setters store values as given, with no check or copy.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A cinema complex, as listed under "configTv" and stored in the complejos table; its JSON keys
 * are the table's column names.
 */
public class Complejo {

    /**
     * The complex's own id; idUltracine below is a second, separate id taken from the
     * "id_ultracine" key, and nothing here relates the two.
     */
    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("id_ultracine")
    private long idUltracine;
    @Expose
    @SerializedName("nombre")
    private String nombre;
    @Expose
    @SerializedName("referencia")
    private String referencia;
    @Expose
    @SerializedName("dominio")
    private String dominio;
    @Expose
    @SerializedName("ip")
    private String ip;
    @Expose
    @SerializedName("url")
    private String url;
    /**
     * Coordinates are floats here, not text as in AddressDetails; near 34 degrees a float steps by
     * about 4e-6 degrees, which is under half a metre.
     */
    @Expose
    @SerializedName("latitud")
    private float latitud;
    @Expose
    @SerializedName("longitud")
    private float longitud;
    /**
     * The radius around latitud and longitud for the proximity notification; nothing here checks
     * that it is positive.
     */
    @Expose
    @SerializedName("geofence_notification_radius")
    private float geofenceNotificationRadius;
    @Expose
    @SerializedName("geofence_notification_time_refresh")
    private long geofenceNotificationTimeRefresh;
    /**
     * The JSON key is plural while the field is singular; when the key is absent Gson leaves the
     * list null, so callers must check before iterating.
     */
    @Expose
    @SerializedName("notificaciones_geofence")
    private ArrayList<NotificacionGeofence> notificacionGeofence;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdUltracine() {
        return idUltracine;
    }

    public void setIdUltracine(long idUltracine) {
        this.idUltracine = idUltracine;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getDominio() {
        return dominio;
    }

    public void setDominio(String dominio) {
        this.dominio = dominio;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public float getLatitud() {
        return latitud;
    }

    public void setLatitud(float latitud) {
        this.latitud = latitud;
    }

    public float getLongitud() {
        return longitud;
    }

    public void setLongitud(float longitud) {
        this.longitud = longitud;
    }

    public float getGeofenceNotificationRadius() {
        return geofenceNotificationRadius;
    }

    public void setGeofenceNotificationRadius(float geofenceNotificationRadius) {
        this.geofenceNotificationRadius = geofenceNotificationRadius;
    }

    public long getGeofenceNotificationTimeRefresh() {
        return geofenceNotificationTimeRefresh;
    }

    public void setGeofenceNotificationTimeRefresh(long geofenceNotificationTimeRefresh) {
        this.geofenceNotificationTimeRefresh = geofenceNotificationTimeRefresh;
    }

    public ArrayList<NotificacionGeofence> getNotificacionGeofence() {
        return notificacionGeofence;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setNotificacionGeofence(ArrayList<NotificacionGeofence> notificacionGeofence) {
        this.notificacionGeofence = notificacionGeofence;
    }
}
