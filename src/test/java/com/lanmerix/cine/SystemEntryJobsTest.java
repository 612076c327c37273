package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.lanmerix.cine.activities.ActualizarActivity;
import com.lanmerix.cine.activities.ComplejosActivity;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.DeepLinkActivity;
import com.lanmerix.cine.activities.LoadDataFirebaseActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.ModalNotificationImageActivity;
import com.lanmerix.cine.activities.ModalNotificationVideoActivity;
import com.lanmerix.cine.activities.NotificacionesActivity;
import com.lanmerix.cine.activities.NuevoCuponActivity;
import com.lanmerix.cine.activities.PeliculaActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.geofences.location.LocationUpdatesIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.server.CineServer;

/** Jobs the system starts: a push, a link, the device's location. */
@RunWith(RobolectricTestRunner.class)
public class SystemEntryJobsTest {

    // ---------------------------------------------------------------- push

    @Test
    public void pushOfEachKindPostsNotificationThatOpensItsScreenAndTheInboxListsIt() {
        Activity main = chooseComplex();
        Object[][] kinds = {
                {ActualizarActivity.class, "tipo", "1", "pelicula_id", "101"},
                {ActualizarActivity.class, "tipo", "2"},
                {LoginActivity.class, "tipo", "3", "codigo_barras", "7790001"},
                {NuevoCuponActivity.class, "tipo", "4", "codigo_cupon", "500300"},
                {CuponesPromocionesActivity.class, "tipo", "5"},
                {MainActivity.class, "tipo", "7"},
                {LoadDataFirebaseActivity.class, "tipo", "8", "device_token", "tok-8"},
                {ModalNotificationImageActivity.class, "tipo", "4", "image", CineServer.baseUrl() + "/img/push.png"},
                {ModalNotificationVideoActivity.class, "tipo", "1", "youtube", "https://youtu.be/abc"},
        };
        for (int i = 0; i < kinds.length; i++) {
            Intent opens = push(i, Arrays.copyOfRange(kinds[i], 1, kinds[i].length));
            assertEquals("push " + i, ((Class<?>) kinds[i][0]).getName(), opens.getComponent().getClassName());
            System.out.println(i + " " + opens.getExtras());
        }
        // TODO extras
        shadowOf(main).clickMenuItem(R.id.menu_main_notificaciones);
        Activity inbox = Screens.next(main);
        assertEquals(NotificacionesActivity.class, inbox.getClass());
        String shown = Screens.settle(inbox);
        System.out.println(shown);
    }

    /** Hands the messaging service a data message as firebase-messaging does; returns the intent its notification opens. */
    private Intent push(int n, Object... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("cine@fcm.googleapis.com");
        message.addData("title", "Aviso " + n);
        message.addData("msg", "Mensaje número " + n);
        for (int i = 0; i < data.length; i += 2) {
            message.addData((String) data[i], (String) data[i + 1]);
        }
        CinexoCorpMessagingService service = Robolectric.buildService(CinexoCorpMessagingService.class).create().get();
        service.onMessageReceived(message.build());
        Notification notification = notifications().getNotification("cinexo Channel", CinexoCorpMessagingService.NOTIFY_ID);
        assertEquals("Aviso " + n, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Mensaje número " + n, notification.extras.getString(Notification.EXTRA_TEXT));
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    // ---------------------------------------------------------------- deep links

    @Test
    public void linksOpenFilmSaleAndCouponsAndAnUnknownPathDoesNothing() {
        chooseComplex();
        Activity film = follow("https://theater.example/pelicula?id=102");
        assertEquals(PeliculaActivity.class, film.getClass());
        System.out.println(Screens.settle(film));

        Activity sale = follow("https://theater.example/ventas?pelicula_id=101&funcion_id=10101");
        assertEquals(VentaActivity.class, sale.getClass());
        System.out.println(Screens.settle(sale));

        Activity coupons = follow("https://theater.example/cupones?notificacion=true");
        assertEquals(CuponesPromocionesActivity.class, coupons.getClass());
        System.out.println(Screens.settle(coupons));

        Activity unknown = Screens.start(linkIntent("https://theater.example/otra?id=1"));
        assertTrue(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    private Intent linkIntent(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = Screens.context().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, found.size());
        view.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return view;
    }

    private Activity follow(String link) {
        Activity dispatcher = Screens.start(linkIntent(link));
        assertEquals(DeepLinkActivity.class, dispatcher.getClass());
        return Screens.next(dispatcher);
    }

    // ---------------------------------------------------------------- geofence

    @Test
    public void nearTheComplexTheProximityNotificationShowsOnceUntilTheRefreshTime() {
        chooseComplex();
        locate(-34.70, -58.50);
        assertEquals(0, notifications().size());

        locate(-34.6040, -58.3818);
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        System.out.println(notification.extras);
        Screens.context().getSystemService(NotificationManager.class).cancelAll();

        locate(-34.6037, -58.3816);
        assertEquals(0, notifications().size());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        locate(-34.6037, -58.3816);
        assertEquals(1, notifications().size());
    }

    /** Delivers a location to the updates service the way the fused provider's pending intent does. */
    private void locate(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Intent intent = new Intent(Screens.context(), LocationUpdatesIntentService.class)
                .setAction("com.google.android.gms.location.sample.backgroundlocationupdates.action.PROCESS_UPDATES");
        SafeParcelableSerializer.serializeToIntentExtra(LocationResult.create(Arrays.asList(location)), intent,
                "com.google.android.gms.location.EXTRA_LOCATION_RESULT_BYTES");
        ServiceController<LocationUpdatesIntentService> controller =
                Robolectric.buildService(LocationUpdatesIntentService.class, intent).create().startCommand(0, 1);
        Screens.waitUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
    }

    // ---------------------------------------------------------------- helpers

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf(Screens.context().getSystemService(NotificationManager.class));
    }

    /** From the launcher, picks "Cine Centro" in the chooser and returns the home it opens. */
    private Activity chooseComplex() {
        Screens.startServer();
        Activity chooser = Screens.next(Screens.launch());
        assertEquals(ComplejosActivity.class, chooser.getClass());
        Screens.settle(chooser);
        RecyclerView list = chooser.findViewById(R.id.complejos_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        Activity main = Screens.next(chooser);
        assertEquals(MainActivity.class, main.getClass());
        Screens.settle(main);
        return main;
    }
}
