/*
 * Reads an FCM data map into a typed notification record: the tipo key decides which optional
 * fields are parsed, and the complex currently stored in ApplicationData is attached by ID and
 * name. The no-argument constructor and the setters let other code fill an instance field by
 * field, as with id and createdAt, which the parsing constructor never sets.
 */
package com.lanmerix.cine.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;

import java.util.Map;

public class NotificationMessage {

    private long id;
    private long createdAt;

    //Tipos: 1 Pelicula nueva, 2 cartelera renovada
    private int notificationType;
    private String notificationMessage;
    private String notificationImage;
    private String notificacionVideo;

    //Tipo 1
    private String peliculaId;
    //Tipo 4
    private long codigoCupon;
    //Tipo 5
    private String descripcionPromocion;
    /**
     * Filled together with descripcionPromocion, only for TIPO_PROMOCION; otherwise null.
     */
    private String fechaPromocion;

    public NotificationMessage() {
    }

    /**
     * Needs a context to read the stored complex; fields belonging to types other than the parsed
     * one keep their defaults, null or 0.
     */
    public NotificationMessage(RemoteMessage remoteMessage, Context ctx) {

        //Set de los datos basicos de la notificacion
        Map<String, String> data = remoteMessage.getData();
        // A missing key gives null, and Integer.parseInt throws NumberFormatException for null as
        // it does for text, so both fall back to TIPO_CARTELERA; for example "abc" gives 2.
        String tipoStr = data.get(NotificationMessage.NOTIFICATION_TYPE);
        try {
            this.notificationType = Integer.parseInt(tipoStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.notificationType = TIPO_CARTELERA;
        }
        // Keys absent from the map leave these fields null.
        this.notificationMessage = data.get(NotificationMessage.NOTIFICATION_MESSAGE);
        this.notificationImage = data.get(NotificationMessage.NOTIFICATION_IMAGE);
        this.notificacionVideo = data.get(NotificationMessage.NOTIFICATION_VIDEO);

        //Si es una notificacion con tipo pelicula nueva, setear el ID de la pelicula a ver
        if (notificationType == TIPO_PELICULA_NUEVA) {
            this.peliculaId = data.get(NotificationMessage.CODIGO_PELICULA);
        }

        if (notificationType == TIPO_CUPON) {
            try {
                // On a missing or bad value such as "12a", the exception is printed and
                // codigoCupon stays 0.
                this.codigoCupon = Long.parseLong(data.get(NotificationMessage.CODIGO_CUPON));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (notificationType == TIPO_PROMOCION) {
            this.descripcionPromocion = data.get(NotificationMessage.DESCRIPCION_PROMOCION);
            this.fechaPromocion = data.get(NotificationMessage.FECHA_PROMOCION);
        }

        Gson gson = new Gson();
        String complejoStr = ApplicationData.getComplejoActual(ctx);
        Complejo complejo = null;
        // An empty stored string leaves complejo null, so complejoId stays 0 and complejoNombre
        // stays null.
        if (!complejoStr.isEmpty()) {
            complejo = gson.fromJson(complejoStr, Complejo.class);
        }
        if (complejo != null) {
            this.complejoId = complejo.getId();
            this.complejoNombre = complejo.getNombre();
        }
    }

    /**
     * Keys read from the FCM data map.
     */
    public static final String CODIGO_PELICULA = "id_pelicula";
    public static final String CODIGO_CUPON = "codigo_cupon";

    public static final String NOTIFICATION_MESSAGE = "msg";
    public static final String NOTIFICATION_IMAGE = "image";
    public static final String NOTIFICATION_VIDEO = "video";
    public static final String NOTIFICATION_TYPE = "tipo";

    //Tipo descripcion promocion |  Fecha y hora vigencia de la promocion
    public static final String DESCRIPCION_PROMOCION = "texto_promocion";
    public static final String FECHA_PROMOCION = "fecha_promocion";

    //Tipos Mensajes
    public static final int TIPO_PELICULA_NUEVA = 1;
    /**
     * Also the fallback type when tipo cannot be parsed.
     */
    public static final int TIPO_CARTELERA = 2;
    public static final int TIPO_COMPRA = 3;
    public static final int TIPO_CUPON = 4;
    public static final int TIPO_PROMOCION = 5;
    /**
     * TIPO_PRUEBA and TIPO_PROXIMIDAD get no extra fields in the parsing constructor.
     */
    public static final int TIPO_PRUEBA = 6;
    public static final int TIPO_PROXIMIDAD = 7;

    /*Complejo datos*/
    private long complejoId;
    /**
     * Copied from the stored complex at construction and not updated if the selection changes
     * later.
     */
    private String complejoNombre;

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
    }

    public String getNotificacionVideo() {
        return notificacionVideo;
    }

    public void setNotificacionVideo(String notificacionVideo) {
        this.notificacionVideo = notificacionVideo;
    }

    public String getPeliculaId() {
        return peliculaId;
    }

    public void setPeliculaId(String peliculaId) {
        this.peliculaId = peliculaId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getComplejoId() {
        return complejoId;
    }

    public void setComplejoId(long complejoId) {
        this.complejoId = complejoId;
    }

    public String getComplejoNombre() {
        return complejoNombre;
    }

    public void setComplejoNombre(String complejoNombre) {
        this.complejoNombre = complejoNombre;
    }

    public String getDescripcionPromocion() {
        return descripcionPromocion;
    }

    public void setDescripcionPromocion(String descripcionPromocion) {
        this.descripcionPromocion = descripcionPromocion;
    }

    public String getFechaPromocion() {
        return fechaPromocion;
    }

    public void setFechaPromocion(String fechaPromocion) {
        this.fechaPromocion = fechaPromocion;
    }

    /**
     * 0 unless the message was a coupon with a parsable code.
     */
    public long getCodigoCupon() {
        return codigoCupon;
    }

    public void setCodigoCupon(long codigoCupon) {
        this.codigoCupon = codigoCupon;
    }
}
