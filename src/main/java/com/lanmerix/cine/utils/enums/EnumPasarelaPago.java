/*
 * Lists payment gateways with numeric codes and offers two string lookups that split them into
 * groups. getEnumViewPagar resolves only cinexo and checkout_cinexo, while getEnumPasarela
 * resolves the other six. A name passed to the wrong lookup returns null.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumPasarelaPago {
    cinexo(1),
    checkout_cinexo(2),
    mercado_pago(3),
    decidir(4),
    tipre(5),
    tigo(6),
    cinema(7),
    pse(8);

    private final int valor;

    EnumPasarelaPago(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Needs an exact, case-sensitive match; any other name gives null, and a null argument throws
     * NullPointerException.
     */
    public static EnumPasarelaPago getEnumViewPagar(String s) {
        EnumPasarelaPago enumViewPagar = null;
        switch (s){
            case "cinexo":
                enumViewPagar = cinexo;
                break;
            case "checkout_cinexo":
                enumViewPagar = EnumPasarelaPago.checkout_cinexo;
                break;
        }

        return enumViewPagar;
    }

    /**
     * Recognises mercado_pago through pse by exact name, so "tigo" gives tigo. "cinexo" returns
     * null here because only getEnumViewPagar resolves it.
     */
    public static EnumPasarelaPago getEnumPasarela(String s) {
        EnumPasarelaPago enumViewPagar = null;
        switch (s){
            case "mercado_pago":
                enumViewPagar = EnumPasarelaPago.mercado_pago;
                break;
            case "decidir":
                enumViewPagar = EnumPasarelaPago.decidir;
                break;
            case "tipre":
                enumViewPagar = EnumPasarelaPago.tipre;
                break;
            case "tigo":
                enumViewPagar = EnumPasarelaPago.tigo;
                break;
            case "cinema":
                enumViewPagar = EnumPasarelaPago.cinema;
                break;
            case "pse":
                enumViewPagar = EnumPasarelaPago.pse;
                break;
        }

        return enumViewPagar;
    }
}
