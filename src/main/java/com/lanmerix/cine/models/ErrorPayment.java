/*
 * Holds one error entry of a payment answer; the key can be set but not read back here, and only
 * value has a getter.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * One key and value of the errors a rejected or pending payment answers with.
 */
public class ErrorPayment implements Serializable {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
