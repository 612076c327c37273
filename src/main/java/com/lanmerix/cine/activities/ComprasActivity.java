/*
 * Shows the user's purchases for the current complex in a pull-to-refresh list. On open and on
 * each pull, syncCompras asks SyncUtils to fetch purchases for the stored complex and registration
 * email, passing this activity as the ISyncCompras callback. onResponseCompras then starts
 * LoadVentas, which reads sales from VentasDAO off the main thread and hands them to setupUI for
 * sorting and display. mCurrentTask holds that load so onStop can cancel it and onStart can rerun
 * it. Being offline, a failed fetch and an empty result each get their own message or view.
 */
package com.lanmerix.cine.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.VentasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.interfaces.ISyncCompras;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Venta;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.views.adapters.ComprasAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Implements ISyncCompras so SyncUtils can report the fetch result back through onResponseCompras.
 */
public class ComprasActivity extends AppCompatActivity implements ISyncCompras{

    private String mEmail = null;

    /**
     * The load started by onResponseCompras, kept so onStop can cancel it and onStart can start a
     * fresh one after a cancel.
     */
    private AsyncTask mCurrentTask = null;
    private CinexoCorpActivity mCinexoCorpActivity;

    private RelativeLayout rlWithoutConnection;
    private CustomTextView tvWithoutConnection;
    private CustomTextView tvEmptyBuys;
    private TextView tvToolbarTitle;

    private View mComprasVaciasView;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRvCompras;


    private ComprasAdapter mAdapter;
    /**
     * Filled by LoadVentas and sorted newest first by setupUI; null until the first load finishes.
     */
    private ArrayList<Venta> mCompras;
    private String mCodigoBarra;
    private View mParentLayout;

    private boolean startedByPush = false;
    private Complejo mComplejo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks up its attributes.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else
            setTheme(R.style.LightTheme);

