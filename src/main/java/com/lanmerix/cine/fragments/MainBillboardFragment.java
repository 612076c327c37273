/*
 * Hosts a bottom-navigation screen whose tabs swap child screens for upcoming showtimes, movies
 * and candy sales inside fragment_container. On creation it reads the current complex from stored
 * JSON and requests that complex's configuration. The tabs stay hidden until the sync callbacks or
 * the offline path call showItems, which reveals them, keeps or removes the candy tab depending on
 * candy-only selling, and picks a starting tab. The candy flow is stacked by hand: candy,
 * category, dynamic combo and preference screens are added over the screen that opened them, then
 * shown or removed as they report back through the listener interfaces implemented here. The
 * fields holding those screens record which ones are open, and onBackPressed uses them to route a
 * back press to the topmost one.
 */
package com.lanmerix.cine.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.candy.CandyFragment;
import com.lanmerix.cine.fragments.candyPreference.CandyPreferenceFragment;
import com.lanmerix.cine.fragments.categoryCandy.CategoryFragment;
import com.lanmerix.cine.fragments.dynamicCombo.DynamicComboFragment;
import com.lanmerix.cine.interfaces.ISyncComplexConfiguration;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Gestiona la visualización de varios fragments dependiendo del item que seleccione del menú.
 * proximasFuncionesFragment
 * peliculasFragment
 * candyFragment
 */
