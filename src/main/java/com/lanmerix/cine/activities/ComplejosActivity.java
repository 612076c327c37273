/*
 * Lets the user pick a cinema complex from a synced list, stores the choice, and then sends the
 * user on to the next screen. On start it saves a copy of the current preference values and begins
 * a complexes sync. The result comes back through onResponse, which fills a sorted, searchable
 * list or shows the empty or error view. Tapping an item opens a dialog. Its OK or No callback
 * writes the complex into ApplicationData and starts a version sync, and that result clears the
 * local database and opens login, main or a notification target. If a sync cannot run or the
 * complexes sync fails, the saved copy is written back.
 */
package com.lanmerix.cine.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.ComplejosDAO;
import com.lanmerix.cine.daos.DataBaseHelper;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.dialog.DialogComplejo;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.remote.CinexoCorpAPI;
import com.lanmerix.cine.remote.FcmAPI;
import com.lanmerix.cine.remote.VersionAPI;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.views.adapters.ComplejosAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Sync results arrive through IRespuestaAsincrona.onResponse, tagged by their origin, and the item
 * dialog reports back through onClickOk and onClickNo.
 */
public class ComplejosActivity extends AppCompatActivity implements IRespuestaAsincrona, DialogComplejo.IDialogListener {

    /**
     * Shown only while movies and showtimes sync for a notification target, and dismissed in
     * onResponse once both of those syncs have succeeded.
     */
    private ProgressDialog progressDialog;

    private Context context;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private View mViewComplejos = null;
    private View mViewVacio = null;
    private View mViewError = null;

    private ComplejosDAO daoComplejos = null;

    private ComplejosAdapter mAdapter = null;
    private RecyclerView mRvComplejos = null;
    private ArrayList<Complejo> mComplejosCine = null;

    /**
     * Copy of five preference values taken in onCreate before anything changes them.
     * resetarPreferencias writes them back, so a failed or offline attempt leaves the preferences
     * as they were when this screen opened.
     */
    private String referenciaInicial = "";
    private String actualInicial = "";
    private String dominioInicial = "";
    private String ipInicial = "";
    private String versionInicial = "";

    /**
     * Target screen name from the FIREBASE_ACTIVITY extra. It stays null when the screen opens
     * normally, and then every notification branch in onResponse and goLoginOrMain is skipped.
     */
    private String firebaseActivity = null;
    /**
     * Set in onResponse when the matching sync succeeds and never cleared. The target screen opens
     * only once both are true, whichever result arrives first.
     */
    private boolean syncPeliculas = false;
    private boolean syncFunciones = false;
    private TextView tvToolbarTitle;
    private SearchView searchView;

    /**
     * Compares names ignoring case first, then breaks ties by case, so "alameda" sorts before
     * "Bosque", and "Centro" sorts before "centro" because 'C' (67) is less than 'c' (99).
     */
    private static Comparator<Complejo> ALPHABETICAL_ORDER = new Comparator<Complejo>() {
        public int compare(Complejo posMiddle_, Complejo posLast_) {
            int res = String.CASE_INSENSITIVE_ORDER.compare(posMiddle_.getNombre(), posLast_.getNombre());
            if (res == 0) {
                res = posMiddle_.getNombre().compareTo(posLast_.getNombre());
            }
            return res;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so that the inflated views use its
        // attributes.
        if(Utils.isDarkTheme(this)){
            setTheme(R.style.DarkTheme);
        }else{
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_complejos);
        context = this;
        Calendar calendar = Calendar.getInstance();
        long currentMs = calendar.getTimeInMillis();
        // Every creation of this screen stores the current time in milliseconds as the last visit.
        ApplicationData.setUltimaVisita(getApplicationContext(), currentMs);

        if (getIntent().hasExtra("FIREBASE_ACTIVITY")) {
            firebaseActivity = getIntent().getStringExtra("FIREBASE_ACTIVITY");
        }

        mViewComplejos = findViewById(R.id.complejos_view);
        mViewVacio = findViewById(R.id.sin_complejos_view);
        mViewError = findViewById(R.id.error_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_complejos);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        // The title text is set and the toolbar installed only when the layout contains a toolbar;
        // tvToolbarTitle is expected to exist whenever it does.
        if (toolbar != null) {
            tvToolbarTitle.setText(getString(R.string.text_complejos));
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            paintBackArrow();
        }

        referenciaInicial = ApplicationData.getComplejoDefault(getApplicationContext());
        actualInicial = ApplicationData.getComplejoActual(getApplicationContext());
        dominioInicial = ApplicationData.getDominio(getApplicationContext());
        ipInicial = ApplicationData.getIpServer(getApplicationContext());
        versionInicial = ApplicationData.getVersion(getApplicationContext());

        mSwipeRefreshLayout = findViewById(R.id.complejos_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Swiping stays disabled until the first sync answers, so a second complexes sync cannot
        // start while the first is running. onResponse and the offline path turn it back on.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncComplejos();
            }
        });

