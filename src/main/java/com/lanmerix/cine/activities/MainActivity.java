/*
 * Shows the home screen of the chosen cinema complex, or sends the user to the complex chooser
 * when none is stored. onCreate sets the theme, reads the stored complex as JSON and fills the
 * toolbar. When online it starts three downloads with this activity as their callback. onResponse
 * counts the answers and builds the pager only after all three have arrived, so the tabs never
 * read a half-filled database; offline the pager is built at once. The changeTab methods and
 * calificarAppSinDalogo are public so that other code can switch pages or open the store.
 */
package com.lanmerix.cine.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.fragments.AnunciosFragment;
import com.lanmerix.cine.fragments.EstrenosFragment;
import com.lanmerix.cine.fragments.MainBillboardFragment;
import com.lanmerix.cine.fragments.NovedadesFragment;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Pantalla principal: pestañas de anuncios, cartelera, estrenos y novedades del complejo actual.
 */
public class MainActivity extends AppCompatActivity implements IRespuestaAsincrona {

    /**
     * Page positions; they follow the order in which setupViewPager adds the fragments.
     */
    private static final int TAB_ANUNCIOS = 0;
    /**
     * No constant exists for the fourth page, the news tab that setupViewPager adds last.
     */
    private static final int TAB_PELICULAS = 1;
    private static final int TAB_ESTRENOS = 2;

