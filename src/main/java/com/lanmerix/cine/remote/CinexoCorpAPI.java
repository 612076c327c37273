/*
 * Declares the corporate site's listing and purchase queries against a base URL built from the
 * stored domain. Factory reads that domain once, strips one trailing slash, appends MIDDLE_URL and
 * caches the result. A domain change therefore needs resetInstance before the next getInstance.
 * Responses go through the scalars converter first and lenient Gson after.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.remote.pojos.ComprasResponse;
import com.lanmerix.cine.remote.pojos.EstrenosResponse;
import com.lanmerix.cine.remote.pojos.FuncionesResponse;
import com.lanmerix.cine.remote.pojos.PeliculasResponse;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface CinexoCorpAPI {

    /**
     * Appended after one trailing slash is stripped, so a domain ending in a slash does not
     * produce a double slash.
     */
    String MIDDLE_URL = "/mobile/";

    @GET("consultas/peliculas/Estrenos.php")
    Call<EstrenosResponse> getEstrenos();

    @GET("consultas/peliculas/PeliculasConFunciones.php")
    Call<PeliculasResponse> getPeliculasConFunciones();

    /**
     * The only POST here; the email goes in a form field named email.
     */
    @FormUrlEncoded
    @POST("consultasRemotas/ventas/ObtenerPorEmail.php")
    Call<ComprasResponse> getCompras(@Field("email") String email_client);

    @GET("consultas/funciones/Funciones.php")
    Call<FuncionesResponse> getFunciones();

    @GET("consultas/banners/ObtenerTodos.php")
    Call<AnunciosResponse> getAnuncios();



    class Factory {
        private static CinexoCorpAPI cinexoCorpAPI;

        public static CinexoCorpAPI getInstance(Context context) {
            // No timeouts or logging are set on this builder, so OkHttp's defaults apply.
            if (cinexoCorpAPI == null) {
                // SYSTEM:
                String baseURL = ApplicationData.getDominio(context);
                // Example: "host/" loses its final slash and becomes "host/mobile/", while a value
                // without a trailing slash just gets the suffix.
                baseURL = (baseURL != null && !baseURL.equals("") && baseURL.endsWith("/")) ?
                        baseURL.substring(0, baseURL.length() - 1) : baseURL;
                baseURL += MIDDLE_URL;

                // GSON:
                Gson gson = new GsonBuilder().serializeNulls().setLenient().create();

                // CLIENT:
                OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

                // RETROFIT:
                cinexoCorpAPI = new Retrofit.Builder()
                        .baseUrl(baseURL)
                        .client(okHttpClient.build())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build()
                        .create(CinexoCorpAPI.class);
            }

            return cinexoCorpAPI;
        }

        /**
         * Clears the cached instance so the next getInstance reads the domain again.
         */
        public static void resetInstance(Context context) {
            if (cinexoCorpAPI != null) {
                cinexoCorpAPI = null;
            }
        }
    }

}
