/*
 * Has getters only, and no code in this class ever sets its fields.
 */
package com.lanmerix.cine.models;

/**
 * Length limits of an Input; each is a number as text, or null when the field has no such limit.
 */
public class Validacion {

    private String min;
    private String max;

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }
}