public class MainBillboardFragment extends Fragment implements ISyncComplexConfiguration, PeliculasFragment.IRefreshData,
        ProximasFuncionesFragment.IRefreshData, OnBackPressedListener, CandyFragment.IGoTo, CandyPreferenceFragment.ICandyOnlySell,
        CandyFragment.IRefreshData, CategoryFragment.IGoTo, CategoryFragment.IUpdateData, DynamicComboFragment.IGoTo {

    /**
     * Each tab press builds a new showtimes, movies or candy screen and stores it in one of these
     * fields, replacing the previous instance.
     */
    private ProximasFuncionesFragment proximasFuncionesFragment = null;
    private PeliculasFragment peliculasFragment = null;
    private BottomNavigationView bottomNavigationView;
    /**
     * Assigned only when a sync reports candy-only selling, so it stays null otherwise and the
     * candy tab is handed whatever it holds at that moment.
     */
    private ComplexConfiguration mComplexConfig;
    /**
     * These three stay non-null while their screen is on top of the candy flow and are cleared
     * when it closes; onBackPressed checks them in order, preference, category, combo, then candy.
     */
    private CandyPreferenceFragment candyPreferenceFragment;
    private CategoryFragment categoryFragment;
    private DynamicComboFragment dynamicComboFragment;
    private CandyFragment candyFragment = null;
    /**
     * Set when no network is found during the sync attempt, so onActivityCreated can reveal the
     * tabs without waiting for a sync callback.
     */
    private boolean isWithoutConnection = false;
    private Complejo mComplejo;

    /**
     * Set once the candy screen hands control back to the movies tab; from then on
     * onEmptyListMovie skips its automatic redirect.
     */
    private boolean onBackPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Gson gson = new Gson();
        // The stored complex is parsed only when the string is non-empty; otherwise mComplejo
        // keeps its previous value.
        String complejoJson = ApplicationData.getComplejoActual(requireContext());
        if (!complejoJson.isEmpty())
            mComplejo = gson.fromJson(complejoJson, Complejo.class);
        // The sync starts before the layout is inflated; its result arrives later through
        // onResponseComplexConfiguration or onFailure.
        syncComplexConfiguration();
        return inflater.inflate(R.layout.cartelera_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bottomNavigationView = getView().findViewById(R.id.navigation_cartelera);
        bottomNavigationView.inflateMenu(R.menu.cartelera_menu);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Tab switches use replace plus addToBackStack, so only the chosen tab's screen
                // stays in the container. commitAllowingStateLoss lets the switch run even after
                // state has been saved.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                switch (item.getItemId()) {
                    case R.id.menu_funcion: {
                        // Leaving the candy tab clears the stored deep link, so a later showItems
                        // call selects movies instead of candy again.
                        if (candyFragment != null) {
                            ApplicationData.setDeepLink(requireContext(), null);
                        }
                        proximasFuncionesFragment = new ProximasFuncionesFragment();
                        proximasFuncionesFragment.setRefreshListener(MainBillboardFragment.this);
                        transaction.replace(R.id.fragment_container, proximasFuncionesFragment);
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                        return true;
                    }
                    case R.id.menu_pelicula: {
                        if (candyFragment != null) {
                            ApplicationData.setDeepLink(requireContext(), null);
                        }
                        peliculasFragment = new PeliculasFragment();
                        peliculasFragment.setRefreshListener(MainBillboardFragment.this);
                        transaction.replace(R.id.fragment_container, peliculasFragment);
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                        return true;
                    }
                    case R.id.menu_candy: {
                        // The candy tab starts a candy-only purchase for the current complex, with
                        // this fragment as the listener for navigation and refresh.
                        Compra compra = new Compra();
                        compra.setIdComplejo(mComplejo.getIdUltracine());
                        compra.setCandyOnlySell(true);
                        candyFragment = new CandyFragment();
                        candyFragment.setData(compra);
                        candyFragment.setComplexConfig(mComplexConfig);
                        candyFragment.setListenerGoTo(MainBillboardFragment.this);
                        candyFragment.setRefreshData(MainBillboardFragment.this);
                        candyFragment.sellOnlyCandy();
                        transaction.replace(R.id.fragment_container, candyFragment);
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();
                        return true;
                    }
                }
                return false;
            }
        });
        // All tabs start hidden and become visible only through showItems.
        bottomNavigationView.findViewById(R.id.menu_funcion).setVisibility(View.GONE);
        bottomNavigationView.findViewById(R.id.menu_pelicula).setVisibility(View.GONE);
        bottomNavigationView.findViewById(R.id.menu_candy).setVisibility(View.GONE);
        if (isWithoutConnection)
            showItems(false);
    }

    /**
     * With true, the showtimes, movies and candy tabs are shown; with false, the candy item is
     * removed from the menu. It then selects candy only when candy selling is on and the stored
     * deep link has business_unit=true, and movies otherwise.
     */
    private void showItems(boolean isSellCandy) {
        if (isSellCandy) {
            bottomNavigationView.findViewById(R.id.menu_funcion).setVisibility(View.VISIBLE);
            bottomNavigationView.findViewById(R.id.menu_pelicula).setVisibility(View.VISIBLE);
            // If the candy item was removed by an earlier call, findViewById returns null and
            // setVisibility throws; the catch adds the item back at order 3 with its title and
            // icon.
            try {
                bottomNavigationView.findViewById(R.id.menu_candy).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                bottomNavigationView.getMenu().add(0, R.id.menu_candy, 3, getString(R.string.tab_candy))
                        .setIcon(R.drawable.ic_candy_menu);
            }
        } else {
            bottomNavigationView.findViewById(R.id.menu_funcion).setVisibility(View.VISIBLE);
            bottomNavigationView.findViewById(R.id.menu_pelicula).setVisibility(View.VISIBLE);
            bottomNavigationView.getMenu().removeItem(R.id.menu_candy);
        }

        Uri deepLink = ApplicationData.getDeepLink(requireContext());
        if (isSellCandy && (deepLink != null && deepLink.getBooleanQueryParameter("business_unit", false))) {
            // Selecting an item fires the navigation listener, so this also builds and shows that
            // tab's screen.
            bottomNavigationView.setSelectedItemId(R.id.menu_candy);
        } else {
            bottomNavigationView.setSelectedItemId(R.id.menu_pelicula);
        }

        if (!isAdded()) {
            return;
        }
    }


    /**
     * With a network, the configuration for the complex's id is requested and this fragment
     * receives the callback. Without one, the offline flag is set and the no-connection snackbar
     * is shown.
     */
    private void syncComplexConfiguration() {
        if (InternetUtils.connected(getActivity())) {
            SyncUtils syncUtils = new SyncUtils(requireContext());
            syncUtils.getComplexConfiguration(this, mComplejo.getIdUltracine());
        } else {
            isWithoutConnection = true;
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion,
                    getActivity(),
                    getView(),
                    requireContext()).showFragmentMultipleBarTop(2);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button always returns to the movies tab.
            bottomNavigationView.setSelectedItemId(R.id.menu_pelicula);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResponseComplexConfiguration(boolean b, ComplexConfiguration response) {
        // The callback can arrive after the fragment is detached; returning early avoids calling
        // requireContext on a detached fragment.
        if (!isAdded()) {
            return;
        }
        if (b) {
            ApplicationData.setDataUpToDate(requireContext(), true);
            // Only a candy-only-selling response keeps the configuration and shows the candy tab.
            // Any other successful response, or b being false, removes it.
            if (response.isCandyOnlySell()) {
                mComplexConfig = response;
                showItems(response.isCandyOnlySell());
                bottomNavigationView.findViewById(R.id.menu_candy).setVisibility(View.VISIBLE);
            } else {
                showItems(false);
            }
        } else {
            ApplicationData.setDataUpToDate(requireContext(), false);
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_al_sincronizar,
                    getActivity(),
                    getView(),
                    requireContext()).showFragmentMultipleBarTop(2);
            showItems(false);
        }
    }

    @Override
    public void onFailure(boolean b, Throwable throwable) {
        if (!isAdded()) {
            return;
        }
        // A failed request is handled like an unsuccessful response: data is marked out of date,
        // the error snackbar is shown and the candy tab is removed.
        ApplicationData.setDataUpToDate(requireContext(), false);
        CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_al_sincronizar,
                getActivity(),
                getView(),
                requireContext()).showFragmentMultipleBarTop(2);
        showItems(false);
    }

    @Override
    public void onSynchronize() {
        // Child screens ask for a refresh through this callback, which repeats the whole
        // configuration sync.
        syncComplexConfiguration();
    }

    @Override
    public void onEmptyListMovie() {
        // When a movies or showtimes screen reports an empty list, after one second this switches
        // to the candy tab if candy-only selling is configured; otherwise it asks MainActivity to
        // switch to its ads tab.
        if (onBackPressed) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mComplexConfig != null && mComplexConfig.isCandyOnlySell()) {
                    bottomNavigationView.setSelectedItemId(R.id.menu_candy);
                } else {
                    // Failures in the cast or the null check on the activity are only printed, so
                    // the screen stays where it is.
                    try {
                        ((MainActivity) Objects.requireNonNull(getActivity())).changeTabToAnuncios();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        if (candyPreferenceFragment != null) {
            candyPreferenceFragment.onBackPressed();
        } else if (categoryFragment != null) {
            categoryFragment.onBackPressed();
        } else if (dynamicComboFragment != null) {
            dynamicComboFragment.onBackPressed();
            // The combo and candy references are cleared after delegating, so the next back press
            // moves down to the next open screen, or finishes the activity once none is left.
            dynamicComboFragment = null;
        } else if(candyFragment != null) {
            candyFragment.onBackPressed();
            candyFragment = null;
        } else {
            // With no candy screen open, the deep link is cleared before the host activity is
            // finished.
            ApplicationData.setDeepLink(requireContext(), null);
            ((MainActivity) getActivity()).finish();
        }
    }

    /**
     * Adds the new screen on top and hides the caller rather than removing it, so the caller keeps
     * its state and can be shown again.
     */
    private void addFragment(Fragment fragmentEntry, Fragment fragmentClosing) {
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragmentEntry)
                .addToBackStack(null)
                .show(fragmentEntry)
                .hide(fragmentClosing)
                .commit();
    }

    /**
     * Closing a stacked screen shows the one beneath it and removes the closing one in a
     * transaction with no back stack entry.
     */
    private void hideFragment(Fragment fragmentToShow, Fragment fragmentToRemove) {
        getChildFragmentManager().beginTransaction()
                .show(fragmentToShow)
                .remove(fragmentToRemove)
                .commit();
    }

    /**
     * Navega a la pantalla de preferencia de candy.
     *
     * @param compra       Información de la compra.
     * @param item         Item seleccionado.
     * @param fragmentBack Fragment desde el que se navega.
     */
    @Override
    public void onGoToPreference(Compra compra, Item item, Fragment fragmentBack) {
        candyPreferenceFragment = new CandyPreferenceFragment();
        candyPreferenceFragment.setData(compra, item, fragmentBack);
        candyPreferenceFragment.setBuyOnlyCandy(this);
        // The screen hidden under the preference screen is picked by the type of fragmentBack; any
        // type other than candy or category is treated as the dynamic combo.
        if (fragmentBack instanceof CandyFragment) {
            addFragment(candyPreferenceFragment, candyFragment);
        } else if (fragmentBack instanceof CategoryFragment) {
            addFragment(candyPreferenceFragment, categoryFragment);
        } else {
            addFragment(candyPreferenceFragment, dynamicComboFragment);
        }
    }

    @Override
    public void onGoToPreference(Compra compra, Item item, Fragment fragmentBack, Product comboParentProduct, boolean comboParentIsSelectable) {
        candyPreferenceFragment = new CandyPreferenceFragment();
        candyPreferenceFragment.setData(compra, item, fragmentBack, comboParentProduct, comboParentIsSelectable);
        candyPreferenceFragment.setBuyOnlyCandy(this);
        if (fragmentBack instanceof CandyFragment) {
            addFragment(candyPreferenceFragment, candyFragment);
        } else if (fragmentBack instanceof CategoryFragment) {
            addFragment(candyPreferenceFragment, categoryFragment);
        } else {
            addFragment(candyPreferenceFragment, dynamicComboFragment);
        }
    }

    @Override
    public void onReturnCandyFragment(Compra compra, Item item) {
        // If the candy screen reference was cleared, a new one is built from the purchase before
        // it receives the item.
        if (candyFragment == null) {
            candyFragment = new CandyFragment();
            candyFragment.setData(compra);
        }

        candyFragment.updateItem(item);
        // The combo screen is removed and its reference cleared, marking it as closed for
        // onBackPressed.
        hideFragment(candyFragment, dynamicComboFragment);
        dynamicComboFragment = null;
    }

    @Override
    public void onReturnCandyFragment(Compra compra, ArrayList<Item> items) {
        if (candyFragment == null) {
            candyFragment = new CandyFragment();
            candyFragment.setData(compra);
        }

        candyFragment.updateItem(items);
        // The category screen is removed and its reference cleared, so onBackPressed will no
        // longer route to it.
        hideFragment(candyFragment, categoryFragment);
        categoryFragment = null;
    }

    @Override
    public void onGoToCategory(Compra compra, Category category) {
        // Opens a category over the candy screen, with this fragment listening for navigation and
        // for item updates.
        categoryFragment = new CategoryFragment();
        categoryFragment.setListenerGoTo(this);
        categoryFragment.setListenerUpdateItem(this);
        categoryFragment.setData(compra, category);
        addFragment(categoryFragment, candyFragment);
    }

    @Override
    public void onGoToDynamicCombo(Compra compra, Item item) {
        // Opens a dynamic combo over the candy screen, with this fragment listening for
        // navigation.
        dynamicComboFragment = new DynamicComboFragment();
        dynamicComboFragment.setListenerGoTo(this);
        dynamicComboFragment.setData(compra, item);
        addFragment(dynamicComboFragment, candyFragment);
    }

    @Override
    public void onReturnItemMovie() {
        // Clearing the candy reference makes a later back press skip the candy screen; the flag
        // stops the empty-list redirect from sending the user back to candy.
        candyFragment = null;
        onBackPressed = true;
        bottomNavigationView.setSelectedItemId(R.id.menu_pelicula);
    }

    /**
     * Closes the preference screen and passes the chosen product back to the combo, category or
     * candy screen that opened it, rebuilding the combo or candy screen if its reference was cleared.
     */
    @Override
    public void onBackCandy(Compra compra, Item item, Fragment fragmentBack, Product productSelected) {
        // A combo return updates the chosen product in the combo list. A category return is taken
        // only while the category screen is still open, and it refreshes both the candy and
        // category lists.
        if (fragmentBack instanceof DynamicComboFragment) {
            if (dynamicComboFragment == null) {
                dynamicComboFragment = new DynamicComboFragment();
                dynamicComboFragment.setData(compra, item);
            }
            dynamicComboFragment.notifyAdapter(item, productSelected);
            hideFragment(dynamicComboFragment, candyPreferenceFragment);
        } else if (fragmentBack instanceof CategoryFragment && categoryFragment != null) {
            candyFragment.updateItem(item);
            categoryFragment.updateItem(item);
            hideFragment(categoryFragment, candyPreferenceFragment);
        } else {
            if (candyFragment == null) {
                candyFragment = new CandyFragment();
                candyFragment.setData(compra);
            }
            candyFragment.updateItem(item);
            hideFragment(candyFragment, candyPreferenceFragment);
        }
        candyPreferenceFragment = null;
    }

    @Override
    public void onUpdateItem(Item item) {
        // Category screens push item changes here; they are passed to the candy screen only while
        // one exists.
        if(candyFragment != null) {
            candyFragment.updateItem(item);
        }
    }
}
