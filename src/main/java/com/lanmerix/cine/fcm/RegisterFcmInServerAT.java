/*
 * Sends the user id, FCM token and registration email to the server on a background thread. When
 * the server replies 1, it saves the id and token locally and clears the pending token. The
 * constructor reads the email first, doInBackground makes a blocking Retrofit call and records a
 * status text, and onPostExecute logs that text.
 */
package com.lanmerix.cine.fcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.remote.FcmAPI;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Async task para registrar el token gcm en el servidor.
 */
public class RegisterFcmInServerAT extends AsyncTask<Void, Void, Void> {

    /**
     * Sent as an empty string when no registration email is stored.
     */
    private String mUserEmail = "";
    private String mUserId = "";
    private String mToken = "";
    private String mMessage = "";
    Context mContext;

    public RegisterFcmInServerAT(String userId, String token, Context context) {
        this.mUserId = userId;
        this.mToken = token;
        this.mContext = context;

        String registrationEmail = ApplicationData.getRegistrationEmail(context);
        if (registrationEmail != null && !registrationEmail.isEmpty()) {
            mUserEmail = registrationEmail;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            FcmAPI fcmAPI = FcmAPI.Factory.getInstance(mContext);
            Call<Integer> call = fcmAPI.registrarClaveGcm(mUserId, mToken, mUserEmail);

            // execute() blocks, which is allowed here because doInBackground runs off the main
            // thread.
            Response<Integer> response = call.execute();

            if (response.isSuccessful()) {

                Integer rs = response.body();

                boolean isRegister = false;

                // Only a successful HTTP reply whose body is exactly 1 counts. A null body, 0 or
                // any other number leaves nothing saved and gives "NOT REGISTERED".
                if(rs != null && rs == 1) {
                    isRegister = true;
                    mMessage = "Registro exitoso";

                    ApplicationData.setFcmUserId(mContext, mUserId);
                    ApplicationData.setFcmToken(mContext, mToken);
                    // The pending token is cleared only after the id and token are saved.
                    ApplicationData.setPendingFcmToken(mContext, "");
                }

                if (!isRegister) {
                    mMessage = "NOT REGISTERED";
                }

            } else {
                mMessage = "Retrofit-Error - FCM registrar clave - " + response.errorBody().string();
            }

        } catch (Exception ex) {
            // Network, parsing and error-body failures all end up here as a message, so
            // onPostExecute always has text to log.
            mMessage = "Error :" + ex.getMessage();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.d("PUSH REGISTRO", mMessage);
    }
}
