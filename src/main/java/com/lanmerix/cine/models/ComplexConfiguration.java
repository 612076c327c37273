/*
 * Carries configuration settings: a URL, string flags for online and candy sales, payment
 * gateways, schedules, a cash permission, a sell type and an obligatory field. It moves between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle fields
 * in the same order, since Parcel data carries no field names. isSellTariff and isCandyOnlySell
 * turn two string flags into booleans.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmerix.cine.utils.enums.EnumTypeSell;

import java.util.ArrayList;

public class ComplexConfiguration implements Parcelable {

    private String url;
    private String onlineSales;
    private String onlineCandySale;
    private String saleMpCustomCheckout;
    private String onlyCandy;
    /**
     * The lists are null after the no-argument constructor, but the Parcel constructor creates
     * them before filling them, so they are non-null after a Parcel read.
     */
    private ArrayList<PaymentGateway> paymentGateways;
    /**
     * Defaults to the name of EnumTypeSell.local; the Parcel constructor overwrites it with
     * whatever string was written.
     */
    private String typeSell = EnumTypeSell.local.name();
    private boolean allowCash = false;
    private ArrayList<Schedule> schedules;
    private ObligatoryField obligatoryField;

    public ComplexConfiguration() {
    }

    /**
     * Reads in the same order writeToParcel writes: five strings, the payment gateway list,
     * allowCash as a byte, typeSell, the schedule list and finally obligatoryField. Changing this
     * order on one side only would misread every later value.
     */
    ComplexConfiguration(Parcel in) {
        this.url = in.readString();
        this.onlineSales = in.readString();
        this.onlineCandySale = in.readString();
        this.saleMpCustomCheckout = in.readString();
        this.onlyCandy = in.readString();

        paymentGateways = new ArrayList<>();
        in.readTypedList(paymentGateways, PaymentGateway.CREATOR);
        // A byte of 0 is false and any other value is true, matching the 1 or 0 that writeToParcel
        // writes.
        this.allowCash = in.readByte() != 0;
        this.typeSell = in.readString();
        schedules = new ArrayList<>();
        in.readTypedList(schedules, Schedule.CREATOR);

        // The ObligatoryField class loader is passed so the Parcel can build the stored class; a
        // null written by writeParcelable comes back as null.
        this.obligatoryField = in.readParcelable(ObligatoryField.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOnlineSales() {
        return onlineSales;
    }

    public void setOnlineSales(String onlineSales) {
        this.onlineSales = onlineSales;
    }

    public String getOnlineCandySale() {
        return onlineCandySale;
    }

    public void setOnlineCandySale(String onlineCandySale) {
        this.onlineCandySale = onlineCandySale;
    }

    public String getSaleMpCustomCheckout() {
        return saleMpCustomCheckout;
    }

    public void setSaleMpCustomCheckout(String saleMpCustomCheckout) {
        this.saleMpCustomCheckout = saleMpCustomCheckout;
    }

    public ArrayList<PaymentGateway> getPaymentGateways() {
        return paymentGateways;
    }

    public void setPaymentGateways(ArrayList<PaymentGateway> paymentGateways) {
        this.paymentGateways = paymentGateways;
    }

    public String getOnlyCandy() {
        return onlyCandy;
    }

    public void setOnlyCandy(String onlyCandy) {
        this.onlyCandy = onlyCandy;
    }

    public String getTypeSell() {
        return typeSell;
    }

    public void setTypeSell(String typeSell) {
        this.typeSell = typeSell;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }

    public boolean getAllowCash() {
        return allowCash;
    }

    public void setAllowCash(boolean allowCash) {
        this.allowCash = allowCash;
    }

    /**
     * The comparison is case-sensitive: "1" or "true" gives true, while "TRUE" or "0" give false.
     * onlineSales must be set first, since equals is called on it.
     */
    public boolean isSellTariff() {
        return onlineSales.equals("1") || onlineSales.equals("true");
    }

    /**
     * Applies the same "1" or "true" rule to onlyCandy, which must also be set before the call.
     */
    public boolean isCandyOnlySell() {
        return onlyCandy.equals("1") || onlyCandy.equals("true");
    }

    public ObligatoryField getObligatoryField() {
        return obligatoryField;
    }

    public void setObligatoryField(ObligatoryField obligatoryField) {
        this.obligatoryField = obligatoryField;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(onlineSales);
        dest.writeString(onlineCandySale);
        dest.writeString(saleMpCustomCheckout);
        dest.writeString(onlyCandy);

        dest.writeTypedList(paymentGateways);
        dest.writeByte((byte) (allowCash ? 1 : 0));
        dest.writeString(typeSell);

        dest.writeTypedList(schedules);

        dest.writeParcelable(obligatoryField, flags);
    }

    public static final Creator<ComplexConfiguration> CREATOR = new Creator<ComplexConfiguration>() {
        @Override
        public ComplexConfiguration createFromParcel(Parcel in) {
            return new ComplexConfiguration(in);
        }

        @Override
        public ComplexConfiguration[] newArray(int size) {
            return new ComplexConfiguration[size];
        }
    };

}