        setContentView(R.layout.activity_compras);
        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();
        mCinexoCorpActivity.eventMyPurchases();
        mParentLayout = findViewById(R.id.compras_parent_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            mCodigoBarra = extras.getString("CODIGO_BARRA_COMPRA");
        else
            mCodigoBarra = null;

        if (getIntent().hasExtra("key_started_by_push") && getIntent().getBooleanExtra("key_started_by_push", false)) {
            startedByPush = true;
        }

        Gson gson = new Gson();
        // With no stored complex JSON there is nothing to parse, so the activity backs out through
        // onBackPressed.
        String json = ApplicationData.getComplejoActual(getApplicationContext());
        if (!json.isEmpty()) {
            mComplejo = gson.fromJson(json, Complejo.class);
        } else {
            onBackPressed();
        }

        // Passed with the complex id to SyncUtils.getCompras in syncCompras.
        mEmail = ApplicationData.getRegistrationEmail(getApplicationContext());

        Toolbar myToolbar = findViewById(R.id.toolbar_compras);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        if (myToolbar != null) {
            tvToolbarTitle.setText(getString(R.string.title_compras));
            setSupportActionBar(myToolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            paintBackArrow();
        }

        findView();

        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_compras);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // A pull shows the spinner and starts a new sync; the spinner stays on until
        // onResponseCompras, LoadVentas or the offline branch turns it off.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                syncCompras();
            }
        });

        //When the view is created, we need to load the purchases.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Running inside post waits until the view is laid out, so the spinner set here is
                // drawn.
                mSwipeRefreshLayout.setRefreshing(true);
                mSwipeRefreshLayout.setEnabled(true);
                syncCompras();
            }
        });

        CinexoCorpMessagingService.clearNotification(this);
    }

    /**
     * Tints the stock back arrow white and sets it as the up indicator; any failure, such as a
     * missing drawable or action bar, is printed and the default arrow is kept.
     */
    protected void paintBackArrow() {
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable e) {
            System.err.println(e);
        }
    }

    /**
     * Online, the result comes back asynchronously through onResponseCompras. Offline, no request
     * is made: the spinner stops, pulling is disabled, and the no-connection layout plus a top
     * snackbar are shown instead.
     */
    private void syncCompras() {
        if (InternetUtils.connected(getApplicationContext())) {
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            syncUtils.getCompras(mComplejo.getIdUltracine(),mEmail, this);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            rlWithoutConnection.setVisibility(View.VISIBLE);
            tvWithoutConnection.setTextColor(AttrsUtils.getContrastColor(this));
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.msg_sin_conexion, this).showActivityTop();

        }
    }

    private void findView() {
        mComprasVaciasView = findViewById(R.id.sin_compras_view);
        rlWithoutConnection = findViewById(R.id.withoutConnection);
        tvWithoutConnection = findViewById(R.id.tvWithoutConnection);
        tvEmptyBuys = findViewById(R.id.tvEmptyBuys);
        mRvCompras = findViewById(R.id.rv_compras);
    }

    /**
     * Called from LoadVentas.onPostExecute after each load. A null list, as left by a failed DAO
     * read, becomes empty so the sort and adapter get a list and the empty view is shown.
     */
    private void setupUI() {
        mRvCompras.setItemAnimator(new SlideInUpAnimator());
        mRvCompras.setHasFixedSize(true);

        if(mCompras == null) {
            mCompras = new ArrayList<>();
        }

        // Sorts ascending by parsed sale date, and the reverse then puts the newest first: sales
        // on days 1, 3 and 2 sort to 1, 2, 3 and end up 3, 2, 1.
        Collections.sort(mCompras, new Comparator<Venta>() {
            @Override
            public int compare(Venta v1, Venta v2) {
                return DateUtils.stringToDateVenta(v1.getDate()).
                        compareTo(DateUtils.stringToDateVenta(v2.getDate()));
            }
        });

        Collections.reverse(mCompras);

        // A new adapter is built on every load, so the list shows the latest mCompras.
        mAdapter = new ComprasAdapter(this, mCompras, this);
        mRvCompras.setAdapter(mAdapter);

        DividerItemDecoration decor = new DividerItemDecoration(this,
                1, R.drawable.divider);
        mRvCompras.addItemDecoration(decor);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(getApplicationContext());
        mRvCompras.setLayoutManager(manager);


        if(mCompras.isEmpty()){
            showEmpty(true);
        }
    }

    private ArrayList<Venta> findCompraCodigoBarra(){
        ArrayList<Venta> lCompras = new ArrayList<>();
        for(Venta v : mCompras){
            if(v.getBarcode().equals(mCodigoBarra)){
                lCompras.add(v);
            }
        }

        return lCompras;
    }

    /**
     * Swaps between the empty-purchases view and the refreshable list; pulling is disabled while
     * the empty view is up.
     */
    private void showEmpty(boolean show) {
        if (show) {
            mComprasVaciasView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mComprasVaciasView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * On failure, pulling stays enabled so the user can retry, and an error snackbar is shown. On
     * success the ventas argument is only checked for null: the list shown is read again from
     * VentasDAO by LoadVentas, not taken from this argument. A null list on success goes straight
     * to the empty view.
     */
    @Override
    public void onResponseCompras(boolean success, ArrayList<Venta> ventas) {
        if (success) {
            if (ventas != null) {
                mCurrentTask = new LoadVentas().execute();
            } else {
                showEmpty(true);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
            CustomSnackBarUtils.Builder.getInstance().buildActivity(R.string.msg_error_compras, this).showActivityTop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with nothing inflated, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    * When pushing the back button, if this activity is the root of its task we launch the MainActivity
    * in a new, cleared task so the user does not leave the app.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(isTaskRoot()) {
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivityIntent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A task cancelled in onStop never delivers onPostExecute, so the load is started again
        // when the screen returns.
        if(mCurrentTask != null && mCurrentTask.isCancelled()){
            mCurrentTask = new LoadVentas().execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a running load is cancelled; a finished one is left as is and is not rerun by
        // onStart.
        if(mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadVentas extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null if the DAO read throws; onPostExecute passes that null on and setupUI turns
         * it into an empty list.
         */
        private ArrayList<Venta> ventas = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ventas = VentasDAO.getInstance(getApplicationContext()).getVentas();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread: stores the sales, stops the spinner, re-enables pulling and
            // rebuilds the list.
            mCompras = ventas;
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
            setupUI();
        }
    }
}
