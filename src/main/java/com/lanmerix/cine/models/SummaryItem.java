/*
 * Holds the values that one purchase summary row shows, and itemType tells which of the four kinds
 * the row is. The class is not serialisable, so a row exists only inside the code that builds it.
 * The checked and discountSet flags are mutable state that the row shares with the code that
 * applies the discount to the total.
 */
package com.lanmerix.cine.models;

/**
 * One row of the purchase summary: tickets of a rate, a promotion, a candy item or a sale coupon.
 */
public class SummaryItem {

    public enum Type { TICKET, PROMOTION, CANDY, COUPON }

    private Type itemType;
    private String title;
    private String format;
    private double price;
    private int quantity;
    /**
     * A plain double with no currency or rounding of its own, like price.
     */
    private double discount;
    /**
     * The Cupon behind a COUPON row; nothing in this class requires it for the other types.
     */
    private Cupon coupon;
    /**
     * Row selection state; it starts false.
     */
    private boolean checked;
    /**
     * Set once the coupon's discount has been taken off the total, so a rebind does not take it
     * off again.
     */
    private boolean discountSet;

    public Type getItemType() {
        return itemType;
    }

    public void setItemType(Type itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public Cupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Cupon coupon) {
        this.coupon = coupon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDiscountSet() {
        return discountSet;
    }

    public void setDiscountSet(boolean discountSet) {
        this.discountSet = discountSet;
    }
}
