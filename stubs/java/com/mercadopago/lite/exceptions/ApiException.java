// Stand-in for the MercadoPago SDK (not served by the registry): an error answer of the service,
// with its HTTP-like status.
package com.mercadopago.lite.exceptions;

public class ApiException {

    private final String message;
    private final int status;
    private final String error;

    public ApiException(String message, int status, String error) {
        this.message = message;
        this.status = status;
        this.error = error;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "ApiException{status=" + status + ", error='" + error + "', message='" + message + "'}";
    }
}
