/*
 * Pairs a bank id, kept as text so that leading zeros or letters survive, with its name; both are
 * set and read as plain strings inside a PaymentMethodPse list.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * A bank to pay through with PSE.
 */
public class FinancialInstitution implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
