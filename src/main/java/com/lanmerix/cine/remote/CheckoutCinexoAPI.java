/*
 * Declares the checkout payment call for Retrofit and builds one shared instance for it. Both
 * procesarPago variants post the same five form fields and return the raw response text. One
 * resolves against the base URL, the other takes a full URL from the caller. Factory creates the
 * instance on first use and reuses it until resetInstance clears it.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CheckoutCinexoAPI {

    /**
     * Default base URL, used when the system property cine.url.checkout is not set; Retrofit
     * requires it to end with a slash.
     */
    String CHECKOUT_BASE_URL = "http://testing.checkout-server.example:9000/desarrollo/checkout/";

    @FormUrlEncoded
    @POST("procesarPago")
    Call<String> procesarPago(@Field("token") String token, @Field("payment_method_id")String payment_method_id, @Field("installments")int installments, @Field("issuer_id")String issuer_id, @Field("reserve_response")String reserve_response);

    /**
     * The empty path leaves the target wholly to the url argument, which Retrofit resolves against
     * the base URL, so an absolute URL replaces it.
     */
    @FormUrlEncoded
    @POST("")
    Call<String> procesarPago(@Url String url, @Field("token") String token, @Field("payment_method_id")String payment_method_id, @Field("installments")int installments, @Field("issuer_id")String issuer_id, @Field("reserve_response")String reserve_response);



    class Factory {
        private static CheckoutCinexoAPI checkoutAPI;

        public static CheckoutCinexoAPI getInstance(Context context) {
            // Retrofit tries converters in the order they were added, so the scalars converter
            // registered first returns String responses as plain text before Gson sees them. The
            // 60-second timeouts apply to connect, read and write separately.
            if (checkoutAPI == null) {
                // LOGS (request line and status only, payment tokens stay out of the log):
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // CLIENT:
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .build();

                // GSON:
                Gson gson = new GsonBuilder().serializeNulls().setLenient().create();

                // RETROFIT:
                checkoutAPI = new Retrofit.Builder()
                        .baseUrl(System.getProperty("cine.url.checkout", CHECKOUT_BASE_URL))
                        .client(okHttpClient)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build()
                        .create(CheckoutCinexoAPI.class);
            }

            return checkoutAPI;
        }

        /**
         * Drops the cached instance so the next getInstance rebuilds it and reads the base URL
         * property again.
         */
        public static void resetInstance(Context context) {
            if (checkoutAPI != null) {
                checkoutAPI = null;
            }
        }
    }

}
