/*
 * Lists the error codes for the email-sending step and turns a numeric code into a short Toast
 * that asks the user to try again.
 */
package com.lanmerix.cine.utils.enums;

import android.content.Context;
import android.widget.Toast;

public enum EnumBodyErrorCode {
    ERROR_GENERICO(0),
    FALLO_ENVIO_EMAIL(1),
    INDEFINIDO_EMAIL_RECEPTOR(2);

    private final int valor;

    EnumBodyErrorCode(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Codes 1 and 2 pick an email-specific sentence, and 0 or any other value falls to the generic
     * one. The shared retry suffix is added before the Toast is shown.
     */
    public static void showBodyErrorCode(int code, Context context) {
        String message;
        switch (code) {
            case 1:
                message = "Lo sentimos, fallo el envio del email";
                break;
            case 2:
                message = "Lo sentimos, fallo la validación del email";
                break;
            default:
                message = "Lo sentimos, algo a salido mal";
                break;
        }
        message += ", intentelo nuevamente por favor.";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
