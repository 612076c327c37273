/*
 * Holds the parsed parts of an address for a Delivery and exposes them only through getters, so it
 * travels along whenever the Delivery is serialized.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * The parts of a delivery address; coordinates are kept as text.
 */
public class AddressDetails implements Serializable {

    /**
     * No constructor or setter writes these fields, so they stay null until something that sets
     * fields directly, such as Java deserialization or Gson, fills them.
     */
    private String country;
    private String administrativeArea;
    private String subAdministrativeArea;
    private String locality;
    private String postalCode;
    private String address;
    private String latitude;
    private String longitude;

    public String getCountry() {
        return country;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getSubAdministrativeArea() {
        return subAdministrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
