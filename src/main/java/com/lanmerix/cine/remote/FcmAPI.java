/*
 * Form-encoded Retrofit calls that register or remove a device's push token on the app's server,
 * plus a lazily built client cached in a static field. getInstance builds the base URL from the
 * stored server address, a version segment and MIDDLE_URL. Trimming and padding leave exactly one
 * slash at each join. resetInstance drops the cached proxy, so a changed address or version takes
 * effect on the next getInstance.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.data.ApplicationData;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FcmAPI {
    /**
     * Ends in "/" because Retrofit resolves the relative endpoint names below against the base
     * URL, which must end in a slash when it has path segments.
     */
    String MIDDLE_URL = "app/datos/consultas/notificaciones_push/";
    //Endpoints
    @POST("eliminar_clave_gcm.php")
    @FormUrlEncoded
    Call<Integer> borrarUser (@Field("codigo") String codigo);

    /**
     * The server reply is parsed by Gson as a single integer.
     */
    @POST("registrar_clave_gcm.php")
    @FormUrlEncoded
    Call<Integer> registrarClaveGcm (@Field("codigo") String codMacSinPuntos,
                                     @Field("clave_gcm") String tokenFcm,
                                     @Field("email") String email);

    //Factory
    class Factory {
        private static FcmAPI fcmAPI = null;

        public static FcmAPI getInstance (Context context) {

            if (fcmAPI == null) {
                //Debug
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // The interceptor is installed but, at level NONE, logs nothing.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                //OK HTTP CLIENT
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();
                //IP SERVER + APP DATOS
                String ipserver = ApplicationData.getIpServer(context);
                // Only one trailing slash is removed; a null or empty address is left as it is.
                if (ipserver != null && !ipserver.equals("")) {
                    if (ipserver.endsWith("/")) {
                        ipserver = ipserver.substring(0, ipserver.length() - 1);
                    }
                }

                // Normalises the version to "/v/" form, for example "v2" becomes "/v2/" and "/v2"
                // also becomes "/v2/", so it joins cleanly between the address and MIDDLE_URL.
                String version = ApplicationData.getVersion(context);
                if (version != null && !version.equals("")) {
                    if (!version.startsWith("/")) {
                        version = "/" + version;
                    }
                    if (!version.endsWith("/")) {
                        version = version + "/";
                    }
                } else {
                    // With no version the address joins MIDDLE_URL through a single slash.
                    version = "/";
                }

                // For example, address "srv/" and version "v2" give "srv" + "/v2/" + MIDDLE_URL.
                String baseUrl = ipserver + version + MIDDLE_URL;

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                fcmAPI = retrofit.create(FcmAPI.class);

            }
            return fcmAPI;
        }

        public static void resetInstance(Context context) {
            if (fcmAPI != null) {
                fcmAPI = null;
            }
        }
    }
}
