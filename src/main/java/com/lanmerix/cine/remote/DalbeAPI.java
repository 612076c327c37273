/*
 * Declares the Retrofit calls for payment work (bank listing and payment processing) and a lazily
 * built client that is shared by every caller. Factory.getInstance builds the proxy on its first
 * call and caches it in a static field. The base URL comes from the "cine.url.dalbe" system
 * property and falls back to the constant when that property is unset. resetInstance clears the
 * cache so the next getInstance builds a new client. The scalars converter is registered before
 * Gson, so Call<String> responses come back as raw text and request bodies are written as JSON.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmerix.cine.remote.pojos.ProcesarPagoRequest;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DalbeAPI {
    String DALBE_BASE_URL = "http://203.0.113.10:3000/api/";
    String DALBE_URL_PSE = "payments/paymentMethod/${complexId}/mercadopago/-/pse";

    @GET("") Call<String> getBankPSE (@Url String url, @Header("Authorization") String token);
    @POST("payments/payment") Call<String> procesarPago(@Body ProcesarPagoRequest procesarPagoRequest);
    /**
     * Same body as the other procesarPago, but with a caller-chosen URL and an Authorization
     * header instead of the fixed "payments/payment" path.
     */
    @POST("") Call<String> procesarPago(@Url String url, @Header("Authorization") String token, @Body ProcesarPagoRequest procesarPagoRequest);


    class Factory {

        private static DalbeAPI dalbeAPI = null;

        // ----------------------------------------- > Métodos estáticos de la clase.

        public static DalbeAPI getInstance (Context context) {

            if (dalbeAPI == null) {
                //OKHTTP CLIENT
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                // serializeNulls writes null request fields as JSON null instead of leaving them
                // out, and setLenient lets Gson accept loosely formed JSON.
                Gson gson = new GsonBuilder().serializeNulls().setLenient().create();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("cine.url.dalbe", DALBE_BASE_URL))
                        .client(httpClient.build())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();

                dalbeAPI = retrofit.create(DalbeAPI.class);
            }

            return dalbeAPI;
        }

        public static void resetInstance (Context context) {
            if (dalbeAPI != null) {
                dalbeAPI = null;
            }
        }
    }
}
