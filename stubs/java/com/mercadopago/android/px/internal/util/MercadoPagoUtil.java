// Stand-in for the MercadoPago SDK (not served by the registry): the logo of a payment method,
// looked up among the app's drawables as "ic_<payment method id>"; 0 when there is none.
package com.mercadopago.android.px.internal.util;

import android.content.Context;

public final class MercadoPagoUtil {

    private MercadoPagoUtil() {
    }

    public static int getPaymentMethodIcon(Context context, String paymentMethodId) {
        if (paymentMethodId == null) {
            return 0;
        }
        return context.getResources().getIdentifier("ic_" + paymentMethodId, "drawable", context.getPackageName());
    }
}
