/*
 * Carries the single payment id used when paying at the cinema; it stays 0 until setPaymentId is
 * called.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * Payment at the cinema: only the payment code the reservation gives.
 */
public class CinemaGateway implements Serializable {

    private long paymentId;

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }
}
