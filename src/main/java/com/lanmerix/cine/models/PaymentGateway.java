/*
 * Describes one way to pay and travels between Android components as a Parcelable. writeToParcel
 * writes the four strings, and the Parcel constructor, reached through CREATOR, reads them back in
 * the same order. Only URL and gateway have getters; API and method are set and carried but not
 * read here.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment gateway the complex offers, with the API, URL and method to pay through it.
 */
public class PaymentGateway implements Parcelable {

    private String API;
    private String URL;
    private String method;
    private String gateway;

    public PaymentGateway() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    PaymentGateway(Parcel in) {
        this.API = in.readString();
        this.URL = in.readString();
        this.method = in.readString();
        this.gateway = in.readString();
    }

    public void setAPI(String API) {
        this.API = API;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These writes must stay in the order the Parcel constructor reads them; swapping two would
     * silently put, say, the URL into API.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(API);
        dest.writeString(URL);
        dest.writeString(method);
        dest.writeString(gateway);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild the object; newArray only
     * sizes an empty array.
     */
    public static final Creator<PaymentGateway> CREATOR = new Creator<PaymentGateway>() {
        @Override
        public PaymentGateway createFromParcel(Parcel in) {
            return new PaymentGateway(in);
        }

        @Override
        public PaymentGateway[] newArray(int size) {
            return new PaymentGateway[size];
        }
    };
}
