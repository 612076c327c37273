/*
 * Models the wizard steps TARIFAS through PAGAR, numbered 1 to 5. Two lookups convert between the
 * step number, the constant's name and the constant itself. This lets a step be stored as a number
 * or a name and restored later.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumEstadoWizar {
    TARIFAS(1),
    BUTACAS(2),
    CANDY(3),
    DETALLE_COMPRA(4),
    PAGAR(5);

    private final int valor;

    EnumEstadoWizar(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Turns a step number into the constant's name, so 3 gives "CANDY". Numbers outside 1 to 5
     * return null instead of a name.
     */
    public static String getEnumEstadoWizar(int pos) {
        String enumViewPagar = null;
        switch (pos) {
            case 1:
                enumViewPagar = TARIFAS.name();
                break;
            case 2:
                enumViewPagar = BUTACAS.name();
                break;
            case 3:
                enumViewPagar = CANDY.name();
                break;
            case 4:
                enumViewPagar = DETALLE_COMPRA.name();
                break;
            case 5:
                enumViewPagar = PAGAR.name();
                break;
        }
        return enumViewPagar;
    }

    /**
     * Inverse of the int overload. It needs the exact, case-sensitive name that name() produces,
     * so "candy" returns null. A null argument throws NullPointerException from the string switch.
     */
    public static EnumEstadoWizar getEnumEstadoWizar(String s) {
        EnumEstadoWizar enumViewPagar = null;
        switch (s){
            case "TARIFAS":
                enumViewPagar = EnumEstadoWizar.TARIFAS;
                break;
            case "BUTACAS":
                enumViewPagar = EnumEstadoWizar.BUTACAS;
                break;
            case "CANDY":
                enumViewPagar = EnumEstadoWizar.CANDY;
                break;
            case "DETALLE_COMPRA":
                enumViewPagar = EnumEstadoWizar.DETALLE_COMPRA;
                break;
            case "PAGAR":
                enumViewPagar = EnumEstadoWizar.PAGAR;
                break;
        }

        return enumViewPagar;
    }
}
