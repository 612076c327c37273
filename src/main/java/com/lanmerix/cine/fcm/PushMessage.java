/*
 * Builds a serializable push notification object and records which cinema complex was selected
 * when it was created. There are three ways to fill it: from explicit values, from the data map of
 * a Firebase RemoteMessage, or as a default listings notice. Every constructor except the empty
 * one reads the current complex from ApplicationData as JSON, parses it with Gson, and copies its
 * name and id. After construction the fields are plain properties that callers read and change
 * through getters and setters.
 */
package com.lanmerix.cine.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;

import java.io.Serializable;
import java.util.Map;

/**
 * Esta clase es el objeto para recibir las notificaciones
 */
public class PushMessage implements Serializable {

    //Keys de mensaje push
    public static final String DEVICE_TOKEN = "device_token";
    /**
     * Keys read from the RemoteMessage data map by the map constructor; a key missing from the map
     * leaves its field null.
     */
    public static final String NOTIFICATION_MESSAGE = "msg";
    public static final String URL = "_url";
    public static final String YOUTUBE = "youtube";
    public static final String IMAGE = "image";
    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String NOTIFICATION_TYPE = "tipo";
    public static final String ID_PELICULA = "pelicula_id";
    public static final String CODIGO_BARRA = "codigo_barras";
    public static final String CODIGO_CUPON = "codigo_cupon";

    /**
     * Values of the "tipo" key. The map constructor falls back to TIPO_CARTELERA when the value is
     * missing or not an integer.
     */
    public static final int TIPO_PELICULA_NUEVA = 1;
    public static final int TIPO_CARTELERA = 2;
    public static final int TIPO_COMPRA = 3;
    public static final int TIPO_CUPON = 4;
    public static final int TIPO_PROMOCION = 5;
    public static final int TIPO_PRUEBA = 6;
    public static final int TIPO_PROXIMIDAD = 7;
    public static final int TIPO_FINALIZA_COMPRA = 8;

    private String msg;
    private String _url;
    private String youtube;
    private String image;
    private String title;
    private String content;
    private String complejaName;
    /**
     * Stays 0, and complejaName stays null, when no current complex is stored at construction
     * time.
     */
    private long complejoId;
    private String codigoBarras;
    private String codigoCupon;
    private String deviceToken;


    //La pelicula puede venir null.
    private int peliculaId = -1;

    private int tipo;

    /**
     * No constructor sets this, so it stays 0 until setCratedAt is called.
     */
    private long cratedAt;

    /**
     * Leaves every field at its Java default except peliculaId, which stays -1; it reads no
     * complex and needs no Context.
     */
    public PushMessage() {

    }

    /**
     * Constructor a partir de los valores individuales del mensaje.
     */
    public PushMessage(int tipo, String msg, String _url, String youtube, String image, String title, int peliculaId, String codigoBarras, String codigoCupon, String deviceToken, Context context) {
        // content and cratedAt are not set here. peliculaId is stored as given, so pass -1 to keep
        // the "no movie" meaning of the field's initializer.
        this.tipo = tipo;
        this.msg = msg;
        this._url = _url;
        this.youtube = youtube;
        this.image = image;
        this.title = title;
        this.peliculaId = peliculaId;
        this.codigoBarras = codigoBarras;
        this.codigoCupon = codigoCupon;
        this.deviceToken = deviceToken;
        Gson gson = new Gson();

        // The complex is stored as a JSON string and parsed with Gson into a Complejo. A null or
        // empty string skips parsing and leaves the complex fields at null and 0.
        String complejo = ApplicationData.getComplejoActual(context);

        if (complejo != null && !complejo.isEmpty()) {
            Complejo objComplejo = gson.fromJson(complejo, Complejo.class);

            this.complejaName = objComplejo.getNombre();
            this.complejoId = objComplejo.getIdUltracine();
        }

        Log.e("PushMessage", "Variables");
    }

    /**
     * Construye el mensaje a partir de los datos del push recibido.
     */
    public PushMessage(RemoteMessage remoteMessage, Context context) {
        // Each text field is copied directly from the data map with no validation.
        Map<String, String> data = remoteMessage.getData();

        this.msg = data.get(NOTIFICATION_MESSAGE);
        this.title = data.get(TITLE);
        this._url = data.get(URL);
        this.youtube = data.get(YOUTUBE);
        this.image = data.get(IMAGE);
        this.content = data.get(CONTENT);
        this.codigoBarras = data.get(CODIGO_BARRA);
        this.codigoCupon = data.get(CODIGO_CUPON);
        this.deviceToken = data.get(DEVICE_TOKEN);

        String tipoString = data.get(NOTIFICATION_TYPE);
        String id_peliula_string = data.get(ID_PELICULA);

        // parseInt throws on null or non-numeric text, and the broad catch covers both. A missing
        // "tipo" or "abc" gives TIPO_CARTELERA (2), while "5" gives 5.
        try {
            this.tipo = Integer.parseInt(tipoString);

        } catch (Exception ex) {
            this.tipo = TIPO_CARTELERA;
        }

        // On failure peliculaId keeps its initializer -1: "42" gives 42, and a missing key keeps
        // -1.
        try {
            this.peliculaId = Integer.parseInt(id_peliula_string);

        } catch (Exception ex) {
            //Do nothing
        }

        Gson gson = new Gson();

        // Same complex lookup as the other constructors; it runs on whatever thread builds the
        // message.
        String complejo = ApplicationData.getComplejoActual(context);
        if (complejo != null && !complejo.isEmpty()) {
            Complejo objComplejo = gson.fromJson(complejo, Complejo.class);

            this.complejaName = objComplejo.getNombre();
            this.complejoId = objComplejo.getIdUltracine();
        }

        Log.e("PushMessage", "Map");
    }

    /**
     * Crea push por defecto.
     */
    public PushMessage(Context context) {
        // Default message: listings type with no image or video. msg, title, URL and codes stay
        // null, and peliculaId stays -1.
        this.tipo = TIPO_CARTELERA;
        this.image = null;
        this.youtube = null;
        Gson gson = new Gson();

        String complejo = ApplicationData.getComplejoActual(context);
        if (complejo != null && !complejo.isEmpty()) {
            Complejo objComplejo = gson.fromJson(complejo, Complejo.class);
            this.complejaName = objComplejo.getNombre();
            this.complejoId = objComplejo.getIdUltracine();
        }

        Log.e("PushMessage", "Default");
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String get_url() {
        return _url;
    }

    public void set_url(String _url) {
        this._url = _url;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getComplejoId() {
        return complejoId;
    }

    public void setComplejoId(long complejoId) {
        this.complejoId = complejoId;
    }

    public String getComplejaName() {
        return complejaName;
    }

    public void setComplejaName(String complejaName) {
        this.complejaName = complejaName;
    }

    /**
     * -1 when the push carried no parseable movie id.
     */
    public int getPeliculaId() {
        return peliculaId;
    }

    public void setPeliculaId(int peliculaId) {
        this.peliculaId = peliculaId;
    }

    public long getCratedAt() {
        return cratedAt;
    }

    public void setCratedAt(long cratedAt) {
        this.cratedAt = cratedAt;
    }

    public String getCodigoBarras() {
        return codigoBarras;
    }

    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }

    public String getCodigoCupon() {
        return codigoCupon;
    }

    public void setCodigoCupon(String codigoCupon) {
        this.codigoCupon = codigoCupon;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
