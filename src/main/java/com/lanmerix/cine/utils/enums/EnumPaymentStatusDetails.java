/*
 * Holds the card rejection status details as constants and turns a status-detail string into a
 * message for the user. The lookup matches the raw string against the constant names and never
 * reads the valor codes. Unknown strings get the generic failure message, so a non-null input
 * never returns null.
 */
package com.lanmerix.cine.utils.enums;

public enum EnumPaymentStatusDetails {
    cc_rejected_bad_filled_card_number(1),
    cc_rejected_bad_filled_date(2),
    cc_rejected_bad_filled_other(3),
    cc_rejected_bad_filled_security_code(4),
    cc_rejected_blacklist(5),
    cc_rejected_call_for_authorize(6),
    cc_rejected_card_disabled(7),
    cc_rejected_card_error(8),
    cc_rejected_duplicated_payment(9),
    cc_rejected_high_risk(10),
    cc_rejected_insufficient_amount(11),
    cc_rejected_invalid_installments(12),
    cc_rejected_max_attempts(13),
    cc_rejected_other_reason(14);

    /**
     * Numeric code for each detail, numbered 1 to 14 in declaration order; getPaymentStatusDetails
     * does not use it.
     */
    private final int valor;

    EnumPaymentStatusDetails(int valorished) { valor = valorished; }

    public int getValor() { return valor; }

    /**
     * Matches status exactly and case-sensitively. For example, "cc_rejected_insufficient_amount"
     * gives the insufficient-funds message. A null status throws NullPointerException from the
     * string switch.
     */
    public static String getPaymentStatusDetails(String status) {
        // Starts as null, but the default branch guarantees every path through the switch assigns
        // a message.
        String statusDetail = null;
        switch (status) {
            case "cc_rejected_bad_filled_card_number":
                statusDetail = "Lo sentimos, revisa el número de tarjeta.";
                break;
            case "cc_rejected_bad_filled_date":
                statusDetail = "Lo sentimos, revisa la fecha de vencimiento.";
                break;
            case "cc_rejected_bad_filled_other":
                statusDetail = "Lo sentimos, revisa los datos.";
                break;
            case "cc_rejected_bad_filled_security_code":
                statusDetail = "Lo sentimos, revisa el código de seguridad.";
                break;
            case "cc_rejected_blacklist":
                statusDetail = "Lo sentimos, no pudimos procesar tu pago.";
                break;
            case "cc_rejected_call_for_authorize":
                statusDetail = "Lo sentimos, debes autorizar el pago antes de acreditar el monto en Mercado Pago.";
                break;
            case "cc_rejected_card_disabled":
                statusDetail = "Lo sentimos, tu tarjeta no se encuentra activada.";
                break;
            case "cc_rejected_duplicated_payment":
                statusDetail = "Lo sentimos, ya hiciste un pago por ese valor, si necesitas volver a pagar usa otra tarjeta u otro medio de pago.";
                break;
            case "cc_rejected_high_risk":
                statusDetail = "Lo sentimos, tu pago fue rechazado, elige otro medio de pago.";
                break;
            case "cc_rejected_insufficient_amount":
                statusDetail = "Lo sentimos, no tiene fondos suficientes.";
                break;
            case "cc_rejected_invalid_installments":
                statusDetail = "Lo sentimos, no se pueden procesar pagos en cuotas con este medio, intente con otro.";
                break;
            case "cc_rejected_max_attempts":
                statusDetail = "Lo sentimos, llegaste al límite de intentos permitidos, elige otra tarjeta u otro medio de pago.";
                break;
            // These two explicit labels fall through to the default, so they produce the same
            // generic text as any unlisted status.
            case "cc_rejected_card_error":
            case "cc_rejected_other_reason":
            default:
                statusDetail = "Lo sentimos, no se pudo procesar el pago.";
                break;
        }
        return statusDetail;
    }
}
