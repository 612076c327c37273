/*
 * Shows the showtimes still left today in a pull-to-refresh list, reading them from the local
 * database through FuncionesDAO in a background task. At start, if ApplicationData marks the data
 * as current, the fragment loads at once; otherwise it syncs through SyncUtils and loads only
 * after onResponse reports success. From midnight until 6 a.m. it queries yesterday's date with a
 * late-night flag and labels the list with yesterday's weekday. LoadFunciones.onPostExecute either
 * builds the list through setupUI or swaps data into the existing adapter, depending on the
 * spinner state and isFuncionSyncronize. Each pull calls the IRefreshData listener and then
 * resyncs, so setRefreshListener must be called before the view is created.
 */
package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.adapters.ProximasFuncionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class ProximasFuncionesFragment extends Fragment implements IRespuestaAsincrona {
    private RecyclerView mRvFunciones = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * The application object, cast to this type; after each setup it reports the weekday event
     * through it.
     */
    private CinexoCorpActivity mCinexoCorpActivity;
    private View mSeparator;
    private CustomTextView tvDia;
    private CustomTextViewBold tvNoFunciones;

    private RelativeLayout mRlNoFunciones;

    /**
     * Both refresh listeners call this directly, so it must be set through setRefreshListener
     * before the user can pull.
     */
    private IRefreshData mListenerRefreshData;


    /**
     * Set when a late-night load starts; it selects yesterday's weekday label and the late-night
     * empty message.
     */
    private boolean trasnoche = false;

    private AsyncTask mCurrentTask = null;
    private ArrayList<Funcion> mFunciones = null;

    private ProximasFuncionesAdapter mAdapter;

    /**
     * Set when the fragment starts with a sync because its data is stale. onPostExecute then calls
     * setupUI even though the spinner is on, because no adapter exists yet.
     */
    private boolean isFuncionSyncronize = false;

    public void setRefreshListener(IRefreshData listenerRefreshData) {
        this.mListenerRefreshData = listenerRefreshData;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.proximas_funciones, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();

        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Disabled until setupUI or showError enables it.
        mSwipeRefreshLayout.setEnabled(false);
        // Registered here so a pull works after showError even when setupUI never ran; setupUI
        // later installs an identical listener.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mListenerRefreshData.onSynchronize();
                refreshFunciones();
            }
        });

        init();

        // Current data is read straight from the database. Stale data is synced first, and
        // onResponse then starts the load.
        if (ApplicationData.isDataUpToDate(requireContext())) {
            // Example: at 01:30 on a Tuesday this loads Monday's date with time "01:30" and the
            // late-night flag set.
            if (isLateNigth()) {
                mCurrentTask = new LoadFunciones(getFechaAyer(), getHoraActual(), true).execute();
                trasnoche = true;
            } else {
                mCurrentTask = new LoadFunciones(getFechaActual(), getHoraActual(), false).execute();
            }

        } else {
            // The spinner is switched on before the sync, so onPostExecute sees it refreshing and
            // uses isFuncionSyncronize to decide what to do.
            mSwipeRefreshLayout.setRefreshing(true);
            isFuncionSyncronize = true;
            refreshFunciones();
        }
    }

    /**
     * Looks the views up early, so showError and showEmpty can use them even when setupUI has not
     * run.
     */
    private void init(){
        if (getView() == null || getActivity() == null || !isAdded()) return;
        mRvFunciones = (RecyclerView) getView().findViewById(R.id.rv_funciones);
        mRlNoFunciones = (RelativeLayout) getView().findViewById(R.id.layout_no_hay_funciones);
        tvNoFunciones = (CustomTextViewBold) getView().findViewById(R.id.tv_no_funciones);
        mSeparator = getView().findViewById(R.id.divider);
        tvDia = (CustomTextView) getView().findViewById(R.id.tv_day);
    }

    private void setupUI() {
        if (getView() == null || getActivity() == null || !isAdded()) return;


        if (trasnoche) {
            tvDia.setText(getDiaAyer());
        } else {
            tvDia.setText(getDiaActual());
        }

        mRvFunciones.setItemAnimator(new SlideInUpAnimator());
        mRvFunciones.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider);
        mRvFunciones.addItemDecoration(dividerItemDecoration);

        // Keeps up to 150 off-screen item views cached, so they are not rebound while scrolling.
        mRvFunciones.setItemViewCacheSize(150);
        mRvFunciones.setDrawingCacheEnabled(true);
        mRvFunciones.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // A new adapter is created on each call; mFunciones is set here because setupUI is only
        // reached from onPostExecute after it assigns the list.
        mAdapter = new ProximasFuncionesAdapter(requireContext(), mFunciones);
        mRvFunciones.setAdapter(mAdapter);

        mSwipeRefreshLayout.setEnabled(true);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mListenerRefreshData.onSynchronize();
                refreshFunciones();
            }
        });

        mRvFunciones.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (mFunciones.isEmpty()) {
            showEmpty(true);
        } else {
            showEmpty(false);
        }

        //Report the functions event for today
        mCinexoCorpActivity.eventFuntionsToday(getDiaActualNumero());
    }

    /**
     * Stops the spinner and leaves pulling enabled for a retry. When isNetworkAvailable is false
     * it shows the no-connection message, otherwise the sync-error message, and in both cases the
     * list area is replaced by the error text.
     */
    private void showError(boolean isNetworkAvailable){
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        if (!isNetworkAvailable) {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), requireContext()).showFragmentMultipleBarTop(2);
        }else {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_al_sincronizar, getActivity(), getView(), requireContext()).showFragmentMultipleBarTop(2);
        }

        tvNoFunciones.setText(getString(R.string.msg_error_al_sincronizar));
        mSeparator.setVisibility(View.GONE);
        mRvFunciones.setVisibility(View.GONE);
        tvDia.setVisibility(View.GONE);
        mRlNoFunciones.setVisibility(View.VISIBLE);
    }

    // Show No Funciones
    private void showEmpty(boolean showEmpty) {
        // Every path through here ends the refresh indicator. The empty message depends on
        // trasnoche.
        mSwipeRefreshLayout.setRefreshing(false);

        if (!showEmpty) {
            mRvFunciones.setVisibility(View.VISIBLE);
            mRlNoFunciones.setVisibility(View.GONE);

        } else {
            if (trasnoche) {
                tvNoFunciones.setText(getString(R.string.trans_tariff_no_function_trasnoche));
                mRvFunciones.setVisibility(View.GONE);
                mRlNoFunciones.setVisibility(View.VISIBLE);

            } else {
                tvNoFunciones.setText(getString(R.string.trans_tariff_no_function_day));
                mRvFunciones.setVisibility(View.GONE);
                mRlNoFunciones.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Today's date as yyyy-MM-dd in the device's default time zone, which is the date format sent
     * to the DAO query.
     */
    private String getFechaActual() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(date);
    }

    /**
     * Uses the 24-hour clock, so the hour part that isLateNigth parses runs from 00 to 23.
     */
    private String getHoraActual() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return sdf.format(date);
    }

    /**
     * Calendar.add rolls across month and year boundaries, so the first of a month becomes the
     * last day of the previous month.
     */
    private String getFechaAyer() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        calendar.add(Calendar.DATE, -1);

        Date date = new Date(calendar.getTimeInMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(date);
    }

    //Day Current
    private String getDiaActual() {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each value is mapped to
        // an uppercase Spanish name.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());


        String diaActual = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                diaActual = "DOMINGO";
                break;
            case 2:
                diaActual = "LUNES";
                break;
            case 3:
                diaActual = "MARTES";
                break;

            case 4:
                diaActual = "MIÉRCOLES";
                break;
            case 5:
                diaActual = "JUEVES";
                break;
            case 6:
                diaActual = "VIERNES";
                break;
            case 7:
                diaActual = "SÁBADO";
                break;
        }
        return diaActual;
    }

    //Day yestarday (Trasnoche)
    private String getDiaAyer() {
        // Uses the same mapping as getDiaActual, applied after moving the calendar back one day,
        // to label late-night lists.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        calendar.add(Calendar.DATE, -1);

        String diaActual = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                diaActual = "DOMINGO";
                break;
            case 2:
                diaActual = "LUNES";
                break;
            case 3:
                diaActual = "MARTES";
                break;

            case 4:
                diaActual = "MIÉRCOLES";
                break;
            case 5:
                diaActual = "JUEVES";
                break;
            case 6:
                diaActual = "VIERNES";
                break;
            case 7:
                diaActual = "SÁBADO";
                break;
        }
        return diaActual;
    }

    /**
     * True for hours 0 through 5: "05:59" gives 5, so true, and "06:00" gives 6, so false.
     */
    private boolean isLateNigth() {
        String hora = getHoraActual();
        String[] horaArray = hora.split(":");

        return Integer.parseInt(horaArray[0]) >= 0 && 6 > Integer.parseInt(horaArray[0]);
    }

    /**
     * Converts Calendar's Sunday-first numbering to a Monday-first scale: Monday (2) becomes 1 and
     * Sunday (1) becomes 7.
     */
    private int getDiaActualNumero() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        int diaActual = 0;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                diaActual = 7;
                break;
            case 2:
                diaActual = 1;
                break;
            case 3:
                diaActual = 2;
                break;

            case 4:
                diaActual = 3;
                break;
            case 5:
                diaActual = 4;
                break;
            case 6:
                diaActual = 5;
                break;
            case 7:
                diaActual = 6;
                break;
        }

        return diaActual;
    }

    /**
     * When online, the sync result arrives in onResponse; when offline, the error view is shown
     * immediately.
     */
    private void refreshFunciones() {
        if (InternetUtils.connected(getActivity())) {
            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.syncFunciones(this);

        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            showError(false);
        }
    }

    @Override
    public void onResponse(boolean success, String msg) {
        if (getView() == null || getActivity() == null || !isAdded()) return;

        if (!success) {
            ApplicationData.setDataUpToDate(requireContext(), false);
            showError(true);

        } else {
            ApplicationData.setDataUpToDate(requireContext(), true);
            if (isLateNigth()) {

                mCurrentTask = new LoadFunciones(getFechaAyer(), getHoraActual(), true).execute();
                trasnoche = true;
            } else {
                mCurrentTask = new LoadFunciones(getFechaActual(), getHoraActual(), false).execute();
            }
        }
    }



    /**
     * The query runs off the main thread, and onPostExecute applies the result on the main thread.
     */
    private class LoadFunciones extends AsyncTask<Void, Void, Void> {
        ArrayList<Funcion> funciones = null;
        String mFecha = null;
        String mHora = null;
        boolean isLateNigth;

        public LoadFunciones(String fecha, String hora, boolean is) {
            this.mFecha = fecha;
            this.mHora = hora;
            this.isLateNigth = is;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            funciones = FuncionesDAO.getInstance(getActivity()).getFuncionesPorHoraDia(mFecha, mHora, isLateNigth);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Keeps only showtimes that have a linked movie; for example, 10 rows with 2 lacking a
            // movie leave 8. A new list is built each time.
            mFunciones = new ArrayList<>();
            for(Funcion funcion : funciones){
                if(funcion.getPelicula() != null) {
                    mFunciones.add(funcion);
                }
            }
            if(mFunciones != null) {
                Log.e("CANT FUNCIONES", String.valueOf(mFunciones.size()));
            }
            // Spinner off means a first load from current data, so the UI is built. Spinner on
            // without isFuncionSyncronize means a user pull, so the data is swapped into the
            // existing adapter. Spinner on with the flag means the initial sync, so setupUI builds
            // the list.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                setupUI();
            } else {
                if (!isFuncionSyncronize) {
                    mAdapter.swap(mFunciones);
                    mSwipeRefreshLayout.setRefreshing(false);


                    if (mFunciones.isEmpty()) {
                        showEmpty(true);
                    } else {
                        showEmpty(false);
                    }

                } else {
                    setupUI();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the load only when onStop cancelled the previous task; the date and time are
        // recomputed so the window matches the current clock.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            if (isLateNigth()) {
                mCurrentTask = new LoadFunciones(getFechaAyer(), getHoraActual(), true).execute();
                trasnoche = true;
            } else {
                mCurrentTask = new LoadFunciones(getFechaActual(), getHoraActual(), false).execute();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only a running task; onStart uses the cancelled state to decide whether to
        // reload.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCurrentTask.cancel(true);
        }
    }


    /**
     * Supplied by the host; onSynchronize is called at the start of each pull, before the resync.
     */
    public interface IRefreshData {
        void onSynchronize();
    }
}
