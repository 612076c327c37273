/*
 * Maps one proximity notification from JSON. The text parts (tittle, message, image) have getters,
 * while id and idComplejo can only be set here. idComplejo holds an int, whereas Complejo keeps
 * its id as a long.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The proximity notification of a complex; "tittle" is spelled as in the JSON and the table.
 */
public class NotificacionGeofence {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("tittle")
    private String tittle;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * The image is a string as received; nothing here loads or checks it.
     */
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("id_complejo")
    private int idComplejo;

    public void setId(int id) {
        this.id = id;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIdComplejo(int idComplejo) {
        this.idComplejo = idComplejo;
    }
}
