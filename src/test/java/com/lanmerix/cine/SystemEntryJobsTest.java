/*
 * Covers the entry points the system starts rather than the user: data messages and a new token
 * for the messaging services, the notification's buy broadcast, browsable links resolved through
 * the manifest, and location results delivered to the updates service. Most tests begin with
 * chooseComplex, which uses Screens to start the stub server, launch the app and pick the first
 * complex, so the app has a current complex before the entry point fires. Pushes go straight to a
 * freshly built messaging service. Each test asserts on the notification posted to the shadow
 * NotificationManager and reads the saved intent of its content PendingIntent instead of sending
 * it. Screens then starts that intent and follows the activities it opens.
 */
package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmerix.cine.activities.ActualizarActivity;
import com.lanmerix.cine.activities.ComplejosActivity;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.DeepLinkActivity;
import com.lanmerix.cine.activities.DetallesPeliculaActivity;
import com.lanmerix.cine.activities.LoadDataFirebaseActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.ModalNotificationImageActivity;
import com.lanmerix.cine.activities.ModalNotificationVideoActivity;
import com.lanmerix.cine.activities.NotificacionesActivity;
import com.lanmerix.cine.activities.NuevoCuponActivity;
import com.lanmerix.cine.activities.PeliculaActivity;
import com.lanmerix.cine.activities.PreferenceActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpIDService;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.fcm.MyBroadcastReceiver;
import com.lanmerix.cine.geofences.location.LocationUpdatesIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.List;

import stubs.server.CineServer;

/** Jobs the system starts: a push (and its token), a link, the device's location. */
@RunWith(RobolectricTestRunner.class)
public class SystemEntryJobsTest {

    // ------------------------------------------------------------------ push

