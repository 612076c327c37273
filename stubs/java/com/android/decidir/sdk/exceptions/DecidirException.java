// Stand-in for the Decidir SDK (not served by the registry): a token request that was refused.
package com.android.decidir.sdk.exceptions;

public class DecidirException extends Exception {

    private final int status;

    public DecidirException(int status, String message) {
        super(message);
        this.status = status;
    }

    @Override
    public String toString() {
        return "DecidirException{status=" + status + ", message='" + getMessage() + "'}";
    }
}
