/*
 * Chooses between the static and dynamic candy formats from a text setting, and never returns
 * null.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumFormatCandy {
    static_candy(1),
    dynamic_candy(2);

    private final int valor;

    EnumFormatCandy(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Only the exact string "dinamico" selects dynamic_candy; every other value falls back to
     * static_candy.
     */
    public static EnumFormatCandy getEnumFormatCandy(String text) {
        EnumFormatCandy nivelPreferencia;
        // Null is handled here because a switch on a null string would throw NullPointerException.
        if (text != null) {
            switch (text) {
                case "dinamico":
                    nivelPreferencia = dynamic_candy;
                    break;
                default:
                    nivelPreferencia = static_candy;
                    break;
            }
        }else {
            nivelPreferencia = static_candy;
        }
        return nivelPreferencia;
    }
}
