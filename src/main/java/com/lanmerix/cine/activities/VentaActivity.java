/*
 * Hosts the sale wizard for one function. It resolves the movie and function ids from the intent,
 * loads both from the local DAOs and swaps one step fragment at a time into venta_container. The
 * steps move the flow on by calling irVentaButacas, irVentaCandy, irDetalleCompra or
 * reiniciarVenta here. The candy sub-screens come back through the listener interfaces this
 * activity implements. The complex configuration is fetched once in the background and pushed into
 * whichever step exists when it arrives. The fragment fields also record which screen is open, and
 * onBackPressed reads them to route back.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.VentaButacasFragment;
import com.lanmerix.cine.fragments.VentaTarifasFragment;
import com.lanmerix.cine.fragments.candy.CandyFragment;
import com.lanmerix.cine.fragments.candyPreference.CandyPreferenceFragment;
import com.lanmerix.cine.fragments.categoryCandy.CategoryFragment;
import com.lanmerix.cine.fragments.dynamicCombo.DynamicComboFragment;
import com.lanmerix.cine.interfaces.ISyncComplexConfiguration;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;

import java.util.ArrayList;

/**
 * Venta de entradas de una función: tarifas (VentaTarifasFragment), butacas si la sala es
 * numerada (VentaButacasFragment), candy si la función lo vende (CandyFragment y sus pantallas de
 * categoría, combo y preferencias) y después el resumen, BuyDetailActivity. The function comes in
 * the int extras "cod_pelicula" and "cod_funcion", or as pelicula_id and funcion_id of a ventas
 * deep link; "buy" with "error_candy_reserve" reopens the candy step of that purchase.
 */
