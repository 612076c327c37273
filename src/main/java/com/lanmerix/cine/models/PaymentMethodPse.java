/*
 * Holds the amount range and the banks offered for PSE, together with the client type the payer
 * picks. The setters store values as given, so nothing here checks that minAmount is not above
 * maxAmount or that an amount lies in the range.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The PSE payment method: the amounts it allows, its banks and the client type the payer picks.
 */
public class PaymentMethodPse implements Serializable {

    private double minAmount;
    private double maxAmount;
    /**
     * Its FinancialInstitution elements must stay Serializable for this object to serialize; the
     * setter keeps the caller's list itself.
     */
    private ArrayList<FinancialInstitution> financialInstitutions;
    private String clientType;

    public double getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public ArrayList<FinancialInstitution> getFinancialInstitutions() {
        return financialInstitutions;
    }

    public void setFinancialInstitutions(ArrayList<FinancialInstitution> financialInstitutions) {
        this.financialInstitutions = financialInstitutions;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
