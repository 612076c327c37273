/*
 * Declares the main ticketing endpoints as Retrofit calls: seats, combos and their preferences,
 * coupons, promotions, fares, client data and purchases, each parsed from JSON into its response
 * class. Form posts send identifiers as strings, while GET endpoints take ids as longs in the path
 * or query. Factory builds one instance lazily, with logging off and 120-second timeouts, and
 * keeps it until resetInstance.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.AddCouponResponse;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.remote.pojos.ClientDataResponse;
import com.lanmerix.cine.remote.pojos.CombosDynamicResponse;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.remote.pojos.ComplexConfigurationResponse;
import com.lanmerix.cine.remote.pojos.ComprasClienteResponse;
import com.lanmerix.cine.remote.pojos.CuponesResponse;
import com.lanmerix.cine.remote.pojos.ExistClientResponse;
import com.lanmerix.cine.remote.pojos.PreferenciasResponse;
import com.lanmerix.cine.remote.pojos.PromocionesResponse;
import com.lanmerix.cine.remote.pojos.TarifasResponse;
import com.lanmerix.cine.remote.pojos.ValidacionesResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CinexoAPI {

    /**
     * Both ids travel as string form fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("butaca/obtenerDisponiblesPorFuncion")
    Call<ButacasResponse> getButacas(@Field("funcion_id") String funcion_id, @Field("complejo_id") String complejo_id);

    @FormUrlEncoded
    @POST("combo/obtenerPorComplejo")
    Call<CombosResponse> getCombos(@Field("complejo_id") String complejo_id);

    /**
     * Unlike getCombos, this is a GET with the complex id in the path, yet it decodes into the
     * same CombosResponse.
     */
    @GET("complejo/{complejoId}/candy")
    Call<CombosResponse> getCombosAndPreferences(@Path("complejoId")long complejoId);

    /**
     * Fills two path segments, the complex id first and then the item id, so 5 and 12 give
     * complejo/5/candy/12/productos.
     */
    @GET("complejo/{complejoId}/candy/{idItem}/productos")
    Call<CombosDynamicResponse> getDynamicCombosAndPreference(@Path("complejoId")long complejoId, @Path("idItem") long idItem);

    @FormUrlEncoded
    @POST("combo/obtenerPreferenciasPorCombo")
    Call<PreferenciasResponse> getPreferenciasPorCombo(@Field("complejo_id") String complejo_id,@Field("idCombo") String idCombo);

    /**
     * The whole payload travels in one datos form field.
     */
    @FormUrlEncoded
    @POST("cupon/agregarAlUsuario")
    Call<AddCouponResponse> addCouponToUser(@Field("datos") String datos);

    /**
     * Sends complejo_id and dato_cliente as query parameters on a GET, so no form body is used.
     */
    @GET("cliente/obtenerClientePorEmailIdODni")
    Call<ClientDataResponse> getDataClient(@Query("complejo_id") long complejo_id, @Query("dato_cliente") String dato_cliente);

    @GET("complejo/{complejoId}/configuration")
    Call<ComplexConfigurationResponse> getComplexConfiguration(@Path("complejoId") long complejoId);

    @FormUrlEncoded
    @POST("cupon/obtenerPorComplejo")
    Call<CuponesResponse> getCupones(@Field("email_cliente") String email_cliente, @Field("complejo_id") String complejo_id );

    @FormUrlEncoded
    @POST("promocion/obtenerPorComplejo")
    Call<PromocionesResponse> getPromociones(@Field("complejo_id") String complejo_id);

    /**
     * Like addCouponToUser, the whole payload is one form field, here datos_promocion.
     */
    @FormUrlEncoded
    @POST("promocion/validar")
    Call<ValidacionesResponse> validateInput(@Field("datos_promocion") String datos_promocion);

    @FormUrlEncoded
    @POST("funcion/obtenerDatosPorId")
    Call<TarifasResponse> getTarifas(@Field("funcion_id") String funcion_id, @Field("complejo_id") String complejo_id);

    /**
     * Uses the same query parameters as getDataClient on a different path and decodes into
     * ComprasClienteResponse.
     */
    @GET("cliente/obtenerComprasCliente")
    Call<ComprasClienteResponse> getComprasCliente(@Query("complejo_id") long complejo_id, @Query("dato_cliente") String dato_cliente);

    /**
     * This call and saveDataClient share the client/ path prefix and the ExistClientResponse type.
     */
    @FormUrlEncoded
    @POST("client/getclient")
    Call<ExistClientResponse> getIfUserIsClient(@Field("email_client") String email_client, @Field("complejo_id") String complejo_id);

    /**
     * Posts seven form fields; Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @POST("client/updateClient")
    Call<ExistClientResponse> saveDataClient(@Field("email_client") String email_client, @Field("complejo_id") String complejo_id,
                                             @Field("name_client") String name_client,@Field("lastname_client") String lastname_client,
                                             @Field("url_avatar_client") String url_avatar_client,@Field("dni_client") String dni_client,
                                             @Field("te_client") String te_client);



    class Factory {
        private static CinexoAPI cinexoAPI;

        /**
         * The base URL comes from the cine.url.cinexo system property when it is set. Only the
         * Gson converter is registered, so every response must decode as JSON into its declared
         * type. Level NONE keeps the interceptor in the chain but makes it log nothing.
         */
        public static CinexoAPI getInstance(Context context) {
            if (cinexoAPI == null) {
                // LOGS:
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                // CLIENT:
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .addInterceptor(logging)
                        .build();

                // RETROFIT:
                cinexoAPI = new Retrofit.Builder()
                        .baseUrl(System.getProperty("cine.url.cinexo", "https://v2-0.ticketing.example/api/"))
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(CinexoAPI.class);
            }

            return cinexoAPI;
        }

        /**
         * Clears the cached instance so the next getInstance call rebuilds it from the current
         * property.
         */
        public static void resetInstance(Context context) {
            if (cinexoAPI != null) {
                cinexoAPI = null;
            }
        }
    }

}
