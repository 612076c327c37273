package com.lanmerix.cine.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmerix.cine.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Application subclass that records Firebase Analytics events for the app's screens and purchase
 * flow. It also keeps the EasyPermissions callbacks and installs MultiDex support.
 */
public class CinexoCorpActivity extends Application implements EasyPermissions.PermissionCallbacks {
    // Define firebase analytics
    private FirebaseAnalytics mFirebaseAnalytics = null;
    // Parameters for Bundle
    private Bundle params;

    @Override
    public void onCreate() {
        // Must run first so the Application is fully set up before Firebase reads it as a Context.
        super.onCreate();
        // Initialice firebase analytics module
        firebaseAnalyticsInit();
        // Initialice parameters for Bundle
        params = new Bundle();
    }

    /**
     * Initialice Firebase Analytics
     */
    private void firebaseAnalyticsInit() {
        // Every event method calls logEvent on this instance, so they must not run before onCreate
        // has set it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Funtion for Sign In event
     *
     * @param method sign in method
     */
    public void eventLogin(String method) {
        // A fresh Bundle for each event keeps the keys of one event from leaking into the next.
        params = new Bundle();
        params.putString("method", method);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    /**
     * Funtion for Sign In event Error
     *
     * @param failLogin
     */
    public void eventLoginFailure(String failLogin) {
        params = new Bundle();
        params.putString("fallo_login", failLogin);
        // Failures are logged under the same LOGIN event as successes; only the "fallo_login" key
        // tells them apart from the "method" key.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }

    /**
     * Event for Movie Details
     */
    public void eventDetailsMovie(String movie) {
        params = new Bundle();
        params.putString("nombre_pelicula", movie);
        mFirebaseAnalytics.logEvent("EVENT_DETALLE_PELICULA_MAS_VISTO", params);
    }

    /**
     * Event for MainActivity
     */
    public void eventMainActivity(int day) {
        params = new Bundle();
        // Stores the int exactly as passed; no range check is done on day.
        params.putInt("dia_mas_usada_app", day);
        mFirebaseAnalytics.logEvent("EVENT_DIAS_MAS_VISITADOS", params);
    }

    /**
     * Event for Premiere
     */
    public void eventPremiere(String title) {
        params = new Bundle();
        params.putString("nombre_pelicula_estreno", title);
        mFirebaseAnalytics.logEvent("EVENT_EXTRENOS_MAS_VISTOS", params);
    }

    /**
     * Event for Profile View
     */
    public void eventProfile() {
        params = new Bundle();
        // Most screen events log a constant 1 as a flag; the key name, not the value, tells which
        // action happened.
        params.putInt("visita_perfil", 1);
        mFirebaseAnalytics.logEvent("EVENT_VISITA_PERFIL", params);
    }

    /**
     * Event for My Coupons View
     */
    public void eventMyCoupons() {
        params = new Bundle();
        params.putInt("visita_mis_cupones", 1);
        mFirebaseAnalytics.logEvent("EVENT_VISITA_MIS_CUPONES", params);
    }

    /**
     * Event for My Purchases View
     */
    public void eventMyPurchases() {
        params = new Bundle();
        params.putInt("visita_mis_compras", 1);
        mFirebaseAnalytics.logEvent("EVENT_VISITA_MIS_COMPRAS", params);
    }

    /**
     * Event for Todays movies View
     */
    public void eventFuntionsToday(int id) {
        params = new Bundle();
        params.putInt("visita_funciones_hoy", 1);
        // Logs the visit flag and the given id together in one event, so each call counts once.
        params.putInt("dia_mas_visitado", id);
        mFirebaseAnalytics.logEvent("EVENT_FUNCIONES_DE_HOY", params);
    }

    /**
     * Event for Initialice Price View
     */
    public void eventInitRate() {
        params = new Bundle();
        params.putInt("visita_vista_tarifas", 1);
        mFirebaseAnalytics.logEvent("EVENT_TARIFAS", params);
    }

    /**
     * Event for Select Rate
     */
    public void eventSelectRate() {
        params = new Bundle();
        params.putInt("compra_tarifas", 1);
        // Every rate screen action shares EVENT_TARIFAS, so a new action needs its own key to stay
        // distinct.
        mFirebaseAnalytics.logEvent("EVENT_TARIFAS", params);
    }

    /**
     * Event for Close View Rate
     */
    public void eventCloseRate() {
        params = new Bundle();
        params.putInt("cierra_tarifas", 1);
        mFirebaseAnalytics.logEvent("EVENT_TARIFAS", params);
    }
    /**
     * Event for Without internet in Rate View
     */
    public void eventWithoutInternetRate() {
        params = new Bundle();
        params.putInt("sin_conexion", 1);
        mFirebaseAnalytics.logEvent("EVENT_TARIFAS", params);
    }
    /**
     * Event for No Rates Enabled
     */
    public void eventRateEnableFailure() {
        params = new Bundle();
        params.putInt("no_hay_tarifas_habilitadas", 1);
        mFirebaseAnalytics.logEvent("EVENT_TARIFAS", params);
    }
    /**
     * Event for Time Finished in Rate View
     */
    public void eventFinishTimeRate() {
        params = new Bundle();
        params.putInt("tiempo_finalizado", 1);
        mFirebaseAnalytics.logEvent("EVENT_TARIFAS", params);
    }
    /**
     * Event for Close Presale Rate
     */
    public void eventClosePresaleRate() {
        params = new Bundle();
        params.putInt("cierra_tarifa_preventa", 1);
        mFirebaseAnalytics.logEvent("EVENT_TARIFAS", params);
    }

    /**
     * Event for Error View Rate
     */
    public void eventErrorRate() {
        params = new Bundle();
        params.putInt("error_tarifas", 1);
        mFirebaseAnalytics.logEvent("EVENT_TARIFAS", params);
    }
    /**
     * Event for Init Chairs Select Vies
     */
    public void eventInitChairs() {
        params = new Bundle();
        params.putInt("visita_vista_butacas", 1);
        mFirebaseAnalytics.logEvent("EVENT_BUTACAS", params);
    }
    /**
     * Event for Choose Chairs in Chairs View
     */
    public void eventChooseChairs() {
        params = new Bundle();
        params.putInt("fin_selecciona_butacas", 1);
        mFirebaseAnalytics.logEvent("EVENT_BUTACAS", params);
    }
    /**
     * Event for Close Chair Select View
     */
    public void eventCloseChooseChairs() {
        params = new Bundle();
        params.putInt("cierra_butacas", 1);
        mFirebaseAnalytics.logEvent("EVENT_BUTACAS", params);
    }
    /**
     * Event for Without internet in Chairs View
     */
    public void eventWithoutInternetChairs() {
        params = new Bundle();
        params.putInt("sin_conexion", 1);
        mFirebaseAnalytics.logEvent("EVENT_BUTACAS", params);
    }

    /**
     * Event for Time Finished in Chairs View
     */
    public void eventFinishTimeChairs() {
        params = new Bundle();
        params.putInt("tiempo_finalizado", 1);
        mFirebaseAnalytics.logEvent("EVENT_BUTACAS", params);
    }
    /**
     * Event for Error getting Chairs
     */
    public void eventErrorChairs() {
        params = new Bundle();
        params.putInt("no_se_obtienen_butacas", 1);
        mFirebaseAnalytics.logEvent("EVENT_BUTACAS", params);
    }

    /***
     * Event for Init -- > Candy
     */
    public void eventInitCandy() {
        params = new Bundle();
        params.putInt("visita_vista_candy", 1);
        mFirebaseAnalytics.logEvent("EVENT_CANDY", params);
    }
    /**
     * Event for Choose -- > Candy
     */
    public void eventBuyCandy() {
        params = new Bundle();
        params.putInt("compra_candy", 1);
        mFirebaseAnalytics.logEvent("EVENT_CANDY", params);
    }
    /**
     * Event for Close -- > Candy
     */
    public void eventCloseChooseCandy() {
        params = new Bundle();
        params.putInt("cierra_candy", 1);
        mFirebaseAnalytics.logEvent("EVENT_CANDY", params);
    }
    /**
     * Event for Jump -- > Candy to Combo View
     */
    public void eventNextCandy() {
        params = new Bundle();
        params.putInt("omite_candy", 1);
        mFirebaseAnalytics.logEvent("EVENT_CANDY", params);
    }

    /**
     * Event for init -- > Combo Select View
     */
    public void eventInitCombo() {
        params = new Bundle();
        params.putInt("visita_vista_combos", 1);
        mFirebaseAnalytics.logEvent("EVENT_PREFERENCE_COMBO", params);
    }
    /**
     * Event for choose -- > Combo
     */
    public void eventSelectCombo() {
        params = new Bundle();
        // Reuses the candy keys under EVENT_PREFERENCE_COMBO, so combo and candy actions differ
        // only by event name.
        params.putInt("compra_candy", 1);
        mFirebaseAnalytics.logEvent("EVENT_PREFERENCE_COMBO", params);
    }
    /**
     * Event for Close -- > Combo View
     */
    public void eventCloseCombo() {
        params = new Bundle();
        params.putInt("cierra_candy", 1);
        mFirebaseAnalytics.logEvent("EVENT_PREFERENCE_COMBO", params);
    }
    /**
     * Event without internet conection in -- > Combo View
     */
    public void eventWithoutInternetCombo() {
        params = new Bundle();
        params.putInt("sin_conexion", 1);
        mFirebaseAnalytics.logEvent("EVENT_PREFERENCE_COMBO", params);
    }

    /**
     * Event for Init Buy Details View
     */
    public void eventInitBuyDetails() {
        params = new Bundle();
        params.putInt("visita_vista_detalle_compra", 1);
        mFirebaseAnalytics.logEvent("EVENT_DETALLE_COMPRA", params);
    }

    /**
     * Event for Close Buy Details View
     */
    public void eventCloseBuyDetails() {
        params = new Bundle();
        params.putInt("cierra_detalle_compra", 1);
        mFirebaseAnalytics.logEvent("EVENT_DETALLE_COMPRA", params);
    }

    /**
     * Event for Buy Details, logging the movie name or the movie id
     * @param type
     */
    public void eventBuyDetails(String type, String item) {
        params = new Bundle();
        // A null type throws NullPointerException here. Any value other than "nombre_pelicula"
        // stores item under "id_pelicula".
        if (type.equals("nombre_pelicula")) {
            params.putString("nombre_pelicula", item);
        } else {
            params.putString("id_pelicula", item);
        }
        mFirebaseAnalytics.logEvent("EVENT_DETALLE_COMPRA", params);
    }

    /**
     * Event for Start Payment
     */
    public void eventStartPayment() {
        params = new Bundle();
        params.putInt("empieza_pago", 1);
        mFirebaseAnalytics.logEvent("EVENT_PAGO", params);
    }
    /**
     * Event for Error Payment
     */
    public void eventFinishFailurePayment() {
        params = new Bundle();
        params.putInt("fallo_pago", 1);
        mFirebaseAnalytics.logEvent("EVENT_PAGO", params);
    }
    /**
     * Event for Success Payment
     */
    public void eventFinishSuccessPayment() {
        params = new Bundle();
        params.putInt("pago_exitoso", 1);
        mFirebaseAnalytics.logEvent("EVENT_PAGO", params);
    }

    /**
     * Event for Return to Main View With Transaction
     */
    public void eventReturnMain() {
        params = new Bundle();
        params.putInt("cierra_vista_pago", 1);
        mFirebaseAnalytics.logEvent("EVENT_PAGO", params);
    }

    /**
     * Event for Reload url
     */
    public void eventReloadURL() {
        params = new Bundle();
        params.putInt("recarga_url_pago", 1);
        mFirebaseAnalytics.logEvent("EVENT_PAGO", params);
    }

    /**
     * Event for transaction of product in the application. Basic implementation
     */
    public void eventEcomerceTransaction(String data) {
        params = new Bundle();
        params.putString("activity", data);
        mFirebaseAnalytics.logEvent("EVENT_ECOMMERCE_TRANSACTION", params);
    }

    /**
     * Event for share content on the app. Basic implementation
     */
    public void eventShare(String type, String movie_id) {
        params = new Bundle();
        params.putString("content_type", type);
        params.putString("item_id", movie_id);
        // Uses the standard SHARE event with content_type and item_id, so Firebase shows it in its
        // built in share report.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    /**
     * Logs the application termination event, reusing the last parameters Bundle.
     */
    @Override
    public void onTerminate() {
        // Adds to whatever Bundle the last event call left in params, so the terminate event
        // carries that event's keys too; if no event ran, params is the empty Bundle from
        // onCreate.
        params.putString("cierra_app", getPackageName());
        mFirebaseAnalytics.logEvent("EVENT_TERMINATE_APLICATION", params);
        super.onTerminate();
    }

    /**
     * EasyPermission section.
     */

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, which can come from a cancelled request, reaches neither
        // callback. Only the first result is checked, which covers the single permission in
        // PERMISSIONS.
        if (grantResults.length > 0) {
            /* Success */
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                onPermissionsGranted(requestCode, null);
            /* Failed */
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                onPermissionsDenied(requestCode, null);
        }
    }

    /**
     * Shows a placeholder message when the location permission is granted,
     * otherwise requests it through EasyPermissions.
     */
    private static final int RC_LOCATION_PERM = 124;

    /**
     * EasyPermissions runs this method again when RC_LOCATION_PERM is granted; the code must stay
     * 124 to match the request below.
     */
    @AfterPermissionGranted(RC_LOCATION_PERM)
    public void locationTask() {
        if (hasPermissions()) {
            Toast.makeText(this, "TODO: Location and Contacts things", Toast.LENGTH_LONG).show();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                    (Activity) getApplicationContext(),
                    getString(R.string.rationale_location),
                    RC_LOCATION_PERM, PERMISSIONS);
        }
    }

    /**
     * Holds only fine location; hasPermissions() and the request in locationTask() both read this
     * array, so a permission added here is checked and requested in both.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    // Install MultiDex support
    public void attachBaseContext(Context context) {
        // The base context has to be attached first, because MultiDex.install needs this
        // Application's context.
        super.attachBaseContext(context);
        try {
            // MultiDex must be installed here, before onCreate, so classes in secondary dex files
            // can load; a RuntimeException is only printed, and startup goes on without them.
            MultiDex.install(this);
        } catch (RuntimeException multiDexException) {
            multiDexException.printStackTrace();
        }
    }
}
