/*
 * Gives names to the numeric error codes of an identification check and converts a code back to
 * its constant. valor holds each constant's code, and getEnumInvalidFielException is the reverse
 * mapping.
 */
package com.lanmerix.cine.utils.enums;

/**
 * Identification validation failures reported by the error code of an InvalidFieldException.
 * INVALID_FIELD stands for any other code.
 */
public enum EnumInvalidFielException {
    INVALID_FIELD(0),
    INVALID_IDENTIFICATION_LENGHT(1),
    INVALID_CPF(2),
    INVALID_CNPJ(3);

    private final int valor;

    EnumInvalidFielException(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Maps a numeric value back to its constant. Never returns null: values other than 1 to 3
     * give INVALID_FIELD, so callers can switch on the result.
     */
    public static EnumInvalidFielException getEnumInvalidFielException(int pos) {
        // The result starts as INVALID_FIELD and is overwritten only in the three cases, so every
        // other value, such as 0, -1 or 7, falls through to that default.
        EnumInvalidFielException enumInvalidFielException = EnumInvalidFielException.INVALID_FIELD;
        switch (pos) {
            case 1:
                enumInvalidFielException = EnumInvalidFielException.INVALID_IDENTIFICATION_LENGHT;
                break;
            case 2:
                enumInvalidFielException = EnumInvalidFielException.INVALID_CPF;
                break;
            case 3:
                enumInvalidFielException = EnumInvalidFielException.INVALID_CNPJ;
                break;
        }
        return enumInvalidFielException;
    }
}
