package com.lanmerix.cine.fcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lanmerix.cine.data.ApplicationData;

/**
 * Receives new registration tokens and stores them as pending in ApplicationData.
 */
public class CinexoCorpIDService extends FirebaseMessagingService {

    private final static String TAG = "CinexoCorpIDService";

    public CinexoCorpIDService() {
    }

    @Override
    public void onNewToken(String token) {
        // The new token is the one handed in; the instance-id task's result is not ready here yet.
        String refreshedToken = token;
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
        super.onNewToken(token);
    }

    // Guarda el token como pendiente en ApplicationData
    private void sendRegistrationToServer(String token) {
        Context appContext = getBaseContext();
        Log.d(TAG, "Token: " + token);
        // Stores the token as pending only; nothing here sends it anywhere.
        ApplicationData.setPendingFcmToken(appContext, token);
    }
}
