/*
 * Shows a movie's title and its function tabs, loading the movie from the local database by its
 * code. onCreate takes the code from a deep link or an extra, hands off to the complex chooser
 * when no complex is stored, and otherwise starts LoadPelicula. That task's onPostExecute stores
 * the result in mPelicula and calls setupUI, which places a CarteleraFragment for the code. onStop
 * cancels a running load and onStart restarts a cancelled one. Sharing passes through the
 * EasyPermissions storage check first, then uses the same ShareIntent that setupUI primed.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.CarteleraFragment;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.ShareIntent;
import com.lanmerix.cine.utils.Utils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Funciones de una pelicula, una pestaña por fecha. The movie comes in the int extra
 * "cod_pelicula", or as the "id" of a pelicula?id deep link.
 */
public class PeliculaActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Sent to the chooser as the FIREBASE_ACTIVITY extra so that it knows which screen to reopen.
     */
    public final static String TAG = "PELICULA_ACTIVITY";
    /**
     * Request code passed to EasyPermissions; the grant callback never compares it, since this is
     * the only request made.
     */
    private static final int RC_ = 1;
    private static final String CARTELERA_FRAGMENT_TAG = "cartelera_pelicula_fragment";

    private CinexoCorpActivity mCinexoCorpActivity;
    private Pelicula mPelicula;
    /**
     * -1 means no usable code was received; it then blocks loading and leads to the error
     * snackbar.
     */
    private int mCodPelicula = -1;
    private TextView tvToolbarTitle;
    private View mParentLayout;
    /**
     * Held so that onStop and onStart can cancel and restart the load; it stays null when onCreate
     * left for the chooser or had no code.
     */
    private AsyncTask mCurrentTask = null;
    /**
     * Kept for the whole screen, because ShareIntent builds the intent with an image only once
     * Picasso has delivered it.
     */
    private ShareIntent mShareIntent = new ShareIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_pelicula);
        mParentLayout = findViewById(R.id.pelicula_parent_layout);
        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();

        Toolbar toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(getString(R.string.title_pelicula_default));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            paintBackArrow();
        }

        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            try {
                // A missing extra also ends up in the catch, because Integer.parseInt throws
                // NumberFormatException on null; the code then stays -1.
                mCodPelicula = Integer.parseInt(getIntent().getStringExtra("id"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (getIntent().hasExtra("cod_pelicula")) {
            // A deep link wins over this extra when both are present.
            mCodPelicula = getIntent().getIntExtra("cod_pelicula", -1);
        }

        // Without a current complex the movie is kept as the pending one and the chooser opens;
        // after the choice, ComplejosActivity syncs and reopens this screen through TAG.
        if (ApplicationData.getComplejoActual(getApplicationContext()).isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), ComplejosActivity.class);
            // Without a code there is nothing to reopen, so only the chooser opens.
            if (mCodPelicula != -1) {
                ApplicationData.setPeliculaIdMessaging(getApplicationContext(), String.valueOf(mCodPelicula));
                intent.putExtra("FIREBASE_ACTIVITY", TAG);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        if (mCodPelicula != -1) {
            mCurrentTask = new LoadPelicula(mCodPelicula).execute();
        } else {
            snackErrorCargarPelicula();
        }
    }

    protected void paintBackArrow() {
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            // Tints the standard back arrow white. Any failure, such as a null drawable or action
            // bar, is printed and the default arrow stays.
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable t) {
            System.err.println(t);
        }
    }

    /**
     * The function tabs are shown even when the movie itself was not found locally; only the
     * title and the share need it.
     */
    private void setupUI() {
        // setupUI also runs after a failed load, so mPelicula may be null here.
        if (mPelicula != null && mPelicula.getNombre() != null) {
            tvToolbarTitle.setText(mPelicula.getNombre());
            mCinexoCorpActivity.eventDetailsMovie(mPelicula.getNombre());
            // Started here so an image for the share is usually loaded by the time it is asked for.
            mShareIntent.mostrarShareIntent(getApplicationContext(), mPelicula);
        }

        CarteleraFragment carteleraFragment = new CarteleraFragment();
        carteleraFragment.setCodPelicula(mCodPelicula);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pelicula_container, carteleraFragment, CARTELERA_FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    private void snackErrorCargarPelicula() {
        // Indefinite, so the message stays until it is dismissed or the screen closes.
        Snackbar.make(mParentLayout, getResources().getString(R.string.msg_error_cargar_peli), Snackbar.LENGTH_INDEFINITE).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detalle_peli_estreno_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_share) {
            checkPermissions();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opened from a push, a link or the chooser in a cleared task, leaving goes to MainActivity
     * instead of closing the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super has handled Back and finished this screen. When it was the only
        // activity in its task, MainActivity opens in a fresh task.
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A load cancelled in onStop never reaches onPostExecute, so a new one is started with the
        // same code when the screen returns.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            mCurrentTask = new LoadPelicula(mCodPelicula).execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCurrentTask.cancel(true);
        }
    }

    /**
     * ShareIntent may write the poster into public storage, so the storage permissions are asked
     * first, as DetallesPeliculaActivity does.
     */
    public void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, DetallesPeliculaActivity.ACCESS_PERMISSIONS)) {
            sharePelicula();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_required_message),
                    RC_, DetallesPeliculaActivity.ACCESS_PERMISSIONS);
        }
    }

    /**
     * Nothing is shared while the poster is still loading (ShareIntent then has no intent yet).
     */
    private void sharePelicula() {
        // Covers a share tap made before the load has finished, or after it found nothing.
        if (mPelicula == null) {
            snackErrorCargarPelicula();
            return;
        }
        Intent shareIntent = mShareIntent.mostrarShareIntent(getApplicationContext(), mPelicula);
        if (shareIntent != null) {
            // The share event is logged only when an intent was actually produced.
            mCinexoCorpActivity.eventShare("pelicula", String.valueOf(mPelicula.getCodigo()));
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_pelicula_via)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Continues the share that the tap started, now that the permissions are held.
        sharePelicula();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * An inner class, so it writes straight into mPelicula. The lookup runs off the main thread,
     * and onPostExecute does the UI work on it.
     */
    private class LoadPelicula extends AsyncTask<Void, Void, Void> {
        private int mCodigo;
        private Pelicula pelicula = null;

        public LoadPelicula(int codPelicula) {
            this.mCodigo = codPelicula;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            pelicula = PeliculasDAO.getInstance(getApplicationContext()).getPelicula(mCodigo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Assigned even when null, so sharePelicula later sees the failure too.
            mPelicula = pelicula;
            if (pelicula == null) {
                snackErrorCargarPelicula();
            }
            setupUI();
        }
    }
}
