/*
 * Walks the home screen's jobs under Robolectric from a fresh launch: choosing Cine Centro, the
 * billboard and today's functions, a film's date tabs and share link, the premieres and ads tabs,
 * and the preferences screen. Each test goes through chooseCineCentro, which starts the server and
 * accepts the first complex, then drives views and menu items and settles the loop via Screens
 * before reading the shown text with texts. The class-wide Config applies
 * HomeSignInTest.GraphStandIn to the sign-in screen's calls. One test adds TopicServiceStandIn,
 * whose static calls list that test clears at its start. signInWithGoogle hands a built Google
 * account back as the login screen's activity result.
 */
package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.EstrenoActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.PeliculaActivity;
import com.lanmerix.cine.activities.PreferenceActivity;
import com.lanmerix.cine.activities.SplashActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.AnunciosFragment;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import stubs.server.CineServer;

/**
 * Jobs "billboard", "film", "premieres, ads, news" and "preferences", from the launcher. Facebook's
 * servers are stood in for, as the sign-in screen starts its SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeSignInTest.GraphStandIn.class, instrumentedPackages = "com.facebook")
public class HomeJobsTest {

    @Test
    public void withAChosenComplexTheLauncherShowsItsFilmsAndTheBottomTabSwitchesToTodaysFunctions() {
        // The choice is kept as default, so the second launch below goes straight to MainActivity.
        chooseCineCentro();
        Activity main = Screens.next(Screens.launch());
        assertEquals(MainActivity.class, main.getClass());
        Screens.settle(main);
        View billboard = main.findViewById(R.id.fragment_container);
        String films = texts(billboard);
        // The server's three films all appear in the billboard fragment.
        assertTrue(films, films.contains("El Último Viaje") && films.contains("Noche De Estrellas")
                && films.contains("La Sombra Del Puerto"));

        main.findViewById(R.id.menu_funcion).performClick();
        Screens.settle(main);
        // The functions tab replaces the films list in the container, so its RecyclerView is gone.
        assertNull(main.findViewById(R.id.peliculas_recycler_view));
        // Today's shows that have not begun, then the night's late show (before 06:00 the list is
        // the previous day's).
        LocalDateTime now = LocalDateTime.now();
        // Shifting by six hours picks the listed day: at 02:00 on a Tuesday it gives Monday, whose
        // Spanish name is upper-cased as "LUNES".
        String day = now.minusHours(6).getDayOfWeek().getDisplayName(TextStyle.FULL, new Locale("es")).toUpperCase();
        assertTrue(texts(billboard).startsWith(day + "\n"));
        // The row list is checked only from 06:00 on, when every show of the current day can be
        // compared with the clock.
        if (now.getHour() >= 6) {
            List<String> next = new ArrayList<>();
            // Keeps the shows still to start; at 18:00 that leaves 20:30 and 22:00, plus the 00:30
            // show, so 3 rows.
            for (String show : new String[]{"15:00 El Último Viaje", "17:15 Noche de Estrellas", "20:30 El Último Viaje",
                    "22:00 Noche de Estrellas"}) {
                if (LocalTime.parse(show.substring(0, 5)).isAfter(now.toLocalTime())) next.add(show);
            }
            next.add("00:30 La Sombra del Puerto");
            RecyclerView functions = main.findViewById(R.id.rv_funciones);
            assertEquals(next.size(), functions.getAdapter().getItemCount());
            String first = texts(functions.findViewHolderForAdapterPosition(0).itemView);
            // A row starts with the title, then the time with " hs": "15:00 El Último Viaje" gives
            // "El Último Viaje\n15:00 hs\n".
            assertTrue(first, first.startsWith(next.get(0).substring(6) + "\n" + next.get(0).substring(0, 5) + " hs\n"));
        }
    }

    @Test
    public void withTheServerDownTheHomeStillShowsTheStoredFilms() {
        chooseCineCentro();
        // With the server stopped after the choice, the relaunched home can show only what it
        // stored earlier.
        CineServer.stop();
        Activity main = Screens.next(Screens.launch());
        Screens.settle(main);
        assertTrue(texts(main.findViewById(R.id.fragment_container)).contains("El Último Viaje"));
    }

    @Test
    public void tappingAFilmOpensOneTabPerDateOfItsFunctionsAndShareBuildsItsLink() {
        Activity main = chooseCineCentro();
        Screens.settle(main);
        item(main.findViewById(R.id.peliculas_recycler_view), "La Sombra Del Puerto").performClick();
        Activity pelicula = Screens.next(main);
        assertEquals(PeliculaActivity.class, pelicula.getClass());
        Screens.settle(pelicula);

        // Its 00:30 show runs on each of the four days the server holds.
        TabLayout tabs = pelicula.findViewById(R.id.tabs_cartelera);
        // One tab per date; the tab at index i ends with the day of the month of today plus i,
        // e.g. " 8" for the 8th.
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            String day = String.valueOf(LocalDate.now().plusDays(i).getDayOfMonth());
            assertTrue(tabs.getTabAt(i).getText().toString(), tabs.getTabAt(i).getText().toString().endsWith(" " + day));
        }

        // Share asks for storage first; once it is allowed, the chooser gets the film's link (a tap
        // before the poster has loaded does nothing, so share is tapped until the chooser opens).
        shadowOf(pelicula).clickMenuItem(R.id.action_share);
        ShadowActivity.PermissionsRequest ask = shadowOf(pelicula).getLastRequestedPermission();
        shadowOf(pelicula.getApplication()).grantPermissions(ask.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission is
        // reported as granted.
        pelicula.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        Screens.waitUntil(() -> {
            // Taps share again on each poll until a start is recorded, then lets the loop end.
            if (shadowOf(pelicula).peekNextStartedActivity() == null) shadowOf(pelicula).clickMenuItem(R.id.action_share);
            return shadowOf(pelicula).peekNextStartedActivity() != null;
        });
        Intent chooser = shadowOf(pelicula).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text joins the title with the film's page link
        // on the server (idDB=103).
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("La Sombra del Puerto - Cine | Cartelera - " + CineServer.baseUrl()
                + "/c1/Pelicula.php?idDB=103", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePremieresTabListsThemOneOpensItsScreenAndThePremieresAdSwitchesToTheTab() throws Exception {
        // A signed-in user is needed for the premieres ad to switch tabs instead of asking to sign
        // in.
        Activity main = signInWithGoogle(chooseCineCentro(), "ana.perez@example.com", "Ana Pérez");
        assertEquals(MainActivity.class, main.getClass());
        Screens.settle(main);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        TabLayout tabs = main.findViewById(R.id.main_tabs);

        // Tab 2 is the premieres tab.
        tabs.getTabAt(2).select();
        Screens.settle(main);
        RecyclerView premieres = main.findViewById(R.id.estrenos_recycler_view);
        assertTrue(texts(premieres).contains("Mar Abierto\n"));
        // A release date ten days from now, written as dd/MM/yyyy.
        assertTrue(texts(premieres).contains(LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        assertTrue(texts(premieres).contains("El Regreso Del Cóndor\n"));
        item(premieres, "Mar Abierto").performClick();
        // Waits only for the start intent; the screen itself is built by hand below.
        Screens.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Started without running its loop, so the premiere has not loaded yet: play opens nothing.
        ActivityController<EstrenoActivity> starting = Robolectric.buildActivity(EstrenoActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().resume();
        Activity estreno = starting.get();
        estreno.findViewById(R.id.ivPlay).performClick();
        // Before the premiere loads, play starts nothing.
        assertNull(shadowOf(estreno).getNextStartedActivity());
        starting.visible();
        assertTrue(Screens.settle(estreno).contains("Tres amigas cruzan el Atlántico en un velero."));
        estreno.findViewById(R.id.ivPlay).performClick();
        // After loading, play opens the trailer URL as the intent's data.
        assertEquals(CineServer.baseUrl() + "/trailer/201.mp4", shadowOf(estreno).getNextStartedActivity().getDataString());
        assertEquals(Intent.ACTION_CHOOSER, Screens.shareOnceAllowed(estreno, R.id.action_share_estreno).getAction());

        tabs.getTabAt(0).select();
        Screens.settle(main);
        RecyclerView ads = main.findViewById(R.id.anuncios_recycler_view);
        // A screen tall enough for all three ads.
        ads.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        ads.layout(0, 0, 1080, 20000);
        item(ads, "Promociones").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        // Confirming the Promociones ad opens the coupons screen.
        assertEquals(CuponesPromocionesActivity.class, Screens.next(main).getClass());
        item(main.findViewById(R.id.anuncios_recycler_view), "Próximos estrenos").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        Screens.idle();
        // With a user signed in, the premieres ad stays on home and moves the pager to tab 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void withoutASignedInUserThePremieresAdAsksToSignIn() {
        Activity main = chooseCineCentro();
        Screens.settle(main);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(0).select();
        Screens.settle(main);
        item(main.findViewById(R.id.anuncios_recycler_view), "Próximos estrenos").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        // Without a user the same ad opens LoginActivity, and the pager stays on tab 0.
        assertEquals(LoginActivity.class, Screens.next(main).getClass());
        assertEquals(0, pager.getCurrentItem());

        // A reply without an ad list shows the empty message.
        AnunciosFragment ads = null;
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof AnunciosFragment) ads = (AnunciosFragment) f;
        }
        // A successful reply whose response object has no list set is fed in directly.
        ads.onResponseAnuncios(true, new AnunciosResponse());
        assertTrue(ads.requireView().findViewById(R.id.layout_empty).isShown());
    }

    @Test
    @Config(shadows = TopicServiceStandIn.class, instrumentedPackages = "com.google.firebase.messaging")
    public void aTopicSwitchUnsubscribesAndSubscribesAndTheDarkThemeSwitchRestartsIntoDarkTheme() {
        // calls is static and shared by every instance, so it is cleared before this test records
        // anything.
        TopicServiceStandIn.calls.clear();
        Activity main = chooseCineCentro();
        Screens.settle(main);
        shadowOf(main).clickMenuItem(R.id.menu_main_preferencias);
        Activity preferences = Screens.next(main);
        assertEquals(PreferenceActivity.class, preferences.getClass());
        Screens.settle(preferences);

        tap(preferences, preferences.getString(R.string.key_cupon));
        tap(preferences, preferences.getString(R.string.key_cupon));
        // Two taps turn the coupon topic off and then on, giving exactly an unsubscribe followed
        // by a subscribe.
        assertEquals(Arrays.asList("unsubscribe CineCentro_Cupon", "subscribe CineCentro_Cupon"), TopicServiceStandIn.calls);

        tap(preferences, preferences.getString(R.string.key_theme));
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(texts(restart.getWindow().getDecorView()).contains(preferences.getString(R.string.restartAppDark)));
        // Confirming the restart dialog stores the dark choice and finishes the preferences
        // screen.
        restart.findViewById(R.id.btOk).performClick();
        assertTrue(ApplicationData.getThemeDark(Screens.context()));
        assertTrue(preferences.isFinishing());

        // The stored choice decides the theme below Android 10; from 10 on the system's night mode does.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 so the splash reads the stored choice; the finally block
        // restores it for the later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            Activity splash = Screens.next(preferences);
            assertEquals(SplashActivity.class, splash.getClass());
            // getThemeResId is called by reflection and must return the dark style.
            assertEquals(R.style.DarkTheme, (int) ReflectionHelpers.callInstanceMethod(splash, "getThemeResId"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Stands in for Firebase's topic service (its servers and Google Play services): records the
     * app's topic calls and answers them done.
     */
    @Implements(FirebaseMessaging.class)
    public static class TopicServiceStandIn {
        /**
         * Static, so that the test can read what any shadowed instance recorded.
         */
        static final List<String> calls = new ArrayList<>();

        /**
         * The empty body replaces the real constructor, so none of the null arguments from
         * getInstance are used.
         */
        @Implementation
        protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, FirebaseInstallationsApi installations,
                                       TransportFactory transport, Subscriber subscriber,
                                       @ClassName("com.google.firebase.messaging.Metadata") Object metadata,
                                       @ClassName("com.google.firebase.messaging.GmsRpc") Object rpc,
                                       Executor tasks, Executor files) {
        }

        @Implementation
        protected static FirebaseMessaging getInstance() {
            try {
                // Builds the instance through the nine-argument constructor with all arguments
                // null; the shadowed constructor ignores them.
                return Shadow.newInstance(FirebaseMessaging.class, new Class<?>[]{FirebaseApp.class,
                        FirebaseInstanceIdInternal.class, FirebaseInstallationsApi.class, TransportFactory.class,
                        Subscriber.class, Class.forName("com.google.firebase.messaging.Metadata"),
                        Class.forName("com.google.firebase.messaging.GmsRpc"), Executor.class, Executor.class}, new Object[9]);
            } catch (ClassNotFoundException e) {
                // Raised when either of the two named classes cannot be loaded.
                throw new AssertionError(e);
            }
        }

        @Implementation
        protected Task<Void> subscribeToTopic(String topic) {
            // Records the call and returns an already completed task, so any success listener of
            // the app runs.
            calls.add("subscribe " + topic);
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> unsubscribeFromTopic(String topic) {
            calls.add("unsubscribe " + topic);
            return Tasks.forResult(null);
        }
    }

    /** Taps the row of the preference with that key. */
    private static void tap(Activity preferences, String key) {
        // Preference screens list their rows in android.R.id.list.
        ListView list = preferences.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof android.preference.Preference && key.equals(((android.preference.Preference) row).getKey())) {
                // Clicks the row through the list with a freshly built row view, then idles so the
                // preference's handlers run.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                Screens.idle();
                return;
            }
        }
        // Reached only when no row has that key.
        throw new AssertionError("no preference " + key);
    }

    /** Signs in from the home's menu with the Google account the sign-in screen hands back. */
    private static Activity signInWithGoogle(Activity main, String email, String name) throws Exception {
        Screens.settle(main);
        shadowOf(main).clickMenuItem(R.id.menu_main_profile);
        Activity login = Screens.next(main);
        // The Google button starts a screen for a result; the plain next-started lookup pops that
        // same start as well, so later lookups do not return it.
        login.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        // The name must have at least two words, or names[1] is out of range.
        String[] names = name.split(" ");
        // Expiry is an hour from now, in seconds; zaa builds the account from this JSON.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"" + email + "\",\"displayName\":\""
                + name + "\",\"givenName\":\"" + names[0] + "\",\"familyName\":\"" + names[1] + "\",\"expirationTime\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\",\"profile\"],"
                + "\"obfuscatedIdentifier\":\"1\"}");
        // Delivers RESULT_OK with the account under googleSignInAccount, as if the Google screen
        // had returned.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        return Screens.next(login);
    }

    /**
     * The way in from the program's start on a fresh install: launcher → ComplejosActivity →
     * "Cine Centro" → "yes" to keep it as default; returns the screen the app opens next.
     */
    private static Activity chooseCineCentro() {
        // Starts the server here, so every test that calls this helper begins by starting it.
        Screens.startServer();
        Activity complejos = Screens.next(Screens.launch());
        Screens.waitUntil(() -> Screens.shows(complejos, "Cine Centro"));
        RecyclerView list = complejos.findViewById(R.id.complejos_recycler_view);
        // The first row is Cine Centro, and confirming its dialog keeps it as default.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        return Screens.next(complejos);
    }

    /** The item of the list that shows that text. */
    private static View item(RecyclerView list, String text) {
        // Only rows currently bound are checked; positions without a holder are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        // The failure message includes the whole list's text, to show what was there.
        throw new AssertionError("no item shows " + text + " in " + texts(list));
    }

    /** The texts a view and its visible children show, one a line. */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        // An invisible view gives "" and its children are skipped; e.g. a visible layout holding
        // TextView "A" gives "A\n".
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            // Children are read depth-first in child order.
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }
}
