/*
 * Describes the sale channels local, opcional, delivery and autocine, and converts to them from
 * codes, lowercase constant names and display labels. getOptionsList supplies the display labels,
 * and getEnumTypeSellBuyDetails(String) turns those labels back into constants. The two methods
 * must therefore spell each label the same way.
 */
package com.lanmerix.cine.utils.enums;

import java.util.ArrayList;

public enum EnumTypeSell {
    local(1),
    opcional(2),
    delivery(3),
    autocine(4);

    private final int valor;

    EnumTypeSell(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Codes 1 to 4 map in declaration order; any other code returns null.
     */
    public static EnumTypeSell getEnumTypeSellBuyDetails(int pos) {
        EnumTypeSell nivelPreferencia = null;
        switch (pos) {
            case 1:
                nivelPreferencia = EnumTypeSell.local;
                break;
            case 2:
                nivelPreferencia = EnumTypeSell.opcional;
                break;
            case 3:
                nivelPreferencia = EnumTypeSell.delivery;
                break;
            case 4:
                nivelPreferencia = EnumTypeSell.autocine;
                break;
        }
        return nivelPreferencia;
    }

    /**
     * Matches only the lowercase constant names, so display labels such as "Cine" return null
     * here.
     */
    public static EnumTypeSell getEnumTypeSell(String nombre) {
        EnumTypeSell typeSell = null;
        switch (nombre){
            case "local":
                typeSell = EnumTypeSell.local;
                break;
            case "opcional":
                typeSell = EnumTypeSell.opcional;
                break;
            case "delivery":
                typeSell = EnumTypeSell.delivery;
                break;
            case "autocine":
                typeSell = EnumTypeSell.autocine;
                break;
        }

        return typeSell;
    }

    /**
     * Matches display labels rather than constant names. "Cine" gives local, "Delivery" and
     * "Autocine" are capitalised, and "opcional" stays lowercase. An unmatched label returns null,
     * and null throws NullPointerException.
     */
    public static EnumTypeSell getEnumTypeSellBuyDetails(String nombre) {
        EnumTypeSell nivelPreferencia = null;
        switch (nombre){
            case "Cine":
                nivelPreferencia = EnumTypeSell.local;
                break;
            case "opcional":
                nivelPreferencia = EnumTypeSell.opcional;
                break;
            case "Delivery":
                nivelPreferencia = EnumTypeSell.delivery;
                break;
            case "Autocine":
                nivelPreferencia = EnumTypeSell.autocine;
                break;
        }

        return nivelPreferencia;

    }

    /**
     * Builds a new list on each call with three labels, in the order Cine, Delivery, Autocine.
     * opcional has no label, so it cannot be picked from this list. Each label converts back
     * through getEnumTypeSellBuyDetails(String).
     */
    public static ArrayList<String> getOptionsList(){
        ArrayList<String> typeSells = new ArrayList<>();
        typeSells.add("Cine");
        typeSells.add("Delivery");
        typeSells.add("Autocine");
        return typeSells;
    }
}
