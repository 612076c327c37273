/*
 * Retrofit call that fetches the server's configuration/version document, with a lazily built
 * client cached in a static field. The base URL is the stored server address, used as read, and
 * the parsed VersionResponse comes from Gson. resetInstance clears the cache so a new address
 * takes effect on the next getInstance.
 */
package com.lanmerix.cine.remote;

import android.content.Context;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.pojos.VersionResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface VersionAPI {
    //Endpoints
    @GET("/configTv.php")
    Call<VersionResponse> getVersion ();

    //Factory
    class Factory {
        private static VersionAPI versionAPI = null;

        public static VersionAPI getInstance (Context context) {

            if (versionAPI == null) {
                //Debug
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // BODY logs the full request and response, headers and bodies included.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                //OK HTTP CLIENT
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();
                //IP SERVER
                String baseUrl = ApplicationData.getIpServer(context);

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                versionAPI = retrofit.create(VersionAPI.class);

            }
            return versionAPI;
        }

        public static void resetInstance(Context context) {
            if (versionAPI != null) {
                versionAPI = null ;
            }
        }
    }
}
