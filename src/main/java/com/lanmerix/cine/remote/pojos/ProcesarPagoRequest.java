/*
 * Builds the JSON body of a payment: a Payment with its Payer and optional Identification, plus
 * one gateway object chosen by the caller. Gson writes each field under its SerializedName key.
 * Because gatewayPayload is typed Object, Gson uses the runtime class of the value to choose the
 * keys. Unset fields fall back to defaults: a default Gson skips null strings and objects
 * entirely, and ints are written as 0.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Payment body for the payment service: the payment with its payer, and the payload of the chosen
 * gateway (DecidirGateway, MercadoPagoGateway or PseGateway), written with the keys of its runtime
 * class.
 */
public class ProcesarPagoRequest implements Serializable {

    @SerializedName("payment")
    private Payment payment;
    @SerializedName("gateway_payload")
    private Object gatewayPayload;

    /**
     * Empty body that callers fill through the setters. Nothing is checked, so any part left unset
     * stays null.
     */
    public ProcesarPagoRequest() {
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public void setGatewayPayload(Object gatewayPayload) {
        this.gatewayPayload = gatewayPayload;
    }

    /**
     * installments stays 0 and paymentType null where the flow does not set them (PSE and card
     * respectively).
     */
    public static class Payment implements Serializable {
        @SerializedName("reference_id")
        private String referenceId;
        @SerializedName("installments")
        private int installments;
        @SerializedName("description")
        private String description;
        @SerializedName("payment_type")
        private String paymentType;
        @SerializedName("payer")
        private Payer payer;

        public Payment() {
        }

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }

        public void setInstallments(int installments) {
            this.installments = installments;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public void setPayer(Payer payer) {
            this.payer = payer;
        }
    }

    /**
     * The card flow sends the document number on the payer itself; PSE sends an Identification
     * object and the entity type instead.
     */
    public static class Payer implements Serializable {
        @SerializedName("email")
        private String email;
        @SerializedName("name")
        private String name;
        @SerializedName("identification_number")
        private String numberIdentification;
        @SerializedName("entity_type")
        private String entityType;
        @SerializedName("identification")
        private Identification identification;

        public Payer() {
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumberIdentification(String numberIdentification) {
            this.numberIdentification = numberIdentification;
        }

        public void setEntityType(String entityType) {
            this.entityType = entityType;
        }

        public void setIdentification(Identification identification) {
            this.identification = identification;
        }
    }

    /**
     * Document of a PSE payer, written as {"type": ..., "number": ...} inside "identification";
     * either key drops out when null.
     */
    public static class Identification implements Serializable {
        @SerializedName("type")
        private String type;
        @SerializedName("number")
        private String number;

        public Identification() {
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    /**
     * id is the card token and bin the first digits of the card.
     */
    public static class DecidirGateway implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("bin")
        private String bin;

        public DecidirGateway() {
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setBin(String bin) {
            this.bin = bin;
        }
    }

    /**
     * Payload for the Mercado Pago gateway: the card token, the payment method and issuer ids, and
     * an email under its own "email" key.
     */
    public static class MercadoPagoGateway implements Serializable {
        @SerializedName("token")
        private String token;
        @SerializedName("payment_method_id")
        private String paymentMethodId;
        @SerializedName("issuer_id")
        private String issuerId;
        @SerializedName("email")
        private String email;

        public MercadoPagoGateway() {
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setPaymentMethodId(String paymentMethodId) {
            this.paymentMethodId = paymentMethodId;
        }

        public void setIssuerId(String issuerId) {
            this.issuerId = issuerId;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * The misspelled setter name is the one the callers use; the key is "financial_institution".
     */
    public static class PseGateway implements Serializable {
        @SerializedName("callback_url")
        private String callbackUrl;
        @SerializedName("description")
        private String description;
        @SerializedName("financial_institution")
        private String financialInstitution;

        public PseGateway() {
        }

        public void setCallbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFinancialIntitution(String financialInstitution) {
            this.financialInstitution = financialInstitution;
        }
    }
}
