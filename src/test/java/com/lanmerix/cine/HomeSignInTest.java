/*
 * Tests the sign-in screen reached from the home menu, against the CineServer stub. Google
 * accounts are built from JSON and handed back as an activity result. Facebook's login result is
 * built through the SDK's LoginClient classes by reflection, and its profile request is answered
 * by GraphStandIn from the static me, which each Facebook test sets. Accounts the server does not
 * know go on to RegistrationClient, which needs a DNI and a phone and writes the client to the
 * server; a plain HTTP GET then reads the stored record back. Here texts also reads
 * TextInputLayout errors, so refusals shown on a field are found.
 */
package com.lanmerix.cine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.activities.RegistrationClient;
import com.lanmerix.cine.data.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import stubs.server.CineServer;

/**
 * Job "sign in": LoginActivity from the home's menu, with a Google or Facebook account or skipped.
 * Facebook's servers are stood in for (GraphStandIn) in every test, as LoginActivity starts the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeSignInTest.GraphStandIn.class, instrumentedPackages = "com.facebook")
public class HomeSignInTest {

    @Test
    public void aNewGoogleAccountIsAskedForDniAndPhoneAndLandsOnTheHomeRegistered() throws Exception {
        // A Google account the server does not know leads to the registration screen instead of
        // the home.
        Activity registro = signInWithGoogle("nuevo.cliente@example.com", "Nuevo Cliente");
        assertEquals(RegistrationClient.class, registro.getClass());
        Screens.settle(registro);

        // With both fields empty, one save shows both refusals at once.
        registro.findViewById(R.id.btnSave).performClick();
        String refused = Screens.settle(registro);
        assertTrue(refused, refused.contains(registro.getString(R.string.dialog_no_dni)));
        assertTrue(refused, refused.contains(registro.getString(R.string.dialog_no_phone)));

        ((TextView) registro.findViewById(R.id.etDni)).setText("33444555");
        ((TextView) registro.findViewById(R.id.etTelefono)).setText("1166667777");
        registro.findViewById(R.id.btnSave).performClick();
        Activity home = Screens.next(registro);
        assertEquals(MainActivity.class, home.getClass());
        assertEquals("nuevo.cliente@example.com", ApplicationData.getRegistrationEmail(Screens.context()));
        assertTrue(ApplicationData.getIsClient(Screens.context()));
        String client = get("/api/cliente/obtenerClientePorEmailIdODni?complejo_id=1&dato_cliente=nuevo.cliente@example.com");
        // The server stores the given name only, the DNI as a number and the phone as a string.
        assertTrue(client, client.contains("\"name_client\":\"Nuevo\"") && client.contains("\"dniClient\":33444555")
                && client.contains("\"te_client\":\"1166667777\""));
    }

    @Test
    public void aDniHeldByAnotherClientIsRefusedAndLaterGoesOnWithoutIt() throws Exception {
        // The DNI entered below already belongs to another client on the server, which the last
        // check confirms.
        Activity registro = signInWithGoogle("nuevo.cliente@example.com", "Nuevo Cliente");
        Screens.settle(registro);
        ((TextView) registro.findViewById(R.id.etDni)).setText("30111222");
        ((TextView) registro.findViewById(R.id.etTelefono)).setText("1166667777");
        registro.findViewById(R.id.btnSave).performClick();
        String message = registro.getString(R.string.text_error_update_client);
        // The refusal is shown asynchronously, after the server answers, and no screen is started.
        Screens.waitUntil(() -> Screens.shows(registro, message));
        assertEquals(null, shadowOf(registro).peekNextStartedActivity());

        // "Later" goes to the home without the DNI, so the stored DNI stays 0.
        registro.findViewById(R.id.btnLater).performClick();
        assertEquals(MainActivity.class, Screens.next(registro).getClass());
        assertEquals(0, ApplicationData.getUserDni(Screens.context()));
        assertTrue(get("/api/cliente/obtenerClientePorEmailIdODni?complejo_id=1&dato_cliente=30111222").contains("ana.perez"));
    }

    @Test
    public void skippingTheLoginReachesTheHome() {
        Activity login = login();
        login.findViewById(R.id.btn_skip_login).performClick();
        assertEquals(MainActivity.class, Screens.next(login).getClass());
        // Skipping leaves the stored registration email empty.
        assertEquals("", ApplicationData.getRegistrationEmail(Screens.context()));
    }

    @Test
    public void aFacebookAccountWithoutEmailIsAskedForOneAndAnInvalidOneIsRefused() throws Exception {
        // The profile has no email field, so the app has to ask for one.
        GraphStandIn.me = new JSONObject("{\"id\":\"10\",\"name\":\"Luz Díaz\",\"first_name\":\"Luz\",\"last_name\":\"Díaz\","
                + "\"picture\":{\"data\":{\"url\":\"" + CineServer.baseUrl() + "/img/luz.png\"}}}");
        Activity login = login();
        signInWithFacebook(login);
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etEmail) != null);
        Dialog ask = ShadowDialog.getLatestDialog();

        ((TextView) ask.findViewById(R.id.etEmail)).setText("luz.diaz");
        // An address without a domain is refused, and the dialog stays open showing
        // dialog_no_email.
        ask.findViewById(R.id.btAceptar).performClick();
        assertTrue(ask.isShowing());
        String refused = texts(ask.getWindow().getDecorView());
        assertTrue(refused, refused.contains(login.getString(R.string.dialog_no_email)));

        ((TextView) ask.findViewById(R.id.etEmail)).setText("luz.diaz@example.com");
        ask.findViewById(R.id.btAceptar).performClick();
        // A valid address goes on to registration, storing that email and first_name as the user
        // name.
        assertEquals(RegistrationClient.class, Screens.next(login).getClass());
        assertEquals("luz.diaz@example.com", ApplicationData.getRegistrationEmail(Screens.context()));
        assertEquals("Luz", ApplicationData.getUserName(Screens.context()));
    }

    @Test
    public void aFacebookProfileThatCannotBeReadFailsTheSignInAndGoesOnToTheHome() throws Exception {
        // With me null, every Graph request gets an error, so the app shows a failure toast and
        // goes on to the home.
        GraphStandIn.me = null;
        Activity login = login();
        signInWithFacebook(login);
        assertEquals(MainActivity.class, Screens.next(login).getClass());
        assertEquals("Fallo al autenticar", ShadowToast.getTextOfLatestToast());
    }

    /** Taps Facebook's button; its login screen hands back a token whose email permission was declined. */
    private static void signInWithFacebook(Activity login) throws Exception {
        // The current token is cleared so the button starts a fresh login.
        AccessToken.setCurrentAccessToken(null);
        login.findViewById(R.id.login_button_facebook).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        assertNotNull("the SDK starts com.facebook.FacebookActivity only when the manifest declares it", facebook);
        // The SDK's request travels inside the intent, and the result has to be built from that
        // same request.
        Object request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // public_profile is granted and email is declined, so the profile read cannot supply an
        // email.
        AccessToken token = new AccessToken("token-luz", FacebookSdk.getApplicationId(), "10", Arrays.asList("public_profile"),
                Arrays.asList("email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is not reachable from the test's package, so it is called by
        // reflection with the SDK's own Request and Result classes.
        Object result = ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                ReflectionHelpers.ClassParameter.from(Class.forName("com.facebook.login.LoginClient$Request"), request),
                ReflectionHelpers.ClassParameter.from(AccessToken.class, token));
        // The result goes back under LoginFragment's key as the answer to the Facebook activity,
        // which hands it to the SDK's callback.
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result));
    }

    /**
     * Stands in for Facebook's Graph API servers: answers the signed-in user's "me" with the
     * profile the test sets, and any other request with an error.
     */
    @Implements(GraphRequest.class)
    public static class GraphStandIn {
        /**
         * Static and shared across tests; each Facebook test sets it before logging in.
         */
        static JSONObject me;

        @Implementation
        protected static List<GraphResponse> executeBatchAndWait(GraphRequestBatch batch) {
            List<GraphResponse> responses = new ArrayList<>();
            for (int i = 0; i < batch.size(); i++) {
                GraphRequest request = batch.get(i);
                // Only the "me" path gets a profile, built from both the JSON text and the object;
                // any other path gets a 404 error.
                responses.add("me".equals(request.getGraphPath()) && me != null
                        ? new GraphResponse(request, null, me.toString(), me)
                        : new GraphResponse(request, null, new FacebookRequestError(404, "stand-in", "not served here")));
            }
            // runCallbacks hands each request its response; without it the app's profile callback
            // would never run.
            ReflectionHelpers.callStaticMethod(GraphRequest.class, "runCallbacks",
                    ReflectionHelpers.ClassParameter.from(GraphRequestBatch.class, batch),
                    ReflectionHelpers.ClassParameter.from(List.class, responses));
            return responses;
        }
    }

    /** LoginActivity, signing in with the Google account its sign-in screen hands back; returns the next screen. */
    private static Activity signInWithGoogle(String email, String name) throws Exception {
        Activity login = login();
        login.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        String[] names = name.split(" ");
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"" + email + "\",\"displayName\":\""
                + name + "\",\"givenName\":\"" + names[0] + "\",\"familyName\":\"" + names[1] + "\",\"expirationTime\":\""
                + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\",\"profile\"],"
                + "\"obfuscatedIdentifier\":\"1\"}");
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        return Screens.next(login);
    }

    /** From the launcher: the complex chosen, the home, then "Mi cuenta" in its menu. */
    private static Activity login() {
        // Each call starts from a fresh install through chooseCineCentro, then opens "Mi cuenta"
        // from the home menu.
        Activity main = chooseCineCentro();
        Screens.settle(main);
        shadowOf(main).clickMenuItem(R.id.menu_main_profile);
        Activity login = Screens.next(main);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /**
     * The way in from the program's start on a fresh install: launcher → ComplejosActivity →
     * "Cine Centro" → "yes" to keep it as default; returns the screen the app opens next.
     */
    private static Activity chooseCineCentro() {
        Screens.startServer();
        Activity complejos = Screens.next(Screens.launch());
        Screens.waitUntil(() -> Screens.shows(complejos, "Cine Centro"));
        RecyclerView list = complejos.findViewById(R.id.complejos_recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        return Screens.next(complejos);
    }

    private static String get(String path) throws Exception {
        // Reads the stub server's whole response as UTF-8, which lets the tests check what the app
        // wrote there.
        try (InputStream in = new URL(CineServer.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts a view and its visible children show, one a line. */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) b.append(((TextView) view).getText()).append('\n');
        // A field's error is not a child TextView here, so it is appended on its own line next to
        // the texts.
        if (view instanceof com.google.android.material.textfield.TextInputLayout
                && ((com.google.android.material.textfield.TextInputLayout) view).getError() != null) {
            b.append(((com.google.android.material.textfield.TextInputLayout) view).getError()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) b.append(texts(g.getChildAt(i)));
        }
        return b.toString();
    }
}
