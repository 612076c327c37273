/*
 * Names the step that follows in the checkout flow, each with a numeric code, and parses that step
 * from a number or from its lowercase name.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumNextStep {
    confirmar(1),
    dalbe(2),
    checkout_cinexo(3),
    pse(4),
    pagar(10);

    /**
     * Numeric code for each step. The values are not consecutive, so ordinal() cannot stand in for
     * it.
     */
    private final int valor;

    EnumNextStep(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Maps 1 to 4 onto confirmar, dalbe, checkout_cinexo and pse in that order; every other number
     * returns null.
     */
    public static EnumNextStep getEnumNextStep(int pos) {
        EnumNextStep nextStep = null;
        switch (pos) {
            case 1:
                nextStep = EnumNextStep.confirmar;
                break;
            case 2:
                nextStep = EnumNextStep.dalbe;
                break;
            case 3:
                nextStep = EnumNextStep.checkout_cinexo;
                break;
            case 4:
                nextStep = EnumNextStep.pse;
                break;
        }
        return nextStep;
    }

    /**
     * Only the four names confirmar, dalbe, checkout_cinexo and pse match, exactly and
     * case-sensitively. Anything else returns null, and a null argument throws
     * NullPointerException.
     */
    public static EnumNextStep getEnumNextStep(String s) {
        EnumNextStep nextStep = null;
        switch (s){
            case "confirmar":
                nextStep = EnumNextStep.confirmar;
                break;
            case "dalbe":
                nextStep = EnumNextStep.dalbe;
                break;
            case "checkout_cinexo":
                nextStep = EnumNextStep.checkout_cinexo;
                break;
            case "pse":
                nextStep = EnumNextStep.pse;
                break;
        }

        return nextStep;

    }

}
