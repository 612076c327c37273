/*
 * Shows showtimes as a ViewPager with one tab per date, where each tab is a FuncionesFragment for
 * codPelicula and that date. LoadFechas asks FuncionesDAO for the dates on a background thread,
 * using today's date or, between 00:00 and 05:59, yesterday's. Its onPostExecute builds the whole
 * UI when no refresh is showing; during a refresh it rebuilds only the pager. A refresh runs
 * SyncUtils.syncTodo, whose onResponse callback starts a new LoadFechas. onStop cancels a running
 * load and onStart restarts a cancelled one.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Clase que maneja lo referente a la cartelera de funciones
 */
public class CarteleraFragment extends Fragment implements IRespuestaAsincrona {

    /**
     * Holds the latest LoadFechas so onStop can cancel it and onStart can see that it was
     * cancelled.
     */
    private AsyncTask mCurrentTask = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    public ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Dates from the last finished LoadFechas. Null or empty produces a pager with no tabs.
     */
    private ArrayList<String> mFechas = null;
    private View mParentLayout;
    /**
     * -1 until setCodPelicula is called. It is passed to every LoadFechas and FuncionesFragment,
     * so set it before onActivityCreated starts the first load.
     */
    private int codPelicula = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cartelera, container, false);
        return view;
    }

    public void setCodPelicula(int codPelicula) {
        this.codPelicula = codPelicula;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Swipe starts disabled. The first load starts here because its onPostExecute calls
        // setupUI, which needs getView().
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setEnabled(false);
        // For example, at 01:30 yesterday's date is queried, and at 06:00 today's.
        if (isLateNigth()) {
            mCurrentTask = new LoadFechas(this.codPelicula, getFechaAyer()).execute();
        } else {
            mCurrentTask = new LoadFechas(this.codPelicula, getFechaActual()).execute();
        }
    }

    private void setupUI() {
        // Returns quietly if the fragment was detached while LoadFechas was running.
        if (getView() == null || getActivity() == null || !isAdded())
            return;

        mParentLayout = getView().findViewById(R.id.cartelera_parent_layout);
        viewPager = initSetupViewPager();
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs_cartelera);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the pager needs
        // its adapter before this line and before setCustomFontTabs.
        tabLayout.setupWithViewPager(viewPager);
        setCustomFontTabs();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFunciones();
            }
        });
    }

    /**
     *  Metodo para personalizar el tabs con tipografia.
     */
    public void setCustomFontTabs() {
        // Replaces each tab's label with a white TextView in the regular font asset. The first
        // tab, which is selected at start, gets the bold asset.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(getContext());
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
                textView.setTypeface(myTypeface);
                tab.setCustomView(textView);
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                ViewGroup.LayoutParams params = textView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setText(tab.getText());
                if (i == 0) {
                    Typeface myTypeface2 = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Bold.ttf");
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                    textView.setTypeface(myTypeface2);
                }
            }
        }

        // Selection swaps the custom label between the bold and regular font assets, loading the
        // Typeface from assets on every change; the colour stays white in both states.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The custom view is the TextView that the loop above set on this tab.
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Bold.ttf");
                textView.setTypeface(myTypeface);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "Product Sans Regular.ttf");
                textView.setTypeface(myTypeface);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private ViewPager initSetupViewPager() {
        // Returns null without setting an adapter when the layout has no pager view.
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.cartelera_viewpager);
        if (viewPager != null)
            setupViewPager(viewPager);
        return viewPager;
    }

    private void refreshFunciones() {
        // When offline, the spinner is stopped here because no onResponse callback will follow.
        if (InternetUtils.connected(getActivity())) {
            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.syncTodo(this);

        } else {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), requireContext())
                    .showFragmentMultipleBarTop(2);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // A new adapter on every call replaces all old pages, one page per date in the order the
        // DAO returned them.
        Adapter adapter = new Adapter(getChildFragmentManager());
        if (mFechas != null && !mFechas.isEmpty()) {

            for (String fecha : mFechas) {
                FuncionesFragment funcionesFragment = new FuncionesFragment();
                funcionesFragment.setData(this.codPelicula, fecha);

                // The tab title is the formatted date, or the raw date when the formatter returns
                // null. It is then uppercased with dots removed, so "abc." becomes "ABC".
                String dateTab = DateUtils.formatoApiShortToFormatoFuncion(fecha);
                if (dateTab == null) {
                    dateTab = fecha;
                }

                adapter.addFragment(funcionesFragment, dateTab.toUpperCase().replace(".", ""));
            }
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Metodo para determinar si esta en horario de madrugada
     * Entre las 12:00:00 a las 05:59:59 AM
     * @return boolean
     */
    private boolean isLateNigth() {
        // Reads the hour from an "HH:mm" string: "05:59" gives 5, which is true, and "06:00" gives
        // 6, which is false. The >= 0 test always holds for HH.
        String[] hours = getHoraActual().split(":");
        return Integer.parseInt(hours[0]) >= 0 && 6 > Integer.parseInt(hours[0]);
    }

    /**
     * Metodo para obtener la hora actual en formato string
     * @return String
     */
    private String getHoraActual() {
        Calendar calendario = Calendar.getInstance();
        calendario.setTimeZone(TimeZone.getDefault());
        Date date = new Date(calendario.getTimeInMillis());
        // HH is the 24-hour field, so 1 PM formats as "13:00". The formatter uses the default time
        // zone.
        SimpleDateFormat formateadorShort = new SimpleDateFormat("HH:mm");
        return formateadorShort.format(date);
    }

    /**
     * Metodo para obtener la fecha del dia anterior
     *
     * @return String
     */
    private String getFechaAyer() {
        Calendar calendario = Calendar.getInstance();
        calendario.setTimeZone(TimeZone.getDefault());
        // add(DATE, -1) rolls across month and year boundaries, so the first of a month gives the
        // last day of the previous month.
        calendario.add(Calendar.DATE, -1);
        Date date = new Date(calendario.getTimeInMillis());
        SimpleDateFormat formateadorShort = new SimpleDateFormat("yyyy-MM-dd");
        return formateadorShort.format(date);
    }

    /**
     * Metodo para obtener la fecha del dia actual
     *
     * @return String
     */
    private String getFechaActual() {
        Calendar calendario = Calendar.getInstance();
        calendario.setTimeZone(TimeZone.getDefault());
        Date date = new Date(calendario.getTimeInMillis());
        // Same yyyy-MM-dd pattern as getFechaAyer; this is the form LoadFechas passes to
        // FuncionesDAO.
        SimpleDateFormat formateadorShort = new SimpleDateFormat("yyyy-MM-dd");
        return formateadorShort.format(date);
    }

    @Override
    public void onResponse(boolean isSuccess, String codigoCompra) {
        // A failed sync still reloads the dates through FuncionesDAO after showing the error
        // snackbar, which also ends the refresh in onPostExecute.
        if (!isSuccess) {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildFragment(R.string.msg_error_al_sincronizar, getActivity(), getView(), requireContext())
                    .showFragmentMultipleBarTop(2);
        }

        if (isLateNigth()) {
            mCurrentTask = new LoadFechas(this.codPelicula, getFechaAyer()).execute();
        } else {
            mCurrentTask = new LoadFechas(this.codPelicula, getFechaActual()).execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts only a load that onStop cancelled; a finished task or a missing task is left
        // alone.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            if (isLateNigth()) {
                mCurrentTask = new LoadFechas(this.codPelicula, getFechaAyer()).execute();
            } else {
                mCurrentTask = new LoadFechas(this.codPelicula, getFechaActual()).execute();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A cancelled AsyncTask skips onPostExecute, so a stopped fragment does not rebuild its
        // UI.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCurrentTask.cancel(true);
        }
    }

    /**
     *  Acción que realizara la consulta de las fechas de funciones
     */
    private class LoadFechas extends AsyncTask<Void, Void, Void> {

        /**
         * fechas stays null if the DAO returns null, and mDate is the yyyy-MM-dd date handed to
         * the DAO.
         */
        ArrayList<String> fechas = null;
        String mDate;
        int codPelicula = -1;

        public LoadFechas(int codPelicula, String date) {
            this.codPelicula = codPelicula;
            this.mDate = date;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The DAO query runs off the main thread, and its result reaches the fragment's fields
            // only in onPostExecute.
            fechas = FuncionesDAO
                    .getInstance(getActivity())
                    .getFechasPelicula(this.mDate, codPelicula);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. With no spinner showing, this is a first load or a restart,
            // so the whole UI is built; during a refresh only the pager is rebuilt and the spinner
            // is stopped.
            mFechas = fechas;
            if (mFechas != null) {
                Log.i("CANT FECHAS", String.valueOf(mFechas.size()));
            }

            if (!mSwipeRefreshLayout.isRefreshing()) {
                setupUI();
            } else {
                initSetupViewPager();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Setup de los tabs de funciones
     *
     */
    static class Adapter extends FragmentPagerAdapter {
        /**
         * Parallel lists filled together by addFragment, so index i in both lists describes the
         * same tab and page.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mFragmentTitles.get(position);
        }
    }
}
