/*
 * Holds one group of selectable preferences as parsed from JSON, and checks a customer's choices
 * in it against the group's minimum and maximum. Product passes its ordered unit count into
 * isQuantityPreferenceValid, which counts how many preferences were picked, and into
 * isQuantityValid, which sums the picked amounts. Both write a message to error and raise isError
 * when they fail. Neither check clears error or isError, and setError is the only method that
 * resets the flag.
 */
package com.lanmerix.cine.models.candyNew;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceGroup implements Serializable, Comparable<PreferenceGroup>{

    @Expose
    @SerializedName("grupo_id")
    private long id;
    @Expose
    @SerializedName("nombre")
    private String name;
    /**
     * Upper bound of picks per unit; 0 means the count checks set no upper limit.
     */
    @Expose
    @SerializedName("cantidad_maxima")
    private int maxQuantity = 0;
    /**
     * Minimum count of distinct picks; 0 turns off both the minimum check and the exact-total
     * check in isQuantityValid.
     */
    @Expose
    @SerializedName("minimo_requerido")
    private int minQuantity = 0;
    @Expose
    @SerializedName("preferencias")
    private ArrayList<Preference> preferences = new ArrayList<>();

    @SerializedName("is_error")
    private boolean isError;
    @SerializedName("error")
    private String error;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public ArrayList<Preference> getPreferences() {
        return preferences;
    }

    /**
     * Succeeds only when the summed selected amounts equal quantity times preferenceQuantity, and
     * that test runs only when the group has a minimum; otherwise the result is always true.
     * Example: quantity 2 and preferenceQuantity 3 give a total of 6, while picks of 1 and 3 sum
     * to 4, so the message asks for 2 more.
     */
    public boolean isQuantityValid(int quantity, int preferenceQuantity){
        int total = quantity * preferenceQuantity;
        int data = 0;
        for (Preference preference: preferences) {
            // Zero or negative amounts add nothing to the sum.
            if (preference.getQuantitySelected() > 0)
                data = data + preference.getQuantitySelected();
        }
        if (requireValidation()){
            if (total > data) {
                error = "La cantidad total de los producto no son suficiente para cubrir los item elegidos. Seleccione "+ (total - data) +" preferencia mas para continuar.";
                isError = true;
                return false;
            } else if (total < data) {
                error = "La cantidad total de los producto excede a los item elegidos. Elimine "+ (data - total) +" preferencias para continuar.";
                isError = true;
                return false;
            }
        }
        return true;
    }

    /**
     * Counts preferences with any positive amount rather than summing the amounts, then compares
     * that count with minQuantity and with maxQuantity scaled by quantity. Example: maxQuantity 2
     * and quantity 3 allow 6, so seven picked preferences fail with 1 too many. The minimum is
     * tested first and is not scaled by quantity.
     */
    public boolean isQuantityPreferenceValid(int quantity){
        int data = 0;
        for (Preference preference: preferences) {
            if (preference.getQuantitySelected() > 0)
                data++;
        }
        int value = maxQuantity * quantity;
        if (minQuantity > 0 && minQuantity > data){
            error = "Faltan seleccionar "+ (minQuantity - data)+ " preferencias.";
            isError = true;
            return false;
        }
        else if (value > 0 && value < data) {
            error = "A seleccionado "+ (data - value)+ " preferencias de mas, por favor eliminela para continuar.";
            isError = true;
            return false;
        }
        return true;
    }

    public boolean requireValidation(){
        if (minQuantity > 0)
            return true;
        return false;
    }

    /**
     * True once any preference has a positive amount; an empty group returns false.
     */
    public boolean isPreferenceSelectedValid(){
        boolean isComplete = false;
        for (Preference preference: preferences) {
            if (preference.getQuantitySelected() > 0)
                isComplete = true;
        }

        return isComplete;
    }

    /**
     * Counts preferences flagged isSelected rather than their amounts, and reports complete once
     * that count reaches maxQuantity times quantity. A zero product always gives false. Example:
     * maxQuantity 1 and quantity 2 need two selected preferences.
     */
    public boolean isComplete(int quantity){
        int value = maxQuantity * quantity;
        boolean isComplete = false;

        if (value > 0){
            int data = 0;
            for (Preference preference: preferences) {
                if (preference.isSelected())
                    data++;
                if (data >= value)
                    isComplete = true;
            }
        }
        return isComplete;
    }

    /**
     * Sums every amount, including non-positive ones, and stays incomplete until the sum reaches
     * maxQuantity times quantity; when that product is 0 the group is always reported incomplete.
     * Example: maxQuantity 3 and quantity 1 with amounts 2 and 1 reach 3, so it returns false.
     */
    public boolean isQuantityPreferenceIncomplete(int quantity){
        int value = maxQuantity * quantity;
        boolean isIncomplete = true;
        if (value > 0){
            int data = 0;
            for (Preference preference: preferences)
                data = data + preference.getQuantitySelected();

            if (data >= value)
                isIncomplete = false;
        }
        return isIncomplete;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public String getError() {
        return error;
    }

    @Override
    public int compareTo(PreferenceGroup o) {
        return 0;
    }
}