public class VentaActivity extends AppCompatActivity implements ISyncComplexConfiguration,
        CandyFragment.IGoTo, CandyFragment.IRefreshData, CandyPreferenceFragment.ICandyOnlySell,
        CategoryFragment.IGoTo, CategoryFragment.IUpdateData, DynamicComboFragment.IGoTo {

    public final static String TAG = "VENTA_ACTIVITY";

    private View mParentLayout;
    /**
     * -1 marks an id the intent did not give; every later check compares against it.
     */
    private int mCodPelicula = -1;
    private int mCodFuncion = -1;
    private Pelicula mPelicula;
    private Funcion mFuncion;
    /**
     * Stays null until onResponseComplexConfiguration, and steps created before then receive it as
     * null.
     */
    private ComplexConfiguration mComplexConfig;

    /**
     * Only one step of the sale is alive at a time; the candy screens are added over the candy
     * step and keep it hidden, so back returns to it with its state.
     */
    private VentaTarifasFragment ventaTarifasFragment = null;
    private VentaButacasFragment ventaButacasFragment = null;
    private CandyFragment candyFragment = null;
    private CandyPreferenceFragment candyPreferenceFragment = null;
    private CategoryFragment categoryFragment = null;
    private DynamicComboFragment dynamicComboFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so that the layout inflates with the chosen theme.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_venta);
        mParentLayout = findViewById(R.id.venta_parent_layout);

        Toolbar toolbar = findViewById(R.id.toolbar_venta);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            // paintBackArrow works on the support action bar, so it only runs once that bar
            // exists.
            paintBackArrow();
        }

        Intent intent = getIntent();
        // The deep link carries both ids as query parameters of its uri.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            // A missing uri, a missing parameter or a non-numeric value throws. The catch leaves
            // any id not yet parsed at -1: a valid pelicula_id with a bad funcion_id keeps
            // mCodFuncion at -1, and the load below ends in the error bar.
            try {
                Uri uri = Uri.parse(intent.getExtras().getString("deep_link_uri"));
                mCodPelicula = Integer.parseInt(uri.getQueryParameter("pelicula_id"));
                mCodFuncion = Integer.parseInt(uri.getQueryParameter("funcion_id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Missing int extras default to -1.
            mCodPelicula = intent.getIntExtra("cod_pelicula", -1);
            mCodFuncion = intent.getIntExtra("cod_funcion", -1);
        }

        // Without a current complex the function is kept as the pending one and the chooser opens;
        // after the choice, ComplejosActivity syncs and reopens this screen through TAG.
        if (ApplicationData.getComplejoActual(getApplicationContext()).isEmpty()) {
            Intent complejos = new Intent(getApplicationContext(), ComplejosActivity.class);
            // Only a complete pair is kept as pending; with either id missing, the chooser opens
            // without the return marker.
            if (mCodPelicula != -1 && mCodFuncion != -1) {
                ApplicationData.setPeliculaIdMessaging(getApplicationContext(), String.valueOf(mCodPelicula));
                ApplicationData.setFuncionIdMessaging(getApplicationContext(), String.valueOf(mCodFuncion));
                complejos.putExtra("FIREBASE_ACTIVITY", TAG);
            }
            // The chooser replaces the whole task, and finish followed by return stops onCreate
            // before any DAO lookup on a missing complex.
            complejos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(complejos);
            finish();
            return;
        }

        // A missing id leaves its model null, which the check below turns into the error bar.
        if (mCodPelicula != -1) {
            mPelicula = PeliculasDAO.getInstance(getApplicationContext()).getPelicula(mCodPelicula);
        }
        // The DAO answers an empty function (id 0) when the id is not stored.
        if (mCodFuncion != -1) {
            mFuncion = FuncionesDAO.getInstance(getApplicationContext()).getFuncion(mCodFuncion);
            if (mFuncion != null && mFuncion.getIdWeb() == 0) {
                mFuncion = null;
            }
        }

        // The indefinite bar stays and no step is added. With every fragment field null, back then
        // falls through to finish.
        if (mPelicula == null || mFuncion == null) {
            Snackbar.make(mParentLayout, getResources().getString(R.string.msg_error_cargar_peli), Snackbar.LENGTH_INDEFINITE).show();
            return;
        }

        if (actionBar != null && mPelicula.getNombre() != null) {
            actionBar.setTitle(mPelicula.getNombre().trim());
        }

        // Started before the first step is shown, so the answer can arrive while the tariffs are
        // already on screen.
        syncComplexConfiguration();

        // If the "buy" extra is not a Compra, the cast throws. The catch keeps compra null and the
        // sale starts from tariffs.
        Compra compra = null;
        try {
            compra = (Compra) intent.getSerializableExtra("buy");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A candy error of the reservation brings the same purchase back to the candy step.
        if (compra != null && intent.getBooleanExtra("error_candy_reserve", false)) {
            irVentaCandy(compra);
        } else {
            irVentaTarifas();
        }
    }

    /**
     * Tints the platform back arrow white. Any failure, such as a missing drawable or action bar,
     * is only printed and the default arrow stays.
     */
    protected void paintBackArrow() {
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable t) {
            System.err.println(t);
        }
    }

    /**
     * The configuration is only carried on to the summary, so the tariffs are shown at once and
     * get it when it arrives.
     */
    private void syncComplexConfiguration() {
        // No connection means no request, and mComplexConfig stays null. onCreate returns early
        // when no complex is stored, so the JSON read here is not empty.
        if (InternetUtils.connected(getApplicationContext())) {
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            String complejoJson = ApplicationData.getComplejoActual(getApplicationContext());
            Complejo complejo = new Gson().fromJson(complejoJson, Complejo.class);
            syncUtils.getComplexConfiguration(this, complejo.getIdUltracine());
        }
    }

    @Override
    public void onResponseComplexConfiguration(boolean b, ComplexConfiguration complexConfiguration) {
        // A failed or null answer keeps the previous value. Only the tariff and candy steps take
        // the configuration; the seat step has no setter for it.
        if (b && complexConfiguration != null) {
            mComplexConfig = complexConfiguration;
            if (ventaTarifasFragment != null) {
                ventaTarifasFragment.setComplexConfig(mComplexConfig);
            }
            if (candyFragment != null) {
                candyFragment.setComplexConfig(mComplexConfig);
            }
        }
    }

    @Override
    public void onFailure(boolean b, Throwable t) {
        // The summary asks for the configuration again when it did not arrive here.
        if (t != null) {
            t.printStackTrace();
        }
    }

    /**
     * replace removes whichever step was in the container before.
     */
    private void irVentaTarifas() {
        ventaTarifasFragment = new VentaTarifasFragment();
        ventaTarifasFragment.setData(mPelicula, mFuncion);
        ventaTarifasFragment.setComplexConfig(mComplexConfig);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.venta_container, ventaTarifasFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Paso de butacas: the tariff step has already filled the chosen tariffs of the purchase.
     */
    public void irVentaButacas(Compra compra) {
        ventaButacasFragment = new VentaButacasFragment();
        ventaButacasFragment.setData(compra);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.venta_container, ventaButacasFragment)
                .commitAllowingStateLoss();
        // Clearing the field tells onBackPressed that the tariff step is gone, so back is handled
        // by the seat step.
        ventaTarifasFragment = null;
    }

    public void irVentaCandy(Compra compra) {
        // The pre-sale record is marked as being at the candy step before the screen appears, also
        // when it is reopened after a candy error.
        DBFirebaseUtil firebase = new DBFirebaseUtil(getApplicationContext());
        firebase.updatePreventa(EnumEstadoWizar.CANDY.getValor(), compra);

        candyFragment = new CandyFragment();
        candyFragment.setData(compra);
        candyFragment.setComplexConfig(mComplexConfig);
        candyFragment.setListenerGoTo(this);
        candyFragment.setRefreshData(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.venta_container, candyFragment)
                .commitAllowingStateLoss();
        // Both earlier steps are cleared so back routes to candy, whether it was reached from
        // tariffs or from seats.
        ventaTarifasFragment = null;
        ventaButacasFragment = null;
    }

    /**
     * Resumen de la compra, with the same extras the tariff step gives it.
     */
    public void irDetalleCompra(Compra compra) {
        Intent intent = new Intent(this, BuyDetailActivity.class);
        // The configuration is added as its own extra and may be null when it never arrived. This
        // activity stays under the summary, so back from there returns to the current step.
        Bundle b = BuyDetailActivity.sellExtras(compra);
        intent.putExtra("complex_configuration", mComplexConfig);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * The purchase has already been filled by the tariff step, so going back restarts the sale
     * of the same function from fresh tariffs, as the tariff timer does.
     */
    public void reiniciarVenta() {
        // The new instance gets only the two ids, so it reloads the models and starts at tariffs
        // with a new purchase; finish removes this one.
        Intent intent = new Intent(getApplicationContext(), VentaActivity.class);
        intent.putExtra("cod_pelicula", mCodPelicula);
        intent.putExtra("cod_funcion", mCodFuncion);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes exactly the same route as the system back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes to the most nested open screen first: preference, category, combo, candy, seats,
     * tariffs. Opened from a push, a link or a resumed sale in a cleared task, leaving goes to
     * MainActivity instead of closing the app.
     */
    @Override
    public void onBackPressed() {
        // Each fragment's onBackPressed closes its own screen, and the field is cleared through
        // the listener callbacks; only the combo field is cleared here directly.
        if (candyPreferenceFragment != null) {
            candyPreferenceFragment.onBackPressed();
        } else if (categoryFragment != null) {
            categoryFragment.onBackPressed();
        } else if (dynamicComboFragment != null) {
            dynamicComboFragment.onBackPressed();
            dynamicComboFragment = null;
        } else if (candyFragment != null) {
            candyFragment.onBackPressed();
        } else if (ventaButacasFragment != null) {
            ventaButacasFragment.onBackPressed();
        } else {
            // isAdded skips a tariff fragment that is not attached; without an attached tariff
            // step the activity simply finishes.
            if (ventaTarifasFragment != null && ventaTarifasFragment.isAdded()) {
                ventaTarifasFragment.onBackPressed();
            } else {
                finish();
            }
            // Checked after either branch has run, so a sale that is the only activity in its task
            // hands over to MainActivity.
            if (isTaskRoot()) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Adds the new screen on top while keeping the previous one hidden, so its state survives for
     * the return.
     */
    private void addFragment(Fragment fragmentEntry, Fragment fragmentClosing) {
        // commitAllowingStateLoss lets the switch run even after the activity saved its state;
        // such a change is then not part of the saved state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.venta_container, fragmentEntry)
                .show(fragmentEntry)
                .hide(fragmentClosing)
                .commitAllowingStateLoss();
    }

    /**
     * The reverse of addFragment: the screen being returned to is shown again and the closing one
     * is removed for good.
     */
    private void hideFragment(Fragment fragmentToShow, Fragment fragmentToRemove) {
        getSupportFragmentManager().beginTransaction()
                .show(fragmentToShow)
                .remove(fragmentToRemove)
                .commitAllowingStateLoss();
    }

    /**
     * Maps the opener's class to the instance this activity holds. Any other type, including null,
     * resolves to the combo screen.
     */
    private Fragment getFragmentBack(Fragment fragmentBack) {
        if (fragmentBack instanceof CandyFragment) {
            return candyFragment;
        } else if (fragmentBack instanceof CategoryFragment) {
            return categoryFragment;
        }
        return dynamicComboFragment;
    }

    @Override
    public void onGoToPreference(Compra compra, Item item, Fragment fragmentBack) {
        candyPreferenceFragment = new CandyPreferenceFragment();
        candyPreferenceFragment.setData(compra, item, fragmentBack);
        // The opener stays hidden under the preference screen and is also handed to it, so
        // onBackCandy later knows where to return.
        addFragment(candyPreferenceFragment, getFragmentBack(fragmentBack));
    }

    @Override
    public void onGoToPreference(Compra compra, Item item, Fragment fragmentBack, Product comboParentProduct, boolean comboParentIsSelectable) {
        candyPreferenceFragment = new CandyPreferenceFragment();
        candyPreferenceFragment.setData(compra, item, fragmentBack, comboParentProduct, comboParentIsSelectable);
        addFragment(candyPreferenceFragment, getFragmentBack(fragmentBack));
    }

    @Override
    public void onGoToCategory(Compra compra, Category category) {
        // Category is always opened over the candy step, which stays hidden with its state.
        categoryFragment = new CategoryFragment();
        categoryFragment.setListenerGoTo(this);
        categoryFragment.setListenerUpdateItem(this);
        categoryFragment.setData(compra, category);
        addFragment(categoryFragment, candyFragment);
    }

    @Override
    public void onGoToDynamicCombo(Compra compra, Item item) {
        // Combo is also opened over candy; the field marks it as open for onBackPressed until it
        // returns.
        dynamicComboFragment = new DynamicComboFragment();
        dynamicComboFragment.setListenerGoTo(this);
        dynamicComboFragment.setData(compra, item);
        addFragment(dynamicComboFragment, candyFragment);
    }

    @Override
    public void onReturnCandyFragment(Compra compra, Item item) {
        // The candy list takes the item before it is shown again, and the field is cleared so back
        // no longer routes to the combo.
        candyFragment.updateItem(item);
        hideFragment(candyFragment, dynamicComboFragment);
        dynamicComboFragment = null;
    }

    @Override
    public void onReturnCandyFragment(Compra compra, ArrayList<Item> items) {
        // The same for category: candy gets the whole list of items, and the field is cleared
        // afterwards.
        candyFragment.updateItem(items);
        hideFragment(candyFragment, categoryFragment);
        categoryFragment = null;
    }

    /**
     * Closes the preference screen and passes the chosen product back to the combo, category or
     * candy screen that opened it.
     */
    @Override
    public void onBackCandy(Compra compra, Item item, Fragment fragmentBack, Product productSelected) {
        // Both the opener's type and the held instance must match. When either fails, the product
        // goes to the candy step through the last branch.
        if (fragmentBack instanceof DynamicComboFragment && dynamicComboFragment != null) {
            dynamicComboFragment.notifyAdapter(item, productSelected);
            hideFragment(dynamicComboFragment, candyPreferenceFragment);
        } else if (fragmentBack instanceof CategoryFragment && categoryFragment != null) {
            // From a category, both lists take the item: the category shows it at once, and candy
            // already has it when the category closes.
            candyFragment.updateItem(item);
            categoryFragment.updateItem(item);
            hideFragment(categoryFragment, candyPreferenceFragment);
        } else {
            candyFragment.updateItem(item);
            hideFragment(candyFragment, candyPreferenceFragment);
        }
        // Cleared last, so back no longer routes to the preference screen.
        candyPreferenceFragment = null;
    }

    @Override
    public void onUpdateItem(Item item) {
        // Ignored when no candy step is held.
        if (candyFragment != null) {
            candyFragment.updateItem(item);
        }
    }

    /**
     * Leaving the candy step goes back to the tickets of the movie.
     */
    @Override
    public void onReturnItemMovie() {
        reiniciarVenta();
    }
}
