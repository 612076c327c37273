/*
 * Holds a client record with complex id, email, first and last name, avatar URL, DNI and te_client
 * value, mapped to JSON keys by Gson @SerializedName. It can be built empty and filled by setters,
 * or all at once through the seven-argument constructor.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.SerializedName;

public class Cliente {

    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    @SerializedName("complejo_id")
    long complejoId;

    @SerializedName("email_client")
    String emailClient;

    @SerializedName("name_client")
    String nameClient;

    @SerializedName("lastname_client")
    String lastnameClient;

    @SerializedName("url_avatar_client")
    String urlAvatarClient;

    /**
     * Its key is camel-case, unlike the snake_case keys around it, so the JSON must use exactly
     * dniClient. It stays 0 when the key is absent and the no-argument constructor is used.
     */
    @SerializedName("dniClient")
    long dniClient = 0;

    @SerializedName("te_client")
    String teClient;

    public Cliente() {
    }

    /**
     * Arguments are stored as given with no checks; a dniClient of 0 is kept and looks the same as
     * the default.
     */
    public Cliente(long complejoId, String emailClient, String nameClient, String lastnameClient,
                   String urlAvatarClient, long dniClient, String teClient) {
        this.complejoId = complejoId;
        this.emailClient = emailClient;
        this.nameClient = nameClient;
        this.lastnameClient = lastnameClient;
        this.urlAvatarClient = urlAvatarClient;
        this.dniClient = dniClient;
        this.teClient = teClient;
    }

    public long getComplejoId() {
        return complejoId;
    }

    public String getEmailClient() {
        return emailClient;
    }

    public String getNameClient() {
        return nameClient;
    }

    public String getLastnameClient() {
        return lastnameClient;
    }

    public String getUrlAvatarClient() {
        return urlAvatarClient;
    }

    public long getDniClient() {
        return dniClient;
    }

    public String getTeClient() {
        return teClient;
    }

    public void setComplejoId(long complejoId) {
        this.complejoId = complejoId;
    }

    public void setEmailClient(String emailClient) {
        this.emailClient = emailClient;
    }

    public void setNameClient(String nameClient) {
        this.nameClient = nameClient;
    }

    public void setLastnameClient(String lastnameClient) {
        this.lastnameClient = lastnameClient;
    }

    public void setUrlAvatarClient(String urlAvatarClient) {
        this.urlAvatarClient = urlAvatarClient;
    }

    public void setDniClient(long dniClient) {
        this.dniClient = dniClient;
    }

    public void setTeClient(String teClient) {
        this.teClient = teClient;
    }
}
