/*
 * Collects the recipient and the chosen delivery slot as plain strings through setters, plus an
 * AddressDetails that can only be read. Day, date and hours are stored as given, with no parsing
 * and no check that they agree.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * Where and when a delivery sale is brought: the day, date and hour picked from the complex's
 * schedules, and who receives it.
 */
public class Delivery implements Serializable {

    private String day;
    private String date;
    private String hours;
    private String fullName;
    private String address;
    private String phone;
    /**
     * Has no setter, so it is filled only by field-level mapping such as Gson or Java
     * deserialization; AddressDetails must stay Serializable, or serializing a Delivery fails.
     */
    private AddressDetails addressDetails;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }
}