    @Test
    public void aPushOfEachKindPostsANotificationThatOpensItsScreenAndTheInboxListsIt() {
        // The home screen is kept so the inbox can later be opened from its menu.
        Activity main = chooseComplex();
        // The stub server hosts the image, so the image modal's download can succeed.
        String image = CineServer.baseUrl() + "/img/push.png";

        // Every push reuses the same channel and notification id, so each check reads the
        // notification that the push just before it posted.
        assertEquals("101", opens(push("1", "pelicula_id", "101"), ActualizarActivity.class).getStringExtra("cod_pelicula"));
        opens(push("2"), ActualizarActivity.class);
        assertTrue(opens(push("3", "codigo_barras", "7790001"), LoginActivity.class).getBooleanExtra("mostrar_msg_compras", false));
        assertEquals("500300", opens(push("4", "codigo_cupon", "500300"), NuevoCuponActivity.class).getStringExtra("cupon_id"));
        assertTrue(opens(push("5"), CuponesPromocionesActivity.class).getBooleanExtra("key_started_by_push", false));
        opens(push("7"), MainActivity.class);
        assertEquals("tok-8", opens(push("8", "device_token", "tok-8"), LoadDataFirebaseActivity.class).getStringExtra("device_token"));
        // With an image, the same type 4 opens the image modal instead of the coupon screen, and
        // the type travels on as key_logic_code.
        Intent modal = opens(push("4", "image", image), ModalNotificationImageActivity.class);
        assertEquals(image, modal.getStringExtra("key_image"));
        assertEquals(4, modal.getIntExtra("key_logic_code", 0));
        // A video link likewise selects the video modal, which also carries the message text.
        modal = opens(push("1", "youtube", "https://youtu.be/trailer"), ModalNotificationVideoActivity.class);
        assertEquals("https://youtu.be/trailer", modal.getStringExtra("key_video"));
        assertEquals("Mensaje tipo 1", modal.getStringExtra("key_notification_message"));

        // Tapping the new-film notification updates the data and opens that film.
        Activity actualizar = Screens.start(opens(push("1", "pelicula_id", "101"), ActualizarActivity.class));
        // Opening the notification's screen removes the notification.
        assertNull(notifications().getNotification("cinexo Channel", CinexoCorpMessagingService.NOTIFY_ID));
        // The update screen hands over to the film screen once its work is done.
        Activity film = Screens.next(actualizar);
        assertEquals(PeliculaActivity.class, film.getClass());
        // settle waits until the film's data has arrived from the server before the title is
        // checked.
        assertTrue(Screens.settle(film).contains("El Último Viaje"));

        shadowOf(main).clickMenuItem(R.id.menu_main_notificaciones);
        Activity inbox = Screens.next(main);
        assertEquals(NotificacionesActivity.class, inbox.getClass());
        // Both checks are needed because the list and its adapter appear only after the inbox
        // loads asynchronously.
        Screens.waitUntil(() -> inbox.findViewById(R.id.rv_notificaciones) != null
                && ((RecyclerView) inbox.findViewById(R.id.rv_notificaciones)).getAdapter() != null);
        // The ten pushes above (types 1, 2, 3, 4, 5, 7, 8, the image, the video and the last type
        // 1) each leave an inbox entry, even though their notifications replaced one another.
        assertTrue(((RecyclerView) inbox.findViewById(R.id.rv_notificaciones)).getAdapter().getItemCount() >= 10);
        // Newest first: the new-film message, with its film and the complex it came for.
        String shown = Screens.settle(inbox);
        // The row's texts are adjacent because describe walks the views depth-first.
        assertTrue(shown.contains("Nueva película\nMensaje tipo 1\nEl Último Viaje"));
        assertTrue(shown.contains("Cine Centro"));

        // Its row opens the film's details, whose poster plays the trailer and whose share works once allowed.
        ((RecyclerView) inbox.findViewById(R.id.rv_notificaciones)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity details = Screens.next(inbox);
        assertEquals(DetallesPeliculaActivity.class, details.getClass());
        assertTrue(Screens.settle(details).contains("El Último Viaje"));
        details.findViewById(R.id.img_poster).performClick();
        // The poster tap starts a view intent for the trailer address on the stub server.
        assertEquals(CineServer.baseUrl() + "/trailer/101.mp4", shadowOf(details).getNextStartedActivity().getDataString());
        assertEquals(Intent.ACTION_CHOOSER, Screens.shareOnceAllowed(details, R.id.action_share).getAction());
    }

    @Test
    public void aPurchasePushOpensLoginWhenSignedOutAndThePurchasesOnceSignedIn() {
        chooseComplex();
        // With no registration email stored, a purchase push leads to sign-in.
        opens(push("3", "codigo_barras", "7790001"), LoginActivity.class);
        ApplicationData.setRegistrationEmail(Screens.context(), "ana.perez@example.com");
        // Once an email is stored, the same push opens the purchases screen with its barcode.
        Intent compras = opens(push("3", "codigo_barras", "7790001"), ComprasActivity.class);
        assertEquals("7790001", compras.getStringExtra("CODIGO_BARRA_COMPRA"));
    }

    /** With notifications switched off, a push that still arrives is not shown, only kept. */
    @Test
    public void withNotificationsSwitchedOffAPushThatArrivesIsKeptButNotShown() {
        Activity main = chooseComplex();
        shadowOf(main).clickMenuItem(R.id.menu_main_preferencias);
        Activity preferences = Screens.next(main);
        assertEquals(PreferenceActivity.class, preferences.getClass());
        ListView list = preferences.findViewById(android.R.id.list);
        // Waits for the click listener and at least five rows, because the preference list is
        // bound after the screen starts.
        Screens.waitUntil(() -> list.getOnItemClickListener() != null && list.getChildCount() > 4);
        // Row 3 is the notifications switch; tapping it turns the setting off.
        assertTrue(shadowOf(list).performItemClick(3));
        Screens.idle();
        Context c = Screens.context();
        // The default of true means a false here proves the tap stored the change.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(c).getBoolean(c.getString(R.string.key_activar_notif), true));
        // Row 4 is disabled along with the switch.
        assertFalse(((Preference) list.getAdapter().getItem(4)).isEnabled());

        // Uses receive rather than push, because push expects a notification to have been posted.
        receive("5");
        assertEquals(0, notifications().size());
        shadowOf(main).clickMenuItem(R.id.menu_main_notificaciones);
        Activity inbox = Screens.next(main);
        // The message still reaches the inbox even though no notification was posted.
        Screens.waitUntil(() -> Screens.shows(inbox, "Mensaje tipo 5"));
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServerAtTheNextUpdate() {
        chooseComplex();
        CinexoCorpIDService ids = Robolectric.buildService(CinexoCorpIDService.class).create().get();
        // The token arrives while the app is idle; it is sent to the server during the next
        // update.
        ids.onNewToken("token-dispositivo-1");

        // A type 2 push opens the update screen, which ends on the home screen.
        Activity actualizar = Screens.start(opens(push("2"), ActualizarActivity.class));
        assertEquals(MainActivity.class, Screens.next(actualizar).getClass());
        String device = ApplicationData.getFcmUserId(Screens.context());
        // The server must store the new token under the device id the app keeps.
        Screens.waitUntil(() -> "token-dispositivo-1".equals(CineServer.pushKey(device)));
        // The pending token is cleared only after the server has it, and then it becomes the
        // current token.
        Screens.waitUntil(() -> ApplicationData.getPendingFcmToken(Screens.context()).isEmpty());
        assertEquals("token-dispositivo-1", ApplicationData.getFcmToken(Screens.context()));
    }

    @Test
    public void theBuyActionOpensTheHomeAndClearsThePush() {
        chooseComplex();
        // Posts a notification so the receiver has one to clear.
        push("2");
        new MyBroadcastReceiver().onReceive(Screens.context(), new Intent().putExtra("BUY", true));
        // The receiver starts the activity from the application, so its shadow records the start.
        Intent started = shadowOf((android.app.Application) Screens.context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, notifications().size());
    }

    // ------------------------------------------------------------------ deep links

    @Test
    public void linksOpenTheFilmTheSaleAndTheCouponsAndAnUnknownPathDoesNothing() {
        chooseComplex();
        // follow checks that the link resolves to DeepLinkActivity and returns the screen that
        // activity opens.
        Activity film = follow("https://theater.example/pelicula?id=102");
        assertEquals(PeliculaActivity.class, film.getClass());
        assertTrue(Screens.settle(film).contains("Noche de Estrellas"));

        // The sale link carries film and show ids; the sale screen shows that film and the show's
        // 15:00 time.
        Activity sale = follow("https://theater.example/ventas?pelicula_id=101&funcion_id=10101");
        assertEquals(VentaActivity.class, sale.getClass());
        String shown = Screens.settle(sale);
        assertTrue(shown.contains("El Último Viaje"));
        assertTrue(shown.contains("15:00"));

        Activity coupons = follow("https://theater.example/cupones?notificacion=true");
        assertEquals(CuponesPromocionesActivity.class, coupons.getClass());
        assertTrue(Screens.settle(coupons).contains("Socios del club"));

        // Not through follow, which would time out waiting for a next screen: an unknown path
        // finishes the dispatcher without starting anything.
        Activity unknown = Screens.start(link("https://theater.example/estrenos?id=201"));
        assertTrue(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void aFilmOrCouponsLinkBeforeAnyComplexIsChosenAsksForOneAndThenOpensIt() {
        // No complex has been chosen yet, so the dispatcher first sends the user to the chooser.
        Screens.startServer();
        Activity film = follow("https://theater.example/pelicula?id=103");
        Activity opened = pickCineCentro(Screens.next(film));
        assertEquals(PeliculaActivity.class, opened.getClass());
        assertTrue(Screens.settle(opened).contains("La Sombra del Puerto"));

        // Resets the stored complex so the coupons link also has to pass through the chooser, as
        // the check on the next lines expects.
        ApplicationData.setComplejoActual(Screens.context(), "");
        Activity coupons = follow("https://theater.example/cupones?notificacion=true");
        assertEquals(CuponesPromocionesActivity.class, pickCineCentro(Screens.next(coupons)).getClass());
    }

    // ------------------------------------------------------------------ geofence

    @Test
    public void nearTheComplexTheProximityNotificationShowsOnceUntilItsRefreshTime() {
        chooseComplex();
        // The first point is away from the complex, so nothing is posted.
        locate(-34.6500, -58.4500);
        assertEquals(0, notifications().size());

        locate(-34.6040, -58.3820);
        // The second point is near the complex: exactly one proximity notification, which opens
        // the home screen.
        assertEquals(1, notifications().size());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("Estás cerca de Cine Centro", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Clears the shadow's list, so the next count includes only new notifications.
        Screens.context().getSystemService(NotificationManager.class).cancelAll();

        locate(-34.6037, -58.3816);
        // Another nearby point before the refresh time posts nothing again.
        assertEquals(0, notifications().size());
    }

    // ------------------------------------------------------------------ helpers

    /** From the launcher, picks "Cine Centro" in the chooser and returns the home it opens. */
    private static Activity chooseComplex() {
        Screens.startServer();
        // The launcher screen opens the chooser, and picking a complex leads to the home screen.
        Activity main = pickCineCentro(Screens.next(Screens.launch()));
        assertEquals(MainActivity.class, main.getClass());
        // Lets the home screen's data load before the test acts on it.
        Screens.settle(main);
        return main;
    }

    /**
     * The server replacement, and what a device's process start does that Robolectric's does not:
     * the libraries' init providers (Picasso; Firebase with the merged manifest's component
     * registrars and the google-services values).
     */

    /** In the chooser: taps "Cine Centro", accepts, and returns the screen the app opens next. */
    private static Activity pickCineCentro(Activity chooser) {
        assertEquals(ComplejosActivity.class, chooser.getClass());
        Screens.settle(chooser);
        RecyclerView list = chooser.findViewById(R.id.complejos_recycler_view);
        // Tapping the first row opens a confirmation dialog, and its OK button is pressed next.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        return Screens.next(chooser);
    }

    /** Receives a push of that type, checks the notification it posts and returns the intent it opens. */
    private static Intent push(String tipo, String... data) {
        receive(tipo, data);
        // All pushes share this channel and NOTIFY_ID, so this is the notification the last push
        // posted or replaced.
        Notification notification = notifications().getNotification("cinexo Channel", CinexoCorpMessagingService.NOTIFY_ID);
        assertEquals("Aviso tipo " + tipo, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mensaje tipo " + tipo, notification.extras.getString(Notification.EXTRA_TEXT));
        // Reads the PendingIntent's saved intent, so the test can check where it leads without
        // starting anything.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Hands the messaging service a data message of that type as firebase-messaging does. */
    private static void receive(String tipo, String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("tipo", tipo)
                .addData("title", "Aviso tipo " + tipo)
                .addData("msg", "Mensaje tipo " + tipo);
        // The extra arguments are key/value pairs, so their count must be even; an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        // A new service is built and created for each message, as when the system starts it.
        Robolectric.buildService(CinexoCorpMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /**
     * Checks the target screen and returns the intent so the caller can check its extras.
     */
    private static Intent opens(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(Screens.context().getSystemService(NotificationManager.class));
    }

    /** A browser's view intent for the link, resolved through the manifest as Android does. */
    private static Intent link(String link) {
        // BROWSABLE is the category a browser adds, so only activities whose manifest filters
        // accept browser links match, and exactly one must.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = Screens.context().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, found.size());
        view.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // NEW_TASK is set because the intent is started from outside an activity, as a browser
        // would do it.
        return view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static Activity follow(String url) {
        Activity dispatcher = Screens.start(link(url));
        assertEquals(DeepLinkActivity.class, dispatcher.getClass());
        return Screens.next(dispatcher);
    }

    /** Delivers a location to the updates service as the fused provider's pending intent does. */
    private static void locate(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Intent intent = new Intent(Screens.context(), LocationUpdatesIntentService.class)
                .setAction("com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES");
        // Puts the location result in the intent as serialized bytes under the extra key that the
        // fused provider uses.
        SafeParcelableSerializer.serializeToIntentExtra(LocationResult.create(Collections.singletonList(location)),
                intent, "com.google.android.gms.location.EXTRA_LOCATION_RESULT_BYTES");
        ServiceController<LocationUpdatesIntentService> service =
                Robolectric.buildService(LocationUpdatesIntentService.class, intent).create().startCommand(0, 1);
        Screens.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }
}
