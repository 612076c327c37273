/*
 * Turns a payment-processing reply into a PaymentResult. The constructor hands the raw content to
 * ResponseBase and then asks it for a PaymentResponse object, which backs every other method. The
 * nested GatewayResponse and ErrorResponse classes mirror the "gateway" and "errors" parts of that
 * object. getPaymentResult copies the approval flag, gateway name and external URL. It then uses
 * the approval flag and the pending check to decide whether to copy the payment id and the errors.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;
import com.lanmerix.cine.models.ErrorPayment;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.remote.pojos.base.ResponseBase;

import java.util.ArrayList;

public class ProcesarPagoResponse extends ResponseBase {

    private PaymentResponse paymentResponse;

    public ProcesarPagoResponse(String content) {
        super(content);
        // The result is cast to PaymentResponse, so any other type would throw ClassCastException
        // here; all later methods read this field.
        paymentResponse = (PaymentResponse) getContentObject(PaymentResponse.class);
    }


    public PaymentResult getPaymentResult() {
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setApproved(paymentResponse.isApproved());
        // A missing "gateway" object leaves getGatewayResponse null, and this dereference then
        // throws NullPointerException.
        paymentResult.setGateway(paymentResponse.getGatewayResponse().getGateway());
        paymentResult.setExternalUrl(paymentResponse.getExternalUrl());
        // An approved payment gets its id and no error list. A declined payment gets the id only
        // when isPending finds a pending marker, and it always gets its errors copied. Example:
        // approved false with one error valued "in_process" yields the id plus a one-entry error
        // list.
        if (paymentResponse.isApproved()) {
            paymentResult.setId(paymentResponse.getId());
        } else {
            if (isPending()) paymentResult.setId(paymentResponse.getId());
            paymentResult.setErrorPayments(getErrorPayment());
        }
        return paymentResult;
    }

    public boolean isPending(){
        boolean isPending = false;
        // Scans every error without stopping early; a value containing "pending" or "in_process"
        // anywhere, such as "status_pending", counts. A null errors list makes the loop throw
        // NullPointerException, and an empty list returns false.
        for (ErrorResponse errorResponse : paymentResponse.getErrorResponses()) {
            if (errorResponse.getValue().contains("pending") || errorResponse.getValue().contains("in_process"))
                isPending = true;

        }
        return isPending;
    }

    /**
     * Copies each key and value pair into a new ErrorPayment, keeping the order of the reply.
     */
    private ArrayList<ErrorPayment> getErrorPayment() {
        ArrayList<ErrorPayment> errorPayments = new ArrayList<>();
        for (ErrorResponse errorResponse : paymentResponse.getErrorResponses()) {
            ErrorPayment errorPayment = new ErrorPayment();
            errorPayment.setKey(errorResponse.getKey());
            errorPayment.setValue(errorResponse.getValue());
            errorPayments.add(errorPayment);
        }
        return errorPayments;
    }

    class PaymentResponse {

        @SerializedName("approved")
        private boolean approved;
        @SerializedName("id")
        private String id;
        @SerializedName("amount")
        private double amount;
        @SerializedName("externalUrl")
        private String externalUrl;
        @SerializedName("gateway")
        private GatewayResponse gatewayResponse;
        /**
         * The "errors" array carries key/value pairs, and their values drive both isPending and
         * the copied ErrorPayment list.
         */
        @SerializedName("errors")
        private ArrayList<ErrorResponse> errorResponses;

        public PaymentResponse() {
        }

        public boolean isApproved() {
            return approved;
        }

        public void setApproved(boolean approved) {
            this.approved = approved;
        }

        public GatewayResponse getGatewayResponse() {
            return gatewayResponse;
        }

        public void setGatewayResponse(GatewayResponse gatewayResponse) {
            this.gatewayResponse = gatewayResponse;
        }

        public ArrayList<ErrorResponse> getErrorResponses() {
            return errorResponses;
        }

        public void setErrorResponses(ArrayList<ErrorResponse> errorResponses) {
            this.errorResponses = errorResponses;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getExternalUrl() {
            return externalUrl;
        }

        public void setExternalUrl(String externalUrl) {
            this.externalUrl = externalUrl;
        }
    }

    class GatewayResponse{
        @SerializedName("gateway")
        private String gateway;
        @SerializedName("subtype")
        private String subtype;

        public GatewayResponse() {
        }

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
        }

        public String getSubtype() {
            return subtype;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }
    }

    class ErrorResponse{
        @SerializedName("key")
        private String key;
        @SerializedName("value")
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public ErrorResponse() {

        }
    }

}
