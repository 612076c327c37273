// Stand-in for the MercadoPago SDK (not served by the registry): one Gson with the default field
// names and date form, so what it writes reads back with a plain new Gson().
package com.mercadopago.android.px.internal.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();

    private final Gson gson = new Gson();

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
