/*
 * Shows an updating message while it refreshes the stored data of the current complex, then sends
 * the user on in a fresh task. onCreate reads the optional movie code and clears the push
 * notification. It then goes one of three ways: to the complex chooser, into the sync, or straight
 * on when offline. onResponse and irSiguiente finish the path. mCodPelicula is the only state
 * shared between the start and the final navigation, and getCodPelicula parses it again each time
 * it is read.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;

/**
 * Opened by a new movie or new billboard push: syncs the current complex's movies, functions and
 * premieres, then opens the movie of the optional String extra "cod_pelicula", or MainActivity.
 */
public class ActualizarActivity extends AppCompatActivity implements IRespuestaAsincrona {

    /**
     * Kept as the raw string so it can be stored for the chooser; stays null when the push carried
     * no movie.
     */
    private String mCodPelicula = null;
    private TextView tvMensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_actualizar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent().hasExtra("cod_pelicula")) {
            mCodPelicula = getIntent().getStringExtra("cod_pelicula");
        }

        tvMensaje = findViewById(R.id.actualizar_mensaje);
        tvMensaje.setText(getString(R.string.home_actualizando));

        CinexoCorpMessagingService.clearNotification(this);

        // Without a current complex the chooser opens; a pending movie is handed to it through
        // PeliculaActivity.TAG, as ComplejosActivity expects.
        if (ApplicationData.getComplejoActual(getApplicationContext()).isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), ComplejosActivity.class);
            // Only a usable number is saved, but it is saved as the raw string, e.g. "42" is
            // stored as "42".
            if (getCodPelicula() != -1) {
                ApplicationData.setPeliculaIdMessaging(getApplicationContext(), mCodPelicula);
                intent.putExtra("FIREBASE_ACTIVITY", PeliculaActivity.TAG);
            }
            // Clearing the task leaves no way back to this updating screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        if (InternetUtils.connected(getApplicationContext())) {
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            // The activity itself is the callback; navigation waits for onResponse with the empty
            // tag.
            syncUtils.syncTodo(this);
        } else {
            // The stored data is still shown, only without the update.
            Toast.makeText(getApplicationContext(), "No es posible actualizar la informacion.", Toast.LENGTH_SHORT).show();
            irSiguiente();
        }
    }

    /**
     * syncTodo reports the complexes on their own under "COMPLEJOS", and movies, functions and
     * premieres together under an empty tag once all three have answered.
     */
    @Override
    public void onResponse(boolean isSuccess, String tipo) {
        // Ignoring the "COMPLEJOS" answer keeps the screen from navigating twice.
        if (!tipo.isEmpty()) {
            return;
        }
        // The outcome is stored whether or not it succeeded, and the next screen opens either way.
        ApplicationData.setDataUpToDate(getApplicationContext(), isSuccess);
        if (!isSuccess) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_error_al_sincronizar), Toast.LENGTH_SHORT).show();
        }
        irSiguiente();
    }

    /**
     * -1 when there is no movie: the extra is missing, not numeric ("null" from a push without a
     * movie) or -1 itself.
     */
    private int getCodPelicula() {
        if (mCodPelicula == null) {
            return -1;
        }
        try {
            return Integer.parseInt(mCodPelicula);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void irSiguiente() {
        Intent intent;
        // Parsed again rather than cached, e.g. "42" opens PeliculaActivity with the int 42, while
        // "null" falls back to MainActivity.
        int codPelicula = getCodPelicula();
        if (codPelicula != -1) {
            intent = new Intent(getApplicationContext(), PeliculaActivity.class);
            intent.putExtra("cod_pelicula", codPelicula);
        } else {
            intent = new Intent(getApplicationContext(), MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
