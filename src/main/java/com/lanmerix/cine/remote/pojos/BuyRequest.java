/*
 * Mutable request bean that holds a purchase: the buyer, the function and complex, totals, and
 * parallel string lists of tickets, rates, promotions, coupons and combos. Every list starts
 * empty, so its getter returns a non-null list until a setter replaces it. Setters store the list
 * reference they are given, so later changes the caller makes to that list show up here, and
 * changes through a getter reach the caller's list.
 */
package com.lanmerix.cine.remote.pojos;

import java.util.ArrayList;
import java.util.List;

public class BuyRequest {
    private String uuid;
    /**
     * Initialised to an empty list so callers can add to it straight away without a null check.
     */
    private List<String> tarifas = new ArrayList<>();
    private List<String> promociones = new ArrayList<>();
    private List<String> cupones = new ArrayList<>();
    private double totalEntradas;
    private double totalCandy;
    /**
     * Held as an int here, while the form-encoded reservarCompra sends butacasElegidas as a
     * String.
     */
    private int butacasElegidas;
    /**
     * Its underscore name differs from the form key "complejoId" used by ProcesarVentaAPI.
     */
    private long complejo_id;
    private long idFuncion;
    private String emailComprador;
    /**
     * Plain int flag with no range check; its default is 0.
     */
    private int ventaMovil;

    private List<String> cantidadEntradas = new ArrayList<>();
    /**
     * Defaults to 0.0 when it is never set.
     */
    private double descuentoVenta;

    private List<String> combos = new ArrayList<>();
    private List<String> cantCombos = new ArrayList<>();
    private List<String> preferenciasCombos = new ArrayList<>();

    public long getIdFuncion() {
        return idFuncion;
    }

    public void setIdFuncion(long idFuncion) {
        this.idFuncion = idFuncion;
    }

    public long getComplejo_id() {
        return complejo_id;
    }

    public void setComplejo_id(long complejo_id) {
        this.complejo_id = complejo_id;
    }

    public String getEmailComprador() {
        return emailComprador;
    }

    public void setEmailComprador(String emailComprador) {
        this.emailComprador = emailComprador;
    }

    public double getTotalEntradas() {
        return totalEntradas;
    }

    public void setTotalEntradas(double totalEntradas) {
        this.totalEntradas = totalEntradas;
    }

    public int getButacasElegidas() {
        return butacasElegidas;
    }

    public void setButacasElegidas(int butacasElegidas) {
        this.butacasElegidas = butacasElegidas;
    }

    public double getTotalCandy() {
        return totalCandy;
    }

    public void setTotalCandy(double totalCandy) {
        this.totalCandy = totalCandy;
    }

    public int getVentaMovil() {
        return ventaMovil;
    }

    public void setVentaMovil(int ventaMovil) {
        this.ventaMovil = ventaMovil;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<String> getTarifas() {
        return tarifas;
    }

    /**
     * Passing null replaces the empty default, and getTarifas will then return null.
     */
    public void setTarifas(List<String> tarifas) {
        this.tarifas = tarifas;
    }

    public List<String> getPromociones() {
        return promociones;
    }

    public void setPromociones(List<String> promociones) {
        this.promociones = promociones;
    }

    public List<String> getCupones() {
        return cupones;
    }

    public void setCupones(List<String> cupones) {
        this.cupones = cupones;
    }

    public double getDescuentoVenta() {
        return descuentoVenta;
    }

    public void setDescuentoVenta(double descuentoVenta) {
        this.descuentoVenta = descuentoVenta;
    }

    public List<String> getCantidadEntradas() {
        return cantidadEntradas;
    }

    public void setCantidadEntradas(List<String> cantidadEntradas) {
        this.cantidadEntradas = cantidadEntradas;
    }

    public List<String> getCombos() {
        return combos;
    }

    public void setCombos(List<String> combos) {
        this.combos = combos;
    }

    public List<String> getCantCombos() {
        return cantCombos;
    }

    public void setCantCombos(List<String> cantCombos) {
        this.cantCombos = cantCombos;
    }

    public List<String> getPreferenciasCombos() {
        return preferenciasCombos;
    }

    public void setPreferenciasCombos(List<String> preferenciasCombos) {
        this.preferenciasCombos = preferenciasCombos;
    }
}
