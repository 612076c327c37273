/*
 * Holds a responsible person's name and DNI, three companion strings, a vehicle's patent, brand,
 * colour and location, and a separate location, all as strings. It can move between Android
 * components as a Parcelable or be written with Java serialization. writeToParcel and the Parcel
 * constructor handle the ten strings in one fixed order, so a field added or moved on one side
 * must be added or moved on the other too.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Autocine implements Parcelable, Serializable {

    private String nameResponsible;
    private String dniResponsible;

    /**
     * There are three fixed slots rather than a list, so at most three companions fit and unused
     * slots stay null.
     */
    private String companion1;
    private String companion2;
    private String companion3;

    private String patentVehicle;
    private String brandVehicle;
    private String colourVehicle;
    private String locationVehicle;
    private String location;

    /**
     * Leaves every field null until the setters fill them; null strings pass through the Parcel
     * round trip as null.
     */
    public Autocine() {
    }

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them. Parcel data carries no
     * field names, so swapping two reads would silently put, for example, the DNI into companion1.
     */
    Autocine(Parcel in) {
        this.nameResponsible = in.readString();
        this.dniResponsible = in.readString();
        this.companion1 = in.readString();
        this.companion2 = in.readString();
        this.companion3 = in.readString();
        this.patentVehicle = in.readString();
        this.brandVehicle = in.readString();
        this.colourVehicle = in.readString();
        this.locationVehicle = in.readString();
        this.location = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameResponsible);
        dest.writeString(dniResponsible);
        dest.writeString(companion1);
        dest.writeString(companion2);
        dest.writeString(companion3);
        dest.writeString(patentVehicle);
        dest.writeString(brandVehicle);
        dest.writeString(colourVehicle);
        dest.writeString(locationVehicle);
        dest.writeString(location);
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel delegates
     * to the package-private Parcel constructor and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<Autocine> CREATOR = new Parcelable.Creator<Autocine>() {
        @Override
        public Autocine createFromParcel(Parcel source) {
            return new Autocine(source);
        }

        @Override
        public Autocine[] newArray(int size) {
            return new Autocine[size];
        }
    };

    public String getNameResponsible() {
        return nameResponsible;
    }

    public void setNameResponsible(String nameResponsible) {
        this.nameResponsible = nameResponsible;
    }

    public String getDniResponsible() {
        return dniResponsible;
    }

    public void setDniResponsible(String dniResponsible) {
        this.dniResponsible = dniResponsible;
    }

    public String getCompanion1() {
        return companion1;
    }

    public void setCompanion1(String companion1) {
        this.companion1 = companion1;
    }

    public String getCompanion2() {
        return companion2;
    }

    public void setCompanion2(String companion2) {
        this.companion2 = companion2;
    }

    public String getCompanion3() {
        return companion3;
    }

    public void setCompanion3(String companion3) {
        this.companion3 = companion3;
    }

    public String getPatentVehicle() {
        return patentVehicle;
    }

    public void setPatentVehicle(String patentVehicle) {
        this.patentVehicle = patentVehicle;
    }

    public String getBrandVehicle() {
        return brandVehicle;
    }

    public void setBrandVehicle(String brandVehicle) {
        this.brandVehicle = brandVehicle;
    }

    public String getColourVehicle() {
        return colourVehicle;
    }

    public void setColourVehicle(String colourVehicle) {
        this.colourVehicle = colourVehicle;
    }

    public String getLocationVehicle() {
        return locationVehicle;
    }

    public void setLocationVehicle(String locationVehicle) {
        this.locationVehicle = locationVehicle;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
