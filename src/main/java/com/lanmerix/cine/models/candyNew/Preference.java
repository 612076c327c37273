/*
 * Represents one selectable option inside a preference group as Gson reads it, plus the buyer's
 * count and selected flag that Item's totals and validation read.
 */
package com.lanmerix.cine.models.candyNew;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.apache.commons.lang.text.StrBuilder;

public class Preference implements Serializable, Comparable<Preference> {

    @Expose
    @SerializedName("preferencia_id")
    private long id;

    @Expose
    @SerializedName("preferencia_nombre")
    private String name;

    @Expose
    @SerializedName("producto_id")
    private int productId;

    @Expose
    @SerializedName("producto_nombre")
    private String productName;

    @Expose
    @SerializedName("grupo_id")
    private long groupId;

    @Expose
    @SerializedName("cantidad_seleccionada")
    private int quantitySelected = 0;

    /**
     * Stay -1 when the JSON has no stock or stockActual key.
     */
    @Expose
    @SerializedName("stock")
    private int stock = -1;

    @Expose
    @SerializedName("stockActual")
    private int stockNow = -1;

    @Expose
    @SerializedName("incremento")
    private double increment = 0;

    @SerializedName("is_selected")
    private boolean isSelected;

    public long getGroupId() {
        return groupId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getQuantitySelected() {
        return quantitySelected;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getStock() {
        return stock;
    }

    public int getStockNow() {
        return stockNow;
    }

    public double getIncrement() {
        return increment;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }


    public void resetData() {
        quantitySelected = 0;
        isSelected = false;
    }

    /**
     * Adds the extra cost on a second line only when increment is positive: name "Salsa" with
     * increment 0.5 gives "Salsa\n(+$0.50)". DecimalFormat uses the default locale's symbols, so
     * the decimal separator can differ.
     */
    public String getViewName() {
        DecimalFormat df = new DecimalFormat("#0.00");
        StrBuilder nameComplete = new StrBuilder();
        nameComplete.append(name);
        if (increment > 0)
            nameComplete.append("\n(+$" + df.format(increment) + ")");
        return nameComplete.toString();
    }

    /**
     * Neither stock nor stockNow is checked here.
     */
    public void incrementQuantity() {
        quantitySelected++;
    }

    /**
     * Floors the count at 0 and clears isSelected once it is 0, including when it was already 0.
     */
    public void decrementQuantity() {
        if (quantitySelected > 0) {
            quantitySelected--;
        }
        if (quantitySelected == 0)
            isSelected = false;
    }

    /**
     * All preferences compare equal, so a stable sort keeps their order.
     */
    @Override
    public int compareTo(@NonNull Preference o) {
        return 0;
    }
}
