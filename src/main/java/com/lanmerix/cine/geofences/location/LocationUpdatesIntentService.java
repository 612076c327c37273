/*
 * Handles each location intent through a chain of early exits: wrong action, no result, no
 * location, no stored complex, out of range or too soon. Only when every check passes does it post
 * one notification and record the time. The stored complex JSON and the last-notification
 * timestamp in ApplicationData are the state it shares with the rest of the app, and the timestamp
 * is written only after a notification is posted. The text and image come from the newest stored
 * geofence row for the complex, falling back to the complex name, the proximity ticker string and
 * a bundled drawable.
 */
package com.lanmerix.cine.geofences.location;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.daos.NotificacionesGeofenceDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.NotificacionGeofence;

import java.util.List;

/**
 * Receives the fused location updates requested by LocationInit. When the last location lies
 * within the geofence radius of the current complex and the complex's refresh time has passed
 * since the last one, posts the complex's proximity notification.
 */
public class LocationUpdatesIntentService extends IntentService {

    private static final String TAG = "LocationUpdatesIS";

    /**
     * Intents carrying any other action are ignored by onHandleIntent.
     */
    static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES";

    /**
     * A fixed id, so a new proximity notification replaces one that is still showing rather than
     * stacking.
     */
    public static final int NOTIFY_ID = 200;
    /**
     * Used both when creating the channel and in the builder; on Android O and later the two must
     * match for the notification to appear.
     */
    private static final String CHANNEL_ID = "cinexo_channel";
    private static final String CHANNEL_NAME = "cinexo Channel";

    public LocationUpdatesIntentService() {
        // IntentService uses this name for its worker thread, where onHandleIntent runs one intent
        // at a time.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
            return;
        }
        if (!LocationResult.hasResult(intent)) {
            return;
        }
        LocationResult result = LocationResult.extractResult(intent);
        Location location = result.getLastLocation();
        if (location == null) {
            return;
        }

        String complejoStr = ApplicationData.getComplejoActual(getApplicationContext());
        if (complejoStr == null || complejoStr.isEmpty()) {
            return;
        }
        Complejo complejo = new Gson().fromJson(complejoStr, Complejo.class);

        // Location.distanceBetween writes the distance in meters into element 0, so the radius is
        // compared in meters. For example, 150 m against a radius of 200 goes on, while 250
        // returns; a distance equal to the radius passes.
        float[] distancia = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                complejo.getLatitud(), complejo.getLongitud(), distancia);
        Log.d(TAG, "Distancia al complejo: " + distancia[0]);
        if (distancia[0] > complejo.getGeofenceNotificationRadius()) {
            return;
        }

        // The refresh time is compared in the same unit as the stored timestamp (milliseconds).
        long ahora = System.currentTimeMillis();
        long ultima = ApplicationData.getClaveUltimaNotificacionGeofence(getApplicationContext());
        // For example, with a refresh of 3,600,000 and the last notification 2,000,000 ms ago,
        // 2,000,000 is less than 3,600,000, so nothing is posted.
        if (ahora - ultima < complejo.getGeofenceNotificationTimeRefresh()) {
            return;
        }

        // An empty result gives null below, which makes createNotification use its defaults.
        List<NotificacionGeofence> notificaciones = NotificacionesGeofenceDAO.getInstance(getApplicationContext())
                .getNotificacionesGeofencePorId((int) complejo.getId());
        // Rows accumulate with each sync, so the last one is the most recent.
        NotificacionGeofence notificacionGeofence = notificaciones.isEmpty() ? null : notificaciones.get(notificaciones.size() - 1);

        createNotification(complejo, notificacionGeofence);
        // Saved only after posting, so an update that exits early never moves the timestamp.
        ApplicationData.setClaveUltimaNotificacionGeofence(getApplicationContext(), ahora);
    }

    private void createNotification(Complejo complejo, NotificacionGeofence notificacionGeofence) {
        String titulo = complejo.getNombre();
        String mensaje = getString(R.string.ticker_proximidad);
        String imagen = null;
        if (notificacionGeofence != null) {
            titulo = notificacionGeofence.getTittle();
            mensaje = notificacionGeofence.getMessage();
            imagen = notificacionGeofence.getImage();
        }

        Intent intentProximidad = new Intent(this, MainActivity.class);
        // Opens MainActivity in a new task, clearing any task the app already has.
        intentProximidad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and both the tap and
        // the action button use it.
        PendingIntent pendingProximidad = PendingIntent.getActivity(this, 0, intentProximidad, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from Android O. Creating an existing channel again keeps the
        // importance the user chose for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            nChannel.setDescription("Cinexo channel");
            nChannel.setLightColor(Color.MAGENTA);
            nChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nChannel.setShowBadge(true);
            NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(nChannel);
            }
        }

        Bitmap largeIcon;
        if (imagen != null && !imagen.isEmpty()) {
            // This runs on the IntentService worker thread, so a slow load does not block the UI.
            largeIcon = CinexoCorpMessagingService.getBitmapFromURL(imagen);
        } else {
            largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.main_portada);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(largeIcon)
                .setContentTitle(titulo)
                .setContentText(mensaje)
                .setTicker(getString(R.string.ticker_proximidad))
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon))
                .setContentIntent(pendingProximidad)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .addAction(R.mipmap.ic_launcher, getString(R.string.text_notification_proximity), pendingProximidad);

        NotificationManagerCompat.from(getApplicationContext()).notify(NOTIFY_ID, builder.build());
    }
}
