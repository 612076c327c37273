/*
 * Lists the reasons card tokenization input can be rejected, each with a code from 1 to 8, and
 * turns a code back into its constant. The codes and the lookup cases are kept in step by hand, so
 * a new constant needs both a value and a matching case.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumCardTokenException {
    INVALID_EMPTY_CARD(1),
    INVALID_CARD_BIN(2),
    INVALID_CARD_LENGTH(3),
    INVALID_CARD_LUHN(4),
    INVALID_CVV_LENGTH(5),
    INVALID_FIELD(6),
    INVALID_CARD_NUMBER_INCOMPLETE(7),
    INVALID_PAYMENT_METHOD(8);

    /**
     * Code returned by getValor and matched by getEnumCardTokenException; the values run from 1 to
     * 8 and none is 0.
     */
    private final int valor;

    EnumCardTokenException(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Returns the constant whose valor equals pos, so 4 gives INVALID_CARD_LUHN. Zero, negatives
     * and anything above 8 fall through the switch and return null, so callers must check for
     * null.
     */
    public static EnumCardTokenException getEnumCardTokenException(int pos) {
        EnumCardTokenException enumCardTokenException = null;
        switch (pos) {
            case 1:
                enumCardTokenException = EnumCardTokenException.INVALID_EMPTY_CARD;
                break;
            case 2:
                enumCardTokenException = EnumCardTokenException.INVALID_CARD_BIN;
                break;
            case 3:
                enumCardTokenException = EnumCardTokenException.INVALID_CARD_LENGTH;
                break;
            case 4:
                enumCardTokenException = EnumCardTokenException.INVALID_CARD_LUHN;
                break;
            case 5:
                enumCardTokenException = EnumCardTokenException.INVALID_CVV_LENGTH;
                break;
            case 6:
                enumCardTokenException = EnumCardTokenException.INVALID_FIELD;
                break;
            case 7:
                enumCardTokenException = EnumCardTokenException.INVALID_CARD_NUMBER_INCOMPLETE;
                break;
            case 8:
                enumCardTokenException = EnumCardTokenException.INVALID_PAYMENT_METHOD;
                break;
        }
        return enumCardTokenException;
    }
}
