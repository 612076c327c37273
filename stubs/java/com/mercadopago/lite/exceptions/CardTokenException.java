// Stand-in for the MercadoPago SDK (not served by the registry): a card check that failed. The
// codes are the ones the app maps in EnumCardTokenException.
package com.mercadopago.lite.exceptions;

public class CardTokenException extends Exception {

    public static final int INVALID_EMPTY_CARD = 1;
    public static final int INVALID_CARD_BIN = 2;
    public static final int INVALID_CARD_LENGTH = 3;
    public static final int INVALID_CARD_LUHN = 4;
    public static final int INVALID_CVV_LENGTH = 5;
    public static final int INVALID_FIELD = 6;
    public static final int INVALID_CARD_NUMBER_INCOMPLETE = 7;
    public static final int INVALID_PAYMENT_METHOD = 8;

    private final int errorCode;

    public CardTokenException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
