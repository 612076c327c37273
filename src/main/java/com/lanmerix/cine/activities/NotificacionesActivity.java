/*
 * Lists the stored push notifications alongside all movies. onCreate sets the dark or light theme,
 * sets up the toolbar and starts LoadData. LoadData reads both lists from the DAOs on a background
 * thread, then in onPostExecute copies them into the activity fields and calls setupUI, which
 * places ListaNotificacionesFragment in the container. onStop cancels a load that is still
 * running, and onStart starts a new one. Up navigation either opens MainActivity or acts as Back,
 * depending on an extra from the launching intent.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.daos.PushMessageDAO;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.fragments.ListaNotificacionesFragment;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.Utils;

import java.util.ArrayList;

public class NotificacionesActivity extends AppCompatActivity {

    private ListaNotificacionesFragment mListaNotificacionesFragment = null;
    private AsyncTask mCurrentTask = null;
    private ArrayList<PushMessage> mPushMessages = null;
    private ArrayList<Pelicula> mPeliculas = null;
    private static final String LISTA_NOTIFICACIONES_FRAG = "lista_notificaciones_fragment";
    private View container;
    private TextView tvToolbarTitle;
    private boolean restartMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the inflated views use it.
        if (Utils.isDarkTheme(this)){
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_notificaciones);

        container = findViewById(R.id.notificaciones_container);
        String title = getResources().getString(R.string.title_notificaciones);

        Toolbar toolbar = findViewById(R.id.toolbar_notificaciones);
        //Para la navegacion en la toolbar
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        // The title is set only when the layout contains the toolbar. Without the toolbar no
        // support action bar is installed, and the block below is skipped.
        if (toolbar != null) {
            tvToolbarTitle.setText(title);
            setSupportActionBar(toolbar);
        }

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(true);
            paintBackArrow();
        }

        // restartMain stays false unless the extra is present and true.
        if(getIntent().hasExtra("key_started_from_notification")) {
            restartMain = getIntent().getBooleanExtra("key_started_from_notification", false);
        }

        //Carga inicial de datos en segundo plano
        mCurrentTask = new LoadData().execute();
    }

    /**
     * Tints the standard back arrow white with SRC_ATOP. Any Throwable, such as a null drawable,
     * is printed and the default arrow is kept.
     */
    protected void paintBackArrow(){
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable t) {
            System.err.println(t);
        }
    }


    /**
     * Runs only after LoadData finishes. It puts the list fragment in the container, with no back
     * stack entry.
     */
    private void setupUI() {
        mListaNotificacionesFragment = new ListaNotificacionesFragment();
        mListaNotificacionesFragment.setData(mPushMessages, mPeliculas);

        // setupUI runs after every completed load, so a restarted load swaps in a new fragment
        // instance. The tag lets the fragment be found later by LISTA_NOTIFICACIONES_FRAG.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.notificaciones_container, mListaNotificacionesFragment, LISTA_NOTIFICACIONES_FRAG)
                .commit();


    }

    /**
     * Unlike setupUI, this adds a back stack entry named by fragmentTag, so Back returns to the
     * previous fragment.
     */
    private void doTransaction(Fragment newFragment, String fragmentTag) {

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notificaciones_container, newFragment)
                .addToBackStack(fragmentTag)
                .commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows an empty options menu.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // With restartMain, MainActivity is started with no flags and this activity is not
        // finished. Otherwise Up acts like Back. Both paths still fall through to the superclass
        // call.
        if (id == android.R.id.home) {
                if(restartMain) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    onBackPressed();
                }
            }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A load cancelled in onStop is started again when the screen becomes visible.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            mCurrentTask = new LoadData().execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only a RUNNING task is cancelled. A finished task is not marked cancelled, so onStart
        // does not load again. A cancelled AsyncTask skips onPostExecute, so no fragment is set up
        // until a restarted load completes.
        if (mCurrentTask != null) {
            if (mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
                mCurrentTask.cancel(true);
            }
        }
    }

    private class LoadData extends AsyncTask<Void, Void, Void> {

        /**
         * Filled on the background thread and copied to the activity fields only in onPostExecute,
         * on the main thread.
         */
        private ArrayList<PushMessage> pushMessages = null;
        private ArrayList<Pelicula> peliculas = null;

        @Override
        protected Void doInBackground(Void... params) {

            // Se cargan las notificaciones
            pushMessages = PushMessageDAO.getInstance(getApplicationContext()).getPushMessages();
            PeliculasDAO dao = PeliculasDAO.getInstance(getApplicationContext());
            peliculas = dao.getPeliculasTodas();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mPushMessages = pushMessages;
            mPeliculas = peliculas;
            setupUI();

        }
    }
}
