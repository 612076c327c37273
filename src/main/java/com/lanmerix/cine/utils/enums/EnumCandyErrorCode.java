/*
 * Lists the error codes for the candy selection step and shows the matching message as a short
 * Toast. The display method takes a raw int rather than a constant, so it also accepts codes that
 * have no constant.
 */
package com.lanmerix.cine.utils.enums;

import android.content.Context;
import android.widget.Toast;

public enum EnumCandyErrorCode {
    ERROR_GENERICO(0),
    FALLA_COMBO(1),
    FALLA_PRODUCTO(2),
    PROMOCION_DUPLICADA(3),
    PROMOCION_INVALIDA(4),
    FALLA_ACTUALIZACION_CLIENTE(5);

    /**
     * Numeric code for each constant, matching the case labels in showCandyErrorCode.
     */
    private final int valor;

    EnumCandyErrorCode(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Codes 1 to 5 pick a specific sentence, and 0 or any unknown code falls to the generic one.
     * Each message then gets ", intentelo nuevamente por favor." appended. For example, code 3
     * shows the promotion-already-used text followed by that suffix.
     */
    public static void showCandyErrorCode(int code, Context context) {
        String message;
        switch (code) {
            case 1:
                message = "Lo sentimos, fallo la selección de combos";
                break;
            case 2:
                message = "Lo sentimos, fallo la selección de las preferencias";
                break;
            case 3:
                message = "Lo sentimos, la promoción ya se utilizó";
                break;
            case 4:
                message = "Lo sentimos, la promoción no se puede aplicar";
                break;
            case 5:
                message = "Lo sentimos, fallo  la actualización del perfil de cliente";
                break;
            default:
                message = "Lo sentimos, algo a salido mal";
                break;
        }
        message += ", intentelo nuevamente por favor.";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
