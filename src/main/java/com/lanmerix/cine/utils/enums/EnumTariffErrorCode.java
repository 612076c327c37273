/*
 * Defines the error codes for the tariff step and shows the matching message as a long Toast. Each
 * case builds its full sentence after a shared prefix. Codes 1 and 2 therefore end without a
 * request to retry, while the other codes include one.
 */
package com.lanmerix.cine.utils.enums;

import android.content.Context;
import android.widget.Toast;

public enum EnumTariffErrorCode {
    ERROR_GENERICO(0),
    FUNCION_EMITIDA(1),
    ENTRADAS_NO_DISPONIBLES(2),
    BUTACAS_NO_DISPONIBLES(3),
    BUTACAS_NO_INDICADAS(4),
    ENTRADAS_NEGATIVAS(5),
    ENTRADAS_NULAS(6),
    PROMOCION_DUPLICADA(7),
    PROMOCION_INVALIDA(8),
    FALLA_ACTUALIZACION_CLIENTE(9);

    private final int valor;

    EnumTariffErrorCode(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Each message starts with "Lo sentimos, " and the case appends the rest. Codes 5 and 6 share
     * one text, and 0 or any unlisted code appends the generic ending. For example, code 3 gives
     * the seats-already-taken sentence with the retry request.
     */
    public static void showTariffErrorCode(int code, Context context) {
        String message = "Lo sentimos, ";
        switch (code) {
            case 1:
                message += "la funcion ya no permite compras online.";
                break;
            case 2:
                message += "las entradas no se encuentran disponibles.";
                break;
            case 3:
                message += "las butacas fueron ocupadas, intentelo nuevamente por favor.";
                break;
            case 4:
                message += "no se pudieron obtener las butacas, intentelo nuevamente por favor.";
                break;
            case 5:
            case 6:
                message += "no se pudieron guardar las entradas, intentelo nuevamente por favor.";
                break;
            case 7:
                message += "la promoción ya se utilizó, intentelo nuevamente por favor.";
                break;
            case 8:
                message += "la promoción no se puede aplicar, intentelo nuevamente por favor.";
                break;
            case 9:
                message += "fallo  la actualizacion del perfil de cliente, intentelo nuevamente por favor.";
                break;
            default:
                message += "algo a salido mal, intentelo nuevamente por favor.";
                break;
        }

        // Uses LENGTH_LONG, while the body and candy error enums show their Toasts with
        // LENGTH_SHORT.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
