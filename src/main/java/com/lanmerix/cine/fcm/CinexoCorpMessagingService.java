/*
 * Turns each incoming push into a system notification whose tap opens a screen chosen from the
 * message type, its media and the app's state, then stores the message. onMessageReceived fills
 * the pushMessage field, and setupNotification sets the action-button label and picks a route.
 * Each route builds a PendingIntent and hands it to createNotification, which reads the
 * notification preferences, posts through a channel on Android O and later or through
 * NotificationCompat below that, and queues a database insert. pushMessage,
 * titleButtonNotification and the preference flags are instance fields, so each step reads values
 * written by the step before and the call order matters.
 */
package com.lanmerix.cine.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mercadopago.lite.util.JsonUtil;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ActualizarActivity;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.LoadDataFirebaseActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.ModalNotificationImageActivity;
import com.lanmerix.cine.activities.ModalNotificationVideoActivity;
import com.lanmerix.cine.activities.NuevoCuponActivity;
import com.lanmerix.cine.daos.PushMessageDAO;
import com.lanmerix.cine.data.ApplicationData;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CinexoCorpMessagingService extends FirebaseMessagingService {

    private final static String TAG = CinexoCorpMessagingService.class.getSimpleName();

    /**
     * Both builders post under this ID, so each new push replaces the previous one instead of
     * stacking; clearNotification and MyBroadcastReceiver cancel by it.
     */
    public static final int NOTIFY_ID = 100;
    /**
     * Used by the channel created on O and later and passed to the NotificationCompat builder,
     * which ignores it on older versions.
     */
    private static final String CHANNEL_ID = "cinexo_channel";
    /**
     * Also the tag for the O and later notify call; it is package-private so MyBroadcastReceiver
     * can cancel the tagged notification.
     */
    static final String CHANNEL_NAME = "cinexo Channel";

    /**
     * Assigned from the message, but the builders take title and text from pushMessage rather than
     * from this field.
     */
    private RemoteMessage.Notification notification;
    /**
     * The message being handled; every later step reads it, so it must be set before
     * setupNotification runs.
     */
    private PushMessage pushMessage;

    /**
     * These defaults hold only until getPreferencesNotificaciones overwrites them on each
     * createNotification call.
     */
    private boolean notificacionesActivadas = true;
    private boolean sonido = true;
    private boolean vibrar = true;
    private boolean luz = true;
    private boolean mostrarTipoCarteleraRenovada = true;
    private boolean mostrarTipoNuevaPelicula = true;
    private boolean mostrarTipoCupon = true;
    private boolean mostrarTipoPromocion = true;

    /**
     * Label of the action button; setupTitle overwrites it before any notification is built.
     */
    private String titleButtonNotification = "Comprar";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // With a data map the message is built fully typed from it; the else branch takes only
            // body and title from the notification payload.
            if (remoteMessage.getData() != null) {
                pushMessage = new PushMessage(remoteMessage, getApplicationContext());
                notification = remoteMessage.getNotification();
            } else {
                pushMessage = new PushMessage(getApplicationContext());
                notification = remoteMessage.getNotification();
                pushMessage.setMsg(notification.getBody());
                pushMessage.setTitle(notification.getTitle());
            }

            // Logs the parsed message serialized to JSON.
            Log.e("Push Notification", JsonUtil.getInstance().toJson(pushMessage));

        } catch (Exception e) {
            e.printStackTrace();
        }
        setupNotification();
    }

    private void setupNotification() {
        // Runs first because every route ends in a notification whose action button uses this
        // label.
        setupTitle(pushMessage.getTipo());

        String complejoStr = ApplicationData.getComplejoActual(getApplicationContext());

        // With no stored complex, every push opens MainActivity, before media or type are looked
        // at.
        if (complejoStr == null || complejoStr.isEmpty()) {
            // Si no hay cine configurando mostramos el main principal
            startMain();
        } else if (pushMessage.getYoutube() != null && !pushMessage.getYoutube().isEmpty()) {
            // A YouTube value takes priority over an image: a push carrying both opens the video
            // modal.
            createIntentPushWithVideo();
        } else if (pushMessage.getImage() != null && !pushMessage.getImage().isEmpty()) {
            // An image alone opens the image modal; only pushes with neither video nor image reach
            // the type switch.
            createIntentPushWithImage();
        } else {
            createIntentPush();
        }
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK removes
        // the app's existing task so the opened screen becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every PendingIntent here uses request code 0, and Android treats two as the same when
        // their intents differ only in extras. With FLAG_UPDATE_CURRENT, a later push routed to
        // the same activity therefore replaces the extras of the earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotification(pendingIntent);
    }

    private void createIntentPush() {
        // Types without their own case, such as TIPO_PRUEBA (6), fall to default and open
        // MainActivity.
        switch (pushMessage.getTipo()) {
            case NotificationMessage.TIPO_PELICULA_NUEVA:
                Intent intentPeliculaNueva = new Intent(this, ActualizarActivity.class);
                // The film ID travels as a string extra under cod_pelicula.
                intentPeliculaNueva.putExtra("cod_pelicula", String.valueOf(pushMessage.getPeliculaId()));
                intentPeliculaNueva.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntentPeliculaNueva = PendingIntent.getActivity(this, 0, intentPeliculaNueva, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingIntentPeliculaNueva);
                break;
            case NotificationMessage.TIPO_CARTELERA:
                // A renewed billboard opens the same activity as a new film, but without a film
                // ID.
                Intent intentCartelera = new Intent(this, ActualizarActivity.class);
                intentCartelera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentCartelera, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingIntent);
                break;
            case NotificationMessage.TIPO_COMPRA:
                // A non-empty stored registration email counts as logged in; setupTitle applies
                // the same test so the button label matches the screen that opens.
                boolean hasLogin = !ApplicationData.getRegistrationEmail(this).isEmpty();

                if (hasLogin) {
                    Intent intentCompra = new Intent(this, ComprasActivity.class);
                    intentCompra.putExtra("CODIGO_BARRA_COMPRA", pushMessage.getCodigoBarras());
                    intentCompra.putExtra("key_started_by_push", true);
                    intentCompra.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntentCompra = PendingIntent.getActivity(this, 0, intentCompra, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(pendingIntentCompra);
                } else {
                    // Without a login, the tap goes to LoginActivity with mostrar_msg_compras set,
                    // instead of to the purchase.
                    Intent intentLogin = new Intent(this, LoginActivity.class);
                    intentLogin.putExtra("mostrar_msg_compras", true);
                    intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent pendingIntentLogin = PendingIntent.getActivity(this, 0, intentLogin, PendingIntent.FLAG_UPDATE_CURRENT);
                    createNotification(pendingIntentLogin);
                }
                break;
            case NotificationMessage.TIPO_CUPON:
                Intent intentNuevoCupon = new Intent(this, NuevoCuponActivity.class);
                // The coupon code goes in as the cupon_id extra.
                intentNuevoCupon.putExtra("cupon_id", pushMessage.getCodigoCupon());
                intentNuevoCupon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingNuevoCupon = PendingIntent.getActivity(this, 0, intentNuevoCupon, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingNuevoCupon);
                break;
            case NotificationMessage.TIPO_PROMOCION:
                Intent intentPromocion = new Intent(this, CuponesPromocionesActivity.class);
                intentPromocion.putExtra("key_started_by_push", true);
                intentPromocion.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingPromocion = PendingIntent.getActivity(this, 0, intentPromocion, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingPromocion);
                break;
            case NotificationMessage.TIPO_PROXIMIDAD:
                // Proximity pushes open MainActivity, the same target as default.
                Intent intentProximidad = new Intent(this, MainActivity.class);
                intentProximidad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingProximidad = PendingIntent.getActivity(this, 0, intentProximidad, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingProximidad);
                break;
            // Type 8 has no constant in NotificationMessage; setupTitle gives it the
            // text_notification_finish_buy label.
            case 8:
                // Carga de datos del usuario a partir del token del dispositivo
                Intent intentFetchUser = new Intent(this, LoadDataFirebaseActivity.class);
                intentFetchUser.putExtra("device_token", pushMessage.getDeviceToken());
                intentFetchUser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingFetch = PendingIntent.getActivity(this, 0, intentFetchUser, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingFetch);
                break;
            default:
                Intent defaultActivity = new Intent(this, MainActivity.class);
                defaultActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent pendingDefault = PendingIntent.getActivity(this, 0, defaultActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                createNotification(pendingDefault);
                break;
        }
    }

    private void createIntentPushWithImage() {
        Intent intent = new Intent(this, ModalNotificationImageActivity.class);
        Bundle mBundle = new Bundle();
        // The whole message travels serialized, and its type, image, title and text are also
        // copied under separate keys; readers must use key_notification_tittle with that exact
        // spelling.
        mBundle.putSerializable("PUSH_NOTIFICATION", pushMessage);
        mBundle.putInt("key_logic_code", pushMessage.getTipo());
        mBundle.putString("key_image", pushMessage.getImage());
        mBundle.putString("key_notification_tittle", pushMessage.getTitle());
        mBundle.putString("key_notification_message", pushMessage.getMsg());
        intent.putExtras(mBundle);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntentPeliculaNueva = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotification(pendingIntentPeliculaNueva);
    }

    private void createIntentPushWithVideo() {
        Intent intent = new Intent(this, ModalNotificationVideoActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("PUSH_NOTIFICATION", pushMessage);
        // Same layout as the image route, with the YouTube value under key_video in place of
        // key_image.
        mBundle.putInt("key_logic_code", pushMessage.getTipo());
        mBundle.putString("key_video", pushMessage.getYoutube());
        mBundle.putString("key_notification_tittle", pushMessage.getTitle());
        mBundle.putString("key_notification_message", pushMessage.getMsg());
        intent.putExtras(mBundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntentPeliculaNueva = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        createNotification(pendingIntentPeliculaNueva);
    }

    private void createNotification(PendingIntent pendingIntent) {
        // Preferences are reread on every push, so a settings change applies to the next message.
        getPreferencesNotificaciones();
        // Example: with notifications on but the coupon switch off, a TIPO_CUPON push gives false
        // and nothing is posted.
        boolean mostrar = notificacionesActivadas && tipoActivado(pushMessage.getTipo());
        if (mostrar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            buildNotificationTopAndroiO(pendingIntent);
        } else if (mostrar) {
            buildNotificationLowerAndroiO(pendingIntent);
        }

        // The message is stored even when nothing was shown, and the insert runs off the main
        // thread.
        new SavePushMessageAsync(pushMessage).execute();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void buildNotificationTopAndroiO(PendingIntent pendingIntent) {
        // Android keeps a channel's lights, vibration and sound as they were when it was first
        // created; creating the same ID again only updates its name and description.
        NotificationChannel nChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        nChannel.setDescription("Cinexo channel");
        nChannel.setLightColor(Color.MAGENTA);
        nChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nChannel.setShowBadge(true);
        nChannel.enableLights(luz);
        nChannel.enableVibration(vibrar);
        // Clearing the channel sound is how sound is turned off on O and later.
        if (!sonido) {
            nChannel.setSound(null, null);
        }

        Bitmap largeIcon;
        Notification.BigPictureStyle bigStyle;

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(nChannel);
        }

        // Vibration pattern in milliseconds: wait 300, vibrate 1000, wait 300, vibrate 1000.
        long[] vibrateArray = new long[]{300, 1000, 300, 1000};

        if (pushMessage.getImage() != null && !pushMessage.getImage().isEmpty()) {
            // Downloads on the calling thread; if getBitmapFromURL returns null, that null becomes
            // both the large icon and the big picture.
            largeIcon = getBitmapFromURL(pushMessage.getImage());
            bigStyle = new Notification.BigPictureStyle()
                    .bigPicture(largeIcon);
        } else {
            // Without an image URL, the bundled main_portada drawable serves as both the large
            // icon and the expanded picture.
            largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.main_portada);
            bigStyle = new Notification.BigPictureStyle()
                    .bigPicture(largeIcon);
        }

        Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);

        // The same PendingIntent handles a tap on the body and on the action button labelled by
        // titleButtonNotification.
        Notification notification = builder
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(largeIcon)/*Notification icon image*/
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getMsg())
                .setStyle(bigStyle)
                .setContentIntent(pendingIntent)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setColorized(true)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE)
                .addAction(R.mipmap.ic_launcher, titleButtonNotification, pendingIntent)
                .build();

        if (sonido) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(defaultSoundUri);
        }

        if (vibrar) {
            builder.setVibrate(vibrateArray);
        }

        if (luz) {
            builder.setLights(Color.BLUE, 3000, 3000);
        }

        // Posted with tag CHANNEL_NAME and NOTIFY_ID, so a later push with the same pair replaces
        // this one.
        manager.notify(CHANNEL_NAME, NOTIFY_ID, notification);
    }

    private void buildNotificationLowerAndroiO(PendingIntent pendingIntent) {
        Bitmap bitmap;
        NotificationCompat.BigPictureStyle bigPictureStyleAll = null;

        // Same 300/1000 pattern as the O and later branch.
        long[] vibrateArray = new long[]{300, 1000, 300, 1000};

        if (pushMessage.getImage() != null && !pushMessage.getImage().isEmpty()) {
            bitmap = getBitmapFromURL(pushMessage.getImage());
            bigPictureStyleAll = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
        } else {
            bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.main_portada);
            bigPictureStyleAll = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
        }

        // Below O, the priority and the sound, vibration and lights set on this builder decide how
        // the notification alerts.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bitmap)/*Notification icon image*/
                .setContentTitle(pushMessage.getTitle())
                .setContentText(pushMessage.getMsg())
                .setStyle(bigPictureStyleAll)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setColorized(true)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .addAction(R.mipmap.ic_launcher, titleButtonNotification, pendingIntent);

        if (sonido) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(defaultSoundUri);
        }

        if (vibrar) {
            builder.setVibrate(vibrateArray);
        }

        if (luz) {
            // Blue light, on for 3000 ms and off for 3000 ms.
            builder.setLights(Color.BLUE, 3000, 3000);
        }

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(getApplicationContext());
        // Posted with no tag; the O and later version uses a tag, and clearNotification cancels both.
        managerCompat.notify(NOTIFY_ID, builder.build());
    }

    /**
     * Fetches and decodes an image over HTTP through a Firebase Performance instrumented
     * connection, blocking the caller until done.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Example: TIPO_COMPRA with a stored email gives text_notification_buy, and without one gives
     * text_notification_login.
     */
    private void setupTitle(int codeMessage) {
        switch (codeMessage) {
            case NotificationMessage.TIPO_PELICULA_NUEVA:
                titleButtonNotification = getString(R.string.text_notification_new_movie);
                break;
            case NotificationMessage.TIPO_CARTELERA:
                titleButtonNotification = getString(R.string.text_notification_billboard);
                break;
            case NotificationMessage.TIPO_COMPRA:
                boolean hasLogin = !ApplicationData.getRegistrationEmail(this).isEmpty();
                if (hasLogin) {
                    titleButtonNotification = getString(R.string.text_notification_buy);
                } else {
                    titleButtonNotification = getString(R.string.text_notification_login);
                }
                break;
            case NotificationMessage.TIPO_CUPON:
                titleButtonNotification = getString(R.string.text_notification_coupon);
                break;
            case NotificationMessage.TIPO_PROMOCION:
                titleButtonNotification = getString(R.string.text_notification_promotion);
                break;
            case NotificationMessage.TIPO_PROXIMIDAD:
                titleButtonNotification = getString(R.string.text_notification_proximity);
                break;
            case 8:
                titleButtonNotification = getString(R.string.text_notification_finish_buy);
                break;
            // Unknown types and TIPO_PRUEBA get the billboard label.
            default:
                titleButtonNotification = getString(R.string.text_notification_billboard);
                break;
        }
    }

    /**
     * Any key not stored defaults to true. The enable and per-type flags decide whether the
     * notification is shown.
     */
    private void getPreferencesNotificaciones() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        notificacionesActivadas = prefs.getBoolean(getResources().getString(R.string.key_activar_notif), true);
        sonido = prefs.getBoolean(getResources().getString(R.string.key_sonido), true);
        vibrar = prefs.getBoolean(getResources().getString(R.string.key_vibrar), true);
        luz = prefs.getBoolean(getResources().getString(R.string.key_luces), true);
        mostrarTipoCarteleraRenovada = prefs.getBoolean(getResources().getString(R.string.key_cartelera), true);
        mostrarTipoNuevaPelicula = prefs.getBoolean(getResources().getString(R.string.key_pelicula_nueva), true);
        mostrarTipoCupon = prefs.getBoolean(getResources().getString(R.string.key_cupon), true);
        mostrarTipoPromocion = prefs.getBoolean(getResources().getString(R.string.key_promocion), true);
    }

    /**
     * Only four types have a per-type switch; TIPO_COMPRA, TIPO_PROXIMIDAD, type 8 and any other
     * value are shown whenever notifications are enabled at all.
     */
    private boolean tipoActivado(int tipo) {
        switch (tipo) {
            case NotificationMessage.TIPO_CARTELERA:
                return mostrarTipoCarteleraRenovada;
            case NotificationMessage.TIPO_PELICULA_NUEVA:
                return mostrarTipoNuevaPelicula;
            case NotificationMessage.TIPO_CUPON:
                return mostrarTipoCupon;
            case NotificationMessage.TIPO_PROMOCION:
                return mostrarTipoPromocion;
            default:
                return true;
        }
    }

    /**
     * Cancels the notification with NOTIFY_ID, untagged and tagged with CHANNEL_NAME.
     */
    public static void clearNotification(Context context) {
        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(CinexoCorpMessagingService.NOTIFY_ID);
        mNotificationManager.cancel(CHANNEL_NAME, NOTIFY_ID);
    }

    /**
     * Takes the message at construction, so a later push overwriting the pushMessage field cannot
     * change what gets saved.
     */
    private class SavePushMessageAsync extends AsyncTask<Void, Void, Void> {
        private PushMessage mPushMessage;

        public SavePushMessageAsync(PushMessage pushMessage) {
            this.mPushMessage = pushMessage;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread, using the service's base context reached through the
            // outer instance.
            PushMessageDAO.getInstance(getBaseContext()).insert(mPushMessage);
            return null;
        }
    }
}