        // Posting waits until the layout is attached, so the refresh spinner can be shown before
        // the first complexes sync starts.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                syncComplejos();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Por favor espere");

        CinexoCorpMessagingService.clearNotification(this);
    }

    /**
     * Tints the standard back arrow white. Any failure, such as a missing action bar, is only
     * printed, and the default indicator stays.
     */
    protected void paintBackArrow(){
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable ex) {
            System.err.println(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_searchview_complejos, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // When the menu item has no action view, searchView is null and no query listener is
        // attached, so the list cannot be filtered.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        if(searchView != null){
            Log.i("TAG","Not null");
            searchView.setOnQueryTextListener(queryListener);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow follows the same path as the back button, and the item is still
        // passed on to super.
        if (item.getItemId() == android.R.id.home)
            salir();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        salir();
    }

    /**
     * An empty current-complex string means no complex has been chosen yet, so the activity just
     * closes instead of opening MainActivity.
     */
    private void salir(){
        if (!ApplicationData.getComplejoActual(getApplicationContext()).isEmpty())
            startMain();
        else
            finish();
    }

    private void startMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this screen and everything under it, so
        // pressing back from main does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * When online, the result arrives later through onResponse with the tag "COMPLEJOS". When
     * offline, the spinner stops, swiping is re-enabled, and the dialog's OK shows the empty view.
     */
    private void syncComplejos(){
        if (InternetUtils.connected(getApplicationContext())){
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            syncUtils.syncComplejos(this);
        } else {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);
            showNoConnectionDialog(false);
        }
    }

    /**
     * Runs right after onClickOk or onClickNo stored a new domain and server address. The three
     * API factories are reset before any version request is made.
     */
    private void obtenerVersion(){
        VersionAPI.Factory.resetInstance(getApplicationContext());
        FcmAPI.Factory.resetInstance(getApplicationContext());
        CinexoCorpAPI.Factory.resetInstance(getApplicationContext());
        if (InternetUtils.connected(getApplicationContext())) {
            mSwipeRefreshLayout.setEnabled(false);
            // Posted so the spinner is visible while the version sync runs; its result reaches
            // onResponse with the tag "VERSION".
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    SyncUtils syncUtils = new SyncUtils(getApplicationContext());
                    syncUtils.syncVersion(ComplejosActivity.this);
                }
            });
        } else {
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setRefreshing(false);
            // Offline, the selection just stored is rolled back to the copy taken at start, and
            // the dialog's OK then does nothing else.
            resetarPreferencias();
            showNoConnectionDialog(true);
        }
    }

    /**
     * Adapter callback that opens a confirmation dialog for the tapped complex; its buttons lead
     * to onClickOk or onClickNo.
     */
    public void onItemClick(int pos, Complejo complejo) {
        DialogComplejo dialogComplejo = new DialogComplejo(this, this, complejo);
        dialogComplejo.show();
    }

    private void resetarPreferencias(){
        ApplicationData.setComplejoDefault(getApplicationContext(), referenciaInicial);
        ApplicationData.setComplejoActual(getApplicationContext(), actualInicial);
        ApplicationData.setDominio(getApplicationContext(), dominioInicial);
        ApplicationData.setIpServer(getApplicationContext(), ipInicial);
        ApplicationData.setVersion(getApplicationContext(), versionInicial);
    }

    /**
     * Called once per finished sync, with from_ set to "COMPLEJOS", "VERSION", "PELICULAS" or
     * "FUNCIONES". The list view is shown and the spinner stopped first, and the branches below
     * may then switch to the error or empty view.
     */
    @Override
    public void onResponse(boolean isSuccess, String from_) {
        mViewError.setVisibility(View.GONE);
        mViewVacio.setVisibility(View.GONE);
        mViewComplejos.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setRefreshing(false);

        // A failed complexes sync restores the saved preferences and replaces the list with the
        // error view.
        if (!isSuccess && from_.equals("COMPLEJOS")) {
            resetarPreferencias();
            mostrarViewError(true);
        }

        if (isSuccess && from_.equals("COMPLEJOS")){
            daoComplejos = ComplejosDAO.getInstance(getApplicationContext());
            // Reads the complexes that the sync stored locally. A null result shows the empty
            // view, while an empty list is handled in setupListaComplejos.
            mComplejosCine = daoComplejos.getComplejos();
            if (mComplejosCine != null) {
                setupListaComplejos(mComplejosCine);
                // Only when both an FCM token and a current complex are stored, a request is sent
                // to delete the FCM user with the stored id.
                if (!ApplicationData.getFcmToken(getApplicationContext()).isEmpty() && !ApplicationData.getComplejoActual(getApplicationContext()).isEmpty()) {
                    SyncUtils syncUtils = new SyncUtils(getApplicationContext());
                    syncUtils.borrarFcmUser(this, ApplicationData.getFcmUserId(getApplicationContext()));
                    Log.d("PUSH", "Borrar FCM USER: " + ApplicationData.getFcmUserId(getApplicationContext()));
                }
            } else {
                mostrarViewVacio(true);
            }
        }

        // A version result leads to the same routing whether it succeeded or failed.
        if (!isSuccess && from_.equals("VERSION")){
            goLoginOrMain();
        }

        if (isSuccess && from_.equals("VERSION")){
            goLoginOrMain();
        }

        // Runs for every response while a target is set, but only successful "PELICULAS" and
        // "FUNCIONES" results change the flags. For example, if "PELICULAS" arrives first,
        // syncFunciones is still false and nothing opens. When "FUNCIONES" follows, both flags are
        // true, the dialog is dismissed and the target opens.
        if (firebaseActivity != null){
            if (isSuccess && from_.equals("PELICULAS"))
                syncPeliculas = true;
            if (isSuccess && from_.equals("FUNCIONES"))
                syncFunciones = true;
            switch (firebaseActivity){
                case "VENTA_ACTIVITY":
                    if (syncPeliculas && syncFunciones){
                        progressDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), VentaActivity.class);
                        // The ids are stored as text by the messaging code and must be decimal
                        // integers for parseInt to read them.
                        intent.putExtra("cod_pelicula", Integer.parseInt(ApplicationData.getPeliculaIdMessaging(getApplicationContext())));
                        intent.putExtra("cod_funcion", Integer.parseInt(ApplicationData.getFuncionIdMessaging(getApplicationContext())));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    break;
                case "PELICULA_ACTIVITY":
                    if (syncPeliculas && syncFunciones){
                        progressDialog.dismiss();
                        Intent intent = new Intent(getApplicationContext(), PeliculaActivity.class);
                        intent.putExtra("cod_pelicula", Integer.parseInt(ApplicationData.getPeliculaIdMessaging(getApplicationContext())));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Instancia y elimina las base de datos
     */
    private void deleteDataBase(){
        new DataBaseHelper(context, "cinexocorpdb", null, 40).deleteAllDataBase();
    }

    /**
     * Every local table is cleared before routing, so the next screen starts without data synced
     * for a previous complex.
     */
    private void goLoginOrMain(){
        deleteDataBase();
        if (Utils.shouldLogIn(getApplicationContext())){
            Intent intent = new Intent(this, LoginActivity.class);
            // The login screen receives the notification target, so it can carry on the same
            // routing.
            if (firebaseActivity != null)
                intent.putExtra("FIREBASE_ACTIVITY", firebaseActivity);
            startActivity(intent);
        } else {
            if (firebaseActivity != null){
                if (InternetUtils.connected(getApplicationContext())){
                    SyncUtils syncUtils = new SyncUtils(getApplicationContext());
                    // Both sale and movie targets start the two syncs that onResponse waits for.
                    // Coupons opens at once, and any other value does nothing, so this screen
                    // stays shown.
                    switch (firebaseActivity){
                        case "VENTA_ACTIVITY":
                            progressDialog.show();
                            syncUtils.syncPeliculas(this);
                            syncUtils.syncFunciones(this);
                            break;
                        case "PELICULA_ACTIVITY":
                            progressDialog.show();
                            syncUtils.syncPeliculas(this);
                            syncUtils.syncFunciones(this);
                            break;
                        case "CUPONES_PROMOCIONES_ACTIVITY":
                            Intent intent = new Intent(getApplicationContext(), CuponesPromocionesActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            break;
                    }
                } else {
                    // A notification target cannot be refreshed offline, so a toast is shown and
                    // main opens instead.
                    Toast.makeText(getApplicationContext(), "No es posible actualizar la informacion.", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    private void setupListaComplejos(ArrayList<Complejo> mComplejos){
        mRvComplejos = (RecyclerView) findViewById(R.id.complejos_recycler_view);
        mRvComplejos.setItemAnimator(new SlideInUpAnimator());
        mRvComplejos.setHasFixedSize(true);

        // Sorts in place, which also reorders mComplejosCine because it is the same list. An empty
        // list still gets an adapter but shows the empty view.
        Collections.sort(mComplejos, ALPHABETICAL_ORDER);
        mAdapter = new ComplejosAdapter(getApplicationContext(), mComplejos, this);
        mRvComplejos.setAdapter(mAdapter);
        mRvComplejos.setLayoutManager(new LinearLayoutManager(this));
        if (mComplejos.isEmpty()){
            mostrarViewVacio(true);
        }

    }

    /**
     * Swaps only the empty view and the list; the error view is left as it is.
     */
    private void mostrarViewVacio(boolean visible){
        if (visible){
            mViewVacio.setVisibility(View.VISIBLE);
            mViewComplejos.setVisibility(View.GONE);
        } else {
            mViewVacio.setVisibility(View.GONE);
            mViewComplejos.setVisibility(View.VISIBLE);
        }
    }

    private void mostrarViewError(boolean visible){
        if (visible){
            mViewError.setVisibility(View.VISIBLE);
            mViewComplejos.setVisibility(View.GONE);
        } else {
            mViewError.setVisibility(View.GONE);
            mViewComplejos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With version true, as when called from obtenerVersion, OK only closes the dialog; with
     * version false, OK shows the empty view.
     */
    private void showNoConnectionDialog(final boolean version){
        AlertDialog.Builder dialog =  new AlertDialog.Builder(this);
        dialog.setTitle(R.string.msg_complejos_sin_conexion_title);
        dialog.setMessage(R.string.msg_complejos_sin_conexion_message);
        dialog.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (version){
                    return;
                } else {
                    mostrarViewVacio(true);
                }
            }
        });
        dialog.show();
    }

    /**
     * Queries are lower-cased before filtering, and blank text removes the filter. mAdapter is
     * null until the first successful load, so typing before then has no effect.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (mAdapter != null) {
                mAdapter.getFilter().filter(query.toLowerCase());
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mAdapter != null) {
                if (newText.trim().isEmpty()) {
                    mAdapter.deleteFilter();
                } else {
                    mAdapter.getFilter().filter(newText.toLowerCase());
                }
            }
            return true;
        }
    };

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onClickOk(Complejo complejo) {
        ApplicationData.setComplejoDefault(getApplicationContext(), complejo.getNombre());
        Gson gson = new Gson();
        String json = gson.toJson(complejo);
        ApplicationData.setComplejoActual(getApplicationContext(), json);
        ApplicationData.setDominio(getApplicationContext(), complejo.getDominio());
        ApplicationData.setIpServer(getApplicationContext(), complejo.getUrl());
        System.out.println("==++== JSON ACTUAL EN COMPLEJO ACTIVITY "+json);
        obtenerVersion();
    }

    @Override
    public void onClickNo(Complejo complejo) {
        ApplicationData.setComplejoDefault(getApplicationContext(), "");
        Gson gson = new Gson();
        String json = gson.toJson(complejo);
        ApplicationData.setComplejoActual(getApplicationContext(), json);
        ApplicationData.setDominio(getApplicationContext(), complejo.getDominio());
        ApplicationData.setIpServer(getApplicationContext(), complejo.getUrl());
        System.out.println("==++== JSON ACTUAL EN COMPLEJO ACTIVITY "+json);
        obtenerVersion();
    }
}
