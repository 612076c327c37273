/*
 * Outcome of a payment: an id, an approval flag, the gateway name, a list of ErrorPayment entries
 * and an external URL. isPending reads the error list to tell a payment still in progress from one
 * that failed. Serializable lets the whole result be passed as one value.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentResult implements Serializable {

    private String id;
    private boolean approved;
    private String gateway;
    private ArrayList<ErrorPayment> errorPayments;
    private String externalUrl;

    public PaymentResult() { }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public ArrayList<ErrorPayment> getErrorPayments() {
        return errorPayments;
    }

    public void setErrorPayments(ArrayList<ErrorPayment> errorPayments) {
        this.errorPayments = errorPayments;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    /**
     * Gives true if any entry's value contains "pending" or "in_process" as a substring, so
     * "pending_review" also counts. A null or empty list gives false. The loop does not stop at
     * the first match, but the result is the same.
     */
    public boolean isPending() {
        boolean pending = false;

        if(errorPayments != null && !errorPayments.isEmpty()) {
            for (ErrorPayment errorPayment : errorPayments) {
                if (errorPayment.getValue().contains("pending") || errorPayment.getValue().contains("in_process")) {
                    pending = true;
                }
            }
        }

        return pending;
    }
}