    private CinexoCorpActivity mCinexoCorpActivity;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private TextView tvToolbarTitle;
    /**
     * Flags set by onResponse, one per download tag; they start false and only ever turn true, so
     * the order in which the answers arrive does not matter.
     */
    private boolean syncPeliculas = false, syncFunciones = false, syncEstrenos = false;
    /**
     * Starts true and is cleared by the first failed download, so one failure among the three
     * marks the data as not up to date.
     */
    private boolean syncExito = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views use it.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_main);

        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();
        // getDiaActualNumero gives the weekday as a number from 1 to 7, starting on Monday.
        mCinexoCorpActivity.eventMainActivity(getDiaActualNumero());

        // Without a current complex there is nothing to show, so the chooser opens in a cleared
        // task.
        String json = ApplicationData.getComplejoActual(getApplicationContext());
        if (json.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), ComplejosActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }
        // Reached only with a non-empty JSON string, which Gson turns into the Complejo whose name
        // heads the toolbar.
        Complejo complejo = new Gson().fromJson(json, Complejo.class);

        // A candy_with_location link is stored before the billboard is built; MainBillboardFragment
        // reads its business_unit to open the candy tab.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            ApplicationData.setDeepLink(getApplicationContext(), getIntent().getStringExtra("deep_link_uri"));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(complejo.getNombre());
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        mViewPager = findViewById(R.id.main_viewpager);
        mTabLayout = findViewById(R.id.main_tabs);
        // Linked before any adapter exists; the tabs take their titles once setupViewPager sets
        // the adapter, either after the downloads or right away offline.
        mTabLayout.setupWithViewPager(mViewPager);

        // The tabs read the local database, which the chooser empties on a change of complex, so
        // the complex's movies, functions and premieres are downloaded first, as ComplejosActivity
        // does for a pushed screen; without a connection the stored data is shown at once.
        if (InternetUtils.connected(getApplicationContext())) {
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            // All three calls share this activity as their callback, so each answer lands in
            // onResponse with its own tag.
            syncUtils.syncPeliculas(this);
            syncUtils.syncFunciones(this);
            syncUtils.syncEstrenos(this);
        } else {
            setupTabs();
        }

        CinexoCorpMessagingService.clearNotification(this);
    }

    /**
     * Each download reports under its own tag; the tabs are built once all three have answered,
     * and a failure still shows what is stored.
     */
    @Override
    public void onResponse(boolean isSuccess, String tipo) {
        if (!isSuccess)
            syncExito = false;
        if (tipo.equals("PELICULAS"))
            syncPeliculas = true;
        if (tipo.equals("FUNCIONES"))
            syncFunciones = true;
        if (tipo.equals("ESTRENOS"))
            syncEstrenos = true;
        // The null adapter check keeps the tabs from being built twice if a tag answers again. The
        // finishing and destroyed checks keep fragment work off an activity that is going away.
        // Example: PELICULAS succeeds, FUNCIONES fails and ESTRENOS succeeds; after the third
        // answer the data is stored as not up to date, and the tabs still open.
        if (syncPeliculas && syncFunciones && syncEstrenos && mViewPager.getAdapter() == null
                && !isFinishing() && !isDestroyed()) {
            ApplicationData.setDataUpToDate(getApplicationContext(), syncExito);
            setupTabs();
        }
    }

    private void setupTabs() {
        setupViewPager(mViewPager);
        // The pager opens on the billboard, not on the first page.
        changeTabToPeliculas();
    }

    private void setupViewPager(ViewPager viewPager) {
        // The add order fixes the page positions named by TAB_ANUNCIOS, TAB_PELICULAS and
        // TAB_ESTRENOS; reordering these calls would send the changeTab methods to the wrong page.
        CuponesPromocionesActivity.Adapter adapter = new CuponesPromocionesActivity.Adapter(getSupportFragmentManager());
        adapter.addFragment(new AnunciosFragment(), getString(R.string.home_tab_anuncios));
        adapter.addFragment(new MainBillboardFragment(), getString(R.string.text_cartelera));
        adapter.addFragment(new EstrenosFragment(), getString(R.string.tab_proximos_estrenos));
        adapter.addFragment(new NovedadesFragment(), getString(R.string.home_tab_novedades));
        viewPager.setAdapter(adapter);
    }

    public void changeTabToAnuncios() {
        mViewPager.setCurrentItem(TAB_ANUNCIOS);
    }

    public void changeTabToPeliculas() {
        mViewPager.setCurrentItem(TAB_PELICULAS);
    }

    public void changeTabToEstrenos() {
        mViewPager.setCurrentItem(TAB_ESTRENOS);
    }

    /**
     * Opens the app's page in the store directly, without the rating dialog; AppGallery is used
     * when it is installed.
     */
    public void calificarAppSinDalogo() {
        // The scheme decides which store app handles the link; the running app's package name is
        // appended as the id.
        String market = Utils.isAppGalleryInstalled(getPackageManager()) ? "appmarket://details?id=" : "market://details?id=";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Profile and purchases need a signed-in user; without one the login screen opens, as a
        // purchase push does.
        boolean logueado = !ApplicationData.getRegistrationEmail(getApplicationContext()).isEmpty();
        int id = item.getItemId();
        if (id == R.id.menu_main_profile) {
            startActivity(new Intent(this, logueado ? ProfileActivity.class : LoginActivity.class));
            return true;
        } else if (id == R.id.menu_main_notificaciones) {
            startActivity(new Intent(this, NotificacionesActivity.class));
            return true;
        } else if (id == R.id.menu_main_cupones) {
            startActivity(new Intent(this, CuponesPromocionesActivity.class));
            return true;
        } else if (id == R.id.menu_main_compras) {
            if (logueado) {
                startActivity(new Intent(this, ComprasActivity.class));
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                // Tells the login screen that it was opened for purchases.
                intent.putExtra("mostrar_msg_compras", true);
                startActivity(intent);
            }
            return true;
        } else if (id == R.id.menu_main_preferencias) {
            startActivity(new Intent(this, PreferenceActivity.class));
            return true;
        } else if (id == R.id.menu_main_complejos) {
            startActivity(new Intent(this, ComplejosActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On the billboard tab, Back goes to MainBillboardFragment, which steps back through the candy
     * screens or closes this activity.
     */
    @Override
    public void onBackPressed() {
        // mViewPager stays null when onCreate left early for the chooser, hence the check. Only
        // the first listener found is called. On the other tabs, or when no fragment implements
        // the listener, the default Back runs and closes the activity.
        if (mViewPager != null && mViewPager.getCurrentItem() == TAB_PELICULAS) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof OnBackPressedListener) {
                    ((OnBackPressedListener) fragment).onBackPressed();
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Monday is 1 and Sunday is 7, as ProximasFuncionesFragment numbers the days.
     */
    private int getDiaActualNumero() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. Example: Monday is 2, so (2 + 5) % 7
        // + 1 = 1; Sunday is 1, so (1 + 5) % 7 + 1 = 7; Saturday is 7, so (7 + 5) % 7 + 1 = 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }
}
