/*
 * Holds one day of showtimes and passes it between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must keep the same field order (day, date, then hours), because
 * the parcel carries values without keys.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A delivery day of the complex: its name, its date and the hours offered on it.
 */
public class Schedule implements Parcelable {

    private String day;
    private String date;
    private ArrayList<String> hours;

    public Schedule() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    Schedule(Parcel in) {
        this.day = in.readString();
        this.date = in.readString();
        // createStringArrayList returns null when a null list was written, so hours can come back
        // null after a round trip.
        this.hours = in.createStringArrayList();
    }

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

    public ArrayList<String> getHours() {
        return hours;
    }

    public void setHours(ArrayList<String> hours) {
        this.hours = hours;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(day);
        dest.writeString(date);
        dest.writeStringList(hours);
    }

    /**
     * Android looks this field up by name when unparcelling, and newArray sizes the arrays used
     * for parcelled lists.
     */
    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
