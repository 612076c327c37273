/*
 * Classifies an error by area, boleteria, candy or promociones, with codes 0 to 2. Both lookups
 * fall back to boleteria instead of returning null.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumTypeError {
    boleteria(0),
    candy(1),
    promociones(2);

    private final int valor;

    EnumTypeError(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * The result starts as boleteria, so any number outside 0 to 2 returns boleteria.
     */
    public static EnumTypeError getEnumTypeError(int pos) {
        EnumTypeError enumTypeError = EnumTypeError.boleteria;
        switch (pos) {
            case 0:
                enumTypeError = EnumTypeError.boleteria;
                break;
            case 1:
                enumTypeError = EnumTypeError.candy;
                break;
            case 2:
                enumTypeError = EnumTypeError.promociones;
                break;
        }
        return enumTypeError;
    }

    /**
     * Unknown names get the same default, so "Candy" with a capital letter returns boleteria. Only
     * a null string fails, with NullPointerException from the switch.
     */
    public static EnumTypeError getEnumTypeError(String s) {
        EnumTypeError enumTypeError = EnumTypeError.boleteria;
        switch (s){
            case "boleteria":
                enumTypeError = EnumTypeError.boleteria;
                break;
            case "candy":
                enumTypeError = EnumTypeError.candy;
                break;
            case "promociones":
                enumTypeError = EnumTypeError.promociones;
                break;
        }

        return enumTypeError;
    }
}
