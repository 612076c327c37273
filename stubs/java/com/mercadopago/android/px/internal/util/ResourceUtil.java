// Stand-in for the MercadoPago SDK (not served by the registry): the colour of the card drawn for
// a payment method, by brand.
package com.mercadopago.android.px.internal.util;

import android.content.Context;

public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getCardColor(String paymentMethodId, Context context) {
        if (paymentMethodId == null) {
            return android.R.color.darker_gray;
        }
        switch (paymentMethodId) {
            case "visa":
            case "debvisa":
                return android.R.color.holo_blue_dark;
            case "master":
            case "debmaster":
                return android.R.color.holo_orange_dark;
            case "amex":
                return android.R.color.holo_green_dark;
            default:
                return android.R.color.darker_gray;
        }
    }
}
