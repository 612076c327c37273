/*
 * Drives the app under Robolectric the way a device would and reads back what its screens show.
 * startServer must run first in each test: it restarts the stub server with fresh data, clears
 * per-process singletons, creates the manifest's content providers and reports a connected wifi
 * network. launch, start and next then build activities from intents through their whole
 * lifecycle. waitUntil and settle poll by draining the main looper and sleeping, so the app's
 * background threads and the server can finish and post their results. describe turns the visible
 * text of a window into one string that tests search with contains.
 */
package com.lanmerix.cine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.CineServer;

/** Runs the app the way Android does, against the server replacement, and reads its screens. */
public final class Screens {

    private Screens() {
    }

    /**
     * Every helper uses this one application, so preferences and system-service state set through
     * it last for the rest of the test.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the server replacement with fresh data (the app's settings point at it), and gives the
     * device what Android gives an app that Robolectric leaves out: the manifest's content
     * providers, and a wifi network.
     */
    public static void startServer() {
        // Stopping first replaces a server still running from an earlier test in the same JVM, so
        // each test starts from fresh data.
        CineServer.stop();
        CineServer.start();
        // Each test is a new process on the device: no Firebase app nor Picasso is set up yet.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        try {
            // Picasso keeps its shared instance in the private static field "singleton"; setting
            // it to null makes the next lookup build a new one for this test's application.
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
            // GET_PROVIDERS fills in the providers declared in the merged manifest, including
            // those the libraries contribute.
            ProviderInfo[] providers = context().getPackageManager().getPackageInfo(
                    context().getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // Sorts by descending initOrder, so a provider with initOrder 100 is created before
            // one with 0, the order in which Android starts them.
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            for (ProviderInfo provider : providers) {
                @SuppressWarnings("unchecked")
                Class<ContentProvider> type = (Class<ContentProvider>) Class.forName(provider.name);
                // Passing the ProviderInfo gives the provider its manifest authority when it is
                // attached and created.
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A missing class or package fails the test at setup rather than later inside the app.
            throw new AssertionError(e);
        }
        // Connected, TYPE_WIFI, subtype 0, available: this makes the app's connectivity checks see
        // a working network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /** The manifest's launcher intent, resolved and started as the launcher would. */
    public static Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /**
     * The intent must name an explicit component, because the class to build is loaded from its
     * class name. setup() runs create, start, resume and makes the activity visible. idle() then
     * runs whatever those callbacks posted to the main looper.
     */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one, then starts that one and returns it. */
    public static Activity next(Activity from) {
        // Only peeks while waiting, then takes the intent with getNextStartedActivity, which
        // removes it so a later call sees the activity started after it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main looper, with pauses for the app's threads and the server, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The ten-second deadline is checked only between polls, so one slow condition check can
        // run past it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Runs tasks already due on the main looper. The 20 ms sleep then lets other threads,
            // such as the server, do their work and post results.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the work that satisfied the condition posted, so callers see a finished
        // screen.
        idle();
    }

    /** Waits until what the activity shows has stopped changing, and returns it. */
    public static String settle(Activity activity) {
        String shown = describe(activity);
        // Counts as stable after 15 identical reads in a row, about 1.5 s at 100 ms each. If the
        // text changes at try 3 the count restarts, so the earliest return is after try 18. After
        // 150 tries it returns the latest text without failing.
        for (int same = 0, tries = 0; same < 15 && tries < 150; tries++) {
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            String now = describe(activity);
            same = now.equals(shown) ? same + 1 : 0;
            shown = now;
        }
        return shown;
    }

    /** Taps share, allows what it asks for, and returns what it then starts, without a second tap. */
    public static Intent shareOnceAllowed(Activity screen, int shareItem) {
        // As on a device, the public Pictures folder lies in external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The tap makes the app request a permission, recorded by the shadow below.
        shadowOf(screen).clickMenuItem(shareItem);
        ShadowActivity.PermissionsRequest ask = shadowOf(screen).getLastRequestedPermission();
        // Drops any activity the first tap started, so only the one started after the grant is
        // returned.
        shadowOf(screen).getNextStartedActivity();
        // Granting on the application shadow makes later permission checks report the permission
        // as granted.
        shadowOf(screen.getApplication()).grantPermissions(ask.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // requested permission.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        // Picasso hands a downloaded image on to the main thread after a short delay: let that time pass.
        Screens.waitUntil(() -> {
            // Moves the main looper's clock forward 250 ms on each poll, so delayed posts run;
            // idle() alone never advances the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Runs only tasks due at the looper's current time; delayed ones stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's name and the texts that show on its screen. */
    public static String describe(Activity activity) {
        // The class name comes first, then each non-empty text on its own line in depth-first view
        // order.
        StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName());
        collect(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    public static boolean shows(Activity activity, String text) {
        return describe(activity).contains(text);
    }

    /**
     * A view that is not VISIBLE hides its whole subtree, even children that are visible
     * themselves. Buttons and other TextView subclasses add their text too.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('\n').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
