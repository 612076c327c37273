/*
 * Sale line item with a title, quantity text, detail, unit price and a discount flag. It is
 * Parcelable, so it can travel between Android components. Quantity is kept as a string and parsed
 * each time getQuantity or getTotalPrice is called.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemVenta implements Parcelable {

    @SerializedName("title")
    private String title;
    @SerializedName("quantity")
    private String quantity;
    @SerializedName("detail")
    private String detail;
    @SerializedName("price")
    private double price;

    private boolean isDiscount = false;

    public ItemVenta() { }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, a double and a byte.
     * Changing one side without the other scrambles the fields.
     */
    ItemVenta(Parcel in) {
        title = in.readString();
        quantity = in.readString();
        detail = in.readString();
        price = in.readDouble();
        isDiscount = in.readByte() != 0;
    }

    public static final Creator<ItemVenta> CREATOR = new Creator<ItemVenta>() {
        @Override
        public ItemVenta createFromParcel(Parcel in) {
            return new ItemVenta(in);
        }

        @Override
        public ItemVenta[] newArray(int size) {
            return new ItemVenta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(quantity);
        dest.writeString(detail);
        dest.writeDouble(price);
        // A Parcel has no boolean write here, so the flag goes out as byte 1 or 0, and any
        // non-zero byte reads back as true.
        dest.writeByte((byte) (isDiscount ? 1 : 0));
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getQuantity() {
        // A null or empty quantity counts as 1. Non-numeric text such as "2x" throws
        // NumberFormatException.
        return quantity != null && !quantity.isEmpty() ? Integer.valueOf(quantity) : 1;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public void setDiscount(boolean discount) {
        isDiscount = discount;
    }

    public double getTotalPrice(){
        // Unit price times parsed quantity: price 150.0 with quantity "3" gives 450.0, and with
        // null quantity gives 150.0. Non-numeric text throws as in getQuantity.
        return quantity != null && !quantity.isEmpty() ? price * Integer.valueOf(quantity) : price;
    }
}
