/*
 * Retrofit interface that asks for the list of complexes of a company, with one shared instance
 * built on first use. getInstance builds the client once, with body logging and Gson conversion,
 * and returns that same client until resetInstance clears it. The next call after a reset builds a
 * new client.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.remote.pojos.ComplejosResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ComplejosAPI {
    // No complex is chosen yet when the list is asked for, so the base is fixed here.
    String COMPLEJOS_BASE_URL = "https://complejos.ticketing.example/";
    //Endpoints
    @GET("consultas/complejos/ObtenerPorEmpresa.php")
    Call<ComplejosResponse> getComplejos (@Query("id_empresa") String idEmpresa);

    //Factory
    class Factory {
        private static ComplejosAPI complejosAPI = null;

        public static ComplejosAPI getInstance (Context context) {

            if (complejosAPI == null) {
                //Debug
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // BODY logs full request and response bodies, together with their headers.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                //OK HTTP CLIENT
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(System.getProperty("cine.url.complejos", COMPLEJOS_BASE_URL))
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // Cached in the static field, so later calls ignore a changed property until
                // resetInstance clears the cache.
                complejosAPI = retrofit.create(ComplejosAPI.class);

            }
            return complejosAPI;
        }

        public static void resetInstance(Context context) {
            if (complejosAPI != null) {
                complejosAPI = null ;
            }
        }
    }
}
