// Stand-in for the MercadoPago SDK (not served by the registry): the SDK's shared Gson, the same
// one as com.mercadopago.android.px.internal.util.JsonUtil.
package com.mercadopago.lite.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return com.mercadopago.android.px.internal.util.JsonUtil.getInstance().getGson();
    }

    public String toJson(Object object) {
        return getGson().toJson(object);
    }
}
