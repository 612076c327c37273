// Stand-in for the MercadoPago SDK (not served by the registry): an identity document that failed
// its check. The codes are the ones the app maps in EnumInvalidFielException.
package com.mercadopago.android.px.model.exceptions;

public class InvalidFieldException extends Exception {

    public static final int INVALID_FIELD = 0;
    public static final int INVALID_IDENTIFICATION_LENGTH = 1;
    public static final int INVALID_CPF = 2;
    public static final int INVALID_CNPJ = 3;

    private final int errorCode;

    public InvalidFieldException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
