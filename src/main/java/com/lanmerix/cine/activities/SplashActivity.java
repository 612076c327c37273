/*
 * Shows the splash screen and, after a two-second delay, routes the user. It goes to the complex
 * chooser when no default complex is stored or the stored name no longer matches, to LoginActivity
 * when a login is due, and to MainActivity otherwise. Before the delay, onCreate picks the theme,
 * creates a random FCM user id once, logs an analytics "activity" event with the class name, loads
 * preference defaults and clears the default complex when the reset flag is set. The routing runs
 * on a Timer thread and reads and updates the visit counter and last-visit time in
 * ApplicationData.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {
    private Button button;

    private FirebaseAnalytics mFirebaseAnalitics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with the dark or light
        // style.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        // The id is generated only when none is stored, so it stays the same across launches.
        if (ApplicationData.getFcmUserId(getApplicationContext()).isEmpty()) {
            UUID uuid = UUID.randomUUID();
            ApplicationData.setFcmUserId(getApplicationContext(), uuid.toString());
        }

        //Obtain the FirebaseAnalytics instance.
        mFirebaseAnalitics = FirebaseAnalytics.getInstance(this);

        // Obtain the name of current activity
        String id = this.getClass().getName();

        Bundle bundle = new Bundle();
        bundle.putString("activity_name", id);
        mFirebaseAnalitics.logEvent("activity", bundle);
        setContentView(R.layout.activity_splash);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // With false, defaults from the XML are applied only once and do not overwrite values the
        // user has already changed.
        PreferenceManager.setDefaultValues(this, R.xml.notificaciones_preferencias, false);

        // One-shot reset: the stored default is emptied and the flag cleared, so the empty check
        // below sends the user to ComplejosActivity.
        if (ApplicationData.getResetComplejoDefault(getApplicationContext())) {
            ApplicationData.setComplejoDefault(getApplicationContext(), "");
            ApplicationData.setResetComplejoDefault(getApplicationContext(), false);
        }
        final String complejoDefault = ApplicationData.getComplejoDefault(getApplicationContext());

        // The task runs once, 2000 ms from now, on the Timer's background thread rather than the
        // UI thread.
        Timer time = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                boolean redir = false;
                if (complejoDefault.equals("")) {
                    Intent intent = new Intent(SplashActivity.this, ComplejosActivity.class);
                    // NO_HISTORY keeps ComplejosActivity off the back stack once the user leaves
                    // it.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } else {
                    ArrayList<Complejo> complejos = ComplejosDAO.getInstance(getApplicationContext()).getComplejos();
                    Complejo complejo = null;
                    if (complejos != null) {
                        // Matching is by name and the loop never breaks, so when names repeat the
                        // last match wins.
                        for (Complejo c : complejos) {
                            if (c.getNombre().equals(complejoDefault))
                                complejo = c;
                        }
                        // When the stored name is missing from the list, the user is sent to the
                        // chooser and redir is set so the login step below is skipped.
                        if (complejo == null) {
                            System.out.println("====++++++=====  No se encontro complejo, sudcede cuando se modifica la "
                                    + "referenciadel complejo ");
                            Intent intent = new Intent(SplashActivity.this, ComplejosActivity.class);
                            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            redir = true;
                        } else {
                            // When the list itself is null, neither branch runs: no domain is
                            // stored and the flow continues to the login check.
                            ApplicationData.setDominio(getApplicationContext(), complejo.getDominio());
                        }
                    }
                    if (!redir) {
                        // A login is due when shouldLogIn is true and there have been more than 5
                        // visits or more than 9 days since the last visit. Example: a counter of 5
                        // is not due and is stored as 6; on the next launch 6 > 5 sends the user
                        // to login and resets the counter to 0.
                        int visitasDesdeLogin = ApplicationData.getVisitasDesdeLogin(getApplicationContext());
                        boolean shouldLogIn = Utils.shouldLogIn(getApplicationContext());
                        long milis = Calendar.getInstance().getTimeInMillis();
                        long milisVisita = ApplicationData.getUltimaVisita(getApplicationContext());
                        Date d1 = new Date(milis);
                        Date d2 = new Date(milisVisita);
                        long dias = Utils.getDateDiff(d2, d1, TimeUnit.DAYS);
                        Log.e("///////////", String.valueOf(shouldLogIn) + " - " + String.valueOf(visitasDesdeLogin) +
                                "/" + String.valueOf(5) + " - Dias: " + String.valueOf(dias));
                        // The new visit time is saved only after dias is computed, so dias
                        // measures the gap since the previous launch.
                        ApplicationData.setUltimaVisita(getApplicationContext(), milis);
                        if (shouldLogIn && (visitasDesdeLogin > 5 || dias > 9)) {
                            ApplicationData.setVisitasDesdeLogin(getApplicationContext(), 0);
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // The visit counter only advances when login applies to this user.
                            if (shouldLogIn ) {

                                ApplicationData.setVisitasDesdeLogin(getApplicationContext(), visitasDesdeLogin + 1);
                            }
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        };
        time.schedule(task, 2000);
    }
}
