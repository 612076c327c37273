/*
 * Retrofit calls for the checkout flow: reserving a purchase (as a JSON body or as form fields)
 * and then confirming it with a reference and gateway. Factory.getInstance builds one cached proxy
 * whose base URL comes from the "cine.url.procesar" system property, falling back to
 * PROCESAR_BASE_URL. Its OkHttp client allows 120 seconds for each of connect, read and write. As
 * in the other clients, the scalars converter comes first, so String replies are returned raw and
 * JSON bodies go through a Gson that keeps nulls. resetInstance clears the cache so the next call
 * rebuilds it.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmerix.cine.remote.pojos.ReservarCompraRequest;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ProcesarVentaAPI {
    /**
     * Fallback base URL, used only when the system property is unset; it ends in "/" so relative
     * paths such as "ventasTemporales" append to it.
     */
    String PROCESAR_BASE_URL = "http://192.168.1.210/desarrollo/CheckoutCinexo/";
    //Endpoints
    @POST("") Call<String> reservarCompra (@Url String url, @Body ReservarCompraRequest request);
    /**
     * Form-encoded variant that posts to "ventasTemporales" relative to the base URL.
     */
    @POST("ventasTemporales")
    @FormUrlEncoded
    Call<String> reservarCompra (@Field("uuid") String uuid,
                                 @Field("cantidadEntradas[]") ArrayList<String> cantidadEntradas,
                                 @Field("tarifas[]") ArrayList<String> tarifas,
                                 @Field("promociones[]") ArrayList<String> promociones,
                                 @Field("totalEntradas") double totalEntradas,
                                 @Field("totalCandy") double totalCandy,
                                 @Field("butacasElegidas") String butacasElegidas,
                                 @Field("complejoId") long complexId,
                                 @Field("idFuncion") long functionId,
                                 @Field("emailCliente") String emailCliente,
                                 @Field("emailPago") String emailPago,
                                 @Field("pasarela") String pasarela,
                                 @Field("tipoProceso") String tipoProceso,
                                 @Field("origen") String origen,
                                 @Field("descuentoVenta") double descuentoVenta,
                                 @Field("amount") double amount,
                                 @Field("cupones") String cupones,
                                 @Field("cantCombos[]") ArrayList<String> cantCombos,
                                 @Field("combos[]") ArrayList<String> combos,
                                 @Field("preferenciasCombos[]") ArrayList<String> preferenciasCombos);

    /**
     * Same form fields as the version above, but posted to a caller-supplied URL instead of
     * "ventasTemporales".
     */
    @POST("") @FormUrlEncoded
    Call<String> reservarCompra (@Url String url,
                                 @Field("uuid") String uuid,
                                 @Field("cantidadEntradas[]") ArrayList<String> cantidadEntradas,
                                 @Field("tarifas[]") ArrayList<String> tarifas,
                                 @Field("promociones[]") ArrayList<String> promociones,
                                 @Field("totalEntradas") double totalEntradas,
                                 @Field("totalCandy") double totalCandy,
                                 @Field("butacasElegidas") String butacasElegidas,
                                 @Field("complejoId") long complexId,
                                 @Field("idFuncion") long functionId,
                                 @Field("emailCliente") String emailCliente,
                                 @Field("emailPago") String emailPago,
                                 @Field("pasarela") String pasarela,
                                 @Field("tipoProceso") String tipoProceso,
                                 @Field("origen") String origen,
                                 @Field("descuentoVenta") double descuentoVenta,
                                 @Field("amount") double amount,
                                 @Field("cupones") String cupones,
                                 @Field("cantCombos[]") ArrayList<String> cantCombos,
                                 @Field("combos[]") ArrayList<String> combos,
                                 @Field("preferenciasCombos[]") ArrayList<String> preferenciasCombos);


    /**
     * Posts with no body; referenceId, gateway and complexCode travel in the query string of the
     * given URL.
     */
    @POST("") Call<String> confirmarCompra (@Url String url,
                                            @Query("referenceId") String referenceId,
                                            @Query("gateway") String gateway,
                                            @Query("complexCode") long complexCode);








    class Factory {
        private static ProcesarVentaAPI procesarVentaAPI = null;

        public static ProcesarVentaAPI getInstance (Context context) {

            if (procesarVentaAPI == null) {
                //Debug
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // At level NONE the interceptor logs nothing.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                //OK HTTP CLIENT
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                // serializeNulls keeps null fields of ReservarCompraRequest in the JSON, and
                // setLenient lets Gson accept loosely formed replies.
                Gson gson = new GsonBuilder().serializeNulls().setLenient().create();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("cine.url.procesar", PROCESAR_BASE_URL))
                        .client(okHttpClient)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
                procesarVentaAPI = retrofit.create(ProcesarVentaAPI.class);

            }
            return procesarVentaAPI;
        }

        public static void resetInstance (Context context) {
            if (procesarVentaAPI != null) {
                procesarVentaAPI = null ;
            }
        }
    }
}
