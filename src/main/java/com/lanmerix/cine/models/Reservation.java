/*
 * Carries the state of a reservation and its payment as plain fields with getters and setters and
 * no logic. It holds the list of steps, the reference and amounts, the complex id, the chosen
 * payment gateway name, the token and the payer email, plus one slot for each of three gateway
 * objects.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable, so Java serialization of a Reservation succeeds only if the objects
 * held in steps and in the three gateway fields are themselves serializable or null.
 */
public class Reservation implements Serializable {

    /**
     * Not created lazily: getSteps returns null until setSteps is called.
     */
    private ArrayList<Step> steps;
    private String referenceId;
    /**
     * Stored as a double, like inicialAmount, so amounts carry binary floating-point rounding.
     */
    private double transactionAmount;
    private long complejoId;
    private String pasarelaPago;
    private String observation;
    private double inicialAmount;
    private String token;
    private String payerEmail;
    /**
     * The three gateway fields are independent; nothing here requires that exactly one be set or
     * that it agree with pasarelaPago.
     */
    private CinemaGateway cinemaGateway;
    private MercadoPagoGateway mercadoPagoGateway;
    private DecidirGateway decidirGateway;


    public MercadoPagoGateway getMercadoPagoGateway() {
        return mercadoPagoGateway;
    }

    public void setMercadoPagoGateway(MercadoPagoGateway mercadoPagoGateway) {
        this.mercadoPagoGateway = mercadoPagoGateway;
    }

    public DecidirGateway getDecidirGateway() {
        return decidirGateway;
    }

    public void setDecidirGateway(DecidirGateway decidirGateway) {
        this.decidirGateway = decidirGateway;
    }

    public ArrayList<Step> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<Step> steps) {
        this.steps = steps;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public long getComplejoId() {
        return complejoId;
    }

    public void setComplejoId(long complejoId) {
        this.complejoId = complejoId;
    }

    public String getPasarelaPago() {
        return pasarelaPago;
    }

    public void setPasarelaPago(String pasarelaPago) {
        this.pasarelaPago = pasarelaPago;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getPayerEmail() {
        return payerEmail;
    }

    public void setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
    }

    public double getInicialAmount() {
        return inicialAmount;
    }

    public void setInicialAmount(double inicialAmount) {
        this.inicialAmount = inicialAmount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CinemaGateway getCinemaGateway() {
        return cinemaGateway;
    }

    public void setCinemaGateway(CinemaGateway cinemaGateway) {
        this.cinemaGateway = cinemaGateway;
    }
}
