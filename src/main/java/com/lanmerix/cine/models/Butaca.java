/*
 * Describes one butaca in a grid as read from JSON through Gson annotations: its label, its row
 * and column with the grid's total rows and columns, a letter, a type id and integer flags.
 * Integer flags from the JSON are exposed as booleans that are true only for the value 1, and
 * selection, inactivity and label are held on the object alongside them. The class is Serializable
 * with no transient field, so all fields, selection state included, are written.
 */
package com.lanmerix.cine.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Butaca implements Serializable {

    @SerializedName("butaca")
    @Expose
    private String butaca = null;

    @SerializedName("libre")
    @Expose
    private int libre;

    @SerializedName("fila")
    @Expose
    private int fila;

    @SerializedName("filas")
    @Expose
    private int filas;

    @SerializedName("columna")
    @Expose
    private int columna;

    @SerializedName("columnas")
    @Expose
    private int columnas;

    @SerializedName("letra")
    @Expose
    private String letra;

    /**
     * Starts at -1, which stays when the object is built through its no-argument constructor and
     * the JSON has no tipo_butaca_id key.
     */
    @SerializedName("tipo_butaca_id")
    @Expose
    private int tipo_butaca_id = -1;

    @SerializedName("vendeNumeradas")
    @Expose
    private int vendeNumeradas;

    @SerializedName("invertida")
    @Expose
    private int invertida;

    @SerializedName("isButacaFila")
    private boolean isButacaFila;

    @SerializedName("isButacaColumna")
    private boolean isButacaColumna;

    /**
     * label, seleccionada and inactiva have no Gson annotation and are set through their setters.
     */
    private String label;

    private boolean seleccionada = false;
    private boolean inactiva;

    public boolean isSeleccionada() {
        return seleccionada;
    }

    public void setSeleccionada(boolean seleccionada) {
        this.seleccionada = seleccionada;
    }

    public boolean isInactiva() {
        return inactiva;
    }

    public void setInactiva(boolean inactiva) {
        this.inactiva = inactiva;
    }

    public int getFila() {
        return fila;
    }

    public void setFila(int fila) {
        this.fila = fila;
    }

    public int getColumna() {
        return columna;
    }

    public void setColumna(int columna) {
        this.columna = columna;
    }

    public String getLetra() {
        return letra;
    }

    public void setLetra(String letra) {
        this.letra = letra;
    }

    public String getButaca() {
        return butaca;
    }

    public void setButaca(String butaca) {
        this.butaca = butaca;
    }

    /**
     * True only when libre is exactly 1, so 0, 2 or -1 all read as not free.
     */
    public boolean isLibre() {
        return this.libre == 1;
    }

    public void setLibre(int libre) {
        this.libre = libre;
    }

    public int getFilas() {
        return filas;
    }

    public void setFilas(int filas) {
        this.filas = filas;
    }

    public int getColumnas() {
        return columnas;
    }

    public void setColumnas(int columnas) {
        this.columnas = columnas;
    }

    public int getTipoButacaId() {
        return tipo_butaca_id;
    }

    public void setTipoButacaId(int tipo_butaca_id) { this.tipo_butaca_id = tipo_butaca_id; }

    /**
     * Same rule as isLibre: the stored int must be exactly 1.
     */
    public boolean vendeNumeradas() {
        return this.vendeNumeradas == 1;
    }

    public void setVendeNumeradas(int vendeNumeradas) {
        this.vendeNumeradas = vendeNumeradas;
    }

    /**
     * Reads invertida with the same equals-1 rule; its setter stores any int unchanged.
     */
    public boolean butacaInvertida() {
        return this.invertida == 1;
    }

    public void setButacaInvertida(int butacaInvertida) {
        this.invertida = butacaInvertida;
    }

    public boolean isButacaFila() {
        return isButacaFila;
    }

    public void setButacaFila(boolean butacaFila) {
        isButacaFila = butacaFila;
    }

    public boolean isButacaColumna() {
        return isButacaColumna;
    }

    public void setButacaColumna(boolean butacaColumna) {
        isButacaColumna = butacaColumna;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
