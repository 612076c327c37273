/*
 * Loads today's movies from the local database on a background task and shows them in a grid with
 * a pull-to-refresh gesture and an empty-state view. Each LoadPeliculas run stores its list in
 * mPeliculas; the first run builds the grid in setupUI, and runs started while the refresh spinner
 * is showing swap the new list into the existing adapter instead. A swipe tells the IRefreshData
 * listener, then asks SyncUtils to sync, passing this fragment, whose onResponse records whether
 * data is up to date and starts a fresh load. onStop cancels a running load and onStart restarts a
 * cancelled one.
 */
package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.PeliculasAdapter;
import com.lanmerix.cine.views.decorators.ItemOffsetDecoration;

import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class PeliculasFragment extends Fragment implements IRespuestaAsincrona {


    private static final String PELICULAS = "PELICULAS";
    /**
     * Static, and overwritten from a resource on each onActivityCreated, so the value can change
     * with configuration; setupUI reads it, which is safe because setupUI only runs after the load
     * started there finishes.
     */
    private static int NUM_COLUMNS;

    /**
     * Interfaz para avisar la sincronización y la lista de películas vacía
     */
    public interface IRefreshData {
        /**
         * Called at the start of every swipe refresh, before the connection check, so it runs even
         * when no sync follows.
         */
        void onSynchronize();
        /**
         * Called each time showEmpty(true) runs, on the first load or after a refresh.
         */
        void onEmptyListMovie();
    }

    private PeliculasAdapter mAdapter                = null;

    /**
     * Always the most recently started load; onStop and onStart read its state to cancel and
     * restart it.
     */
    private AsyncTask               mCurrentTask            = null;

    /**
     * Null until the first load finishes; after that it is never null, because the task puts an
     * empty list in place of a failed load.
     */
    private ArrayList<Pelicula>     mPeliculas               = null;

    private SwipeRefreshLayout      mSwipeRefreshLayout     = null;

    private RecyclerView            mRvPeliculas            = null;
    private View                    mLayoutEmpty            = null;
    private MainBillboardFragment   mainBillboardFragment;
    private IRefreshData            mListenerRefreshData;

    /**
     * Must be set before the first load finishes or any swipe happens, since showEmpty and the
     * refresh listener call it with no null check.
     */
    public void setRefreshListener(IRefreshData listenerRefreshData){
        mListenerRefreshData = listenerRefreshData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.peliculas, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NUM_COLUMNS = getResources().getInteger(R.integer.cantidad_columnas);
        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // The distance is in pixels the user must drag before a refresh fires.
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Stays disabled until setupUI has created mAdapter, so a refresh can never reach the swap
        // branch of onPostExecute without an adapter.
        mSwipeRefreshLayout.setEnabled(false);
        mCurrentTask = new LoadPeliculas().execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load cancelled in onStop is started again when the fragment is visible once more.
        if (mCurrentTask != null && mCurrentTask.isCancelled())
            mCurrentTask = new LoadPeliculas().execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a running task is cancelled; AsyncTask then skips onPostExecute, which is why
        // onStart must start a new load.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING)
            mCurrentTask.cancel(true);
    }

    /**
     * Configura la vista principal
     */
    private void setupUI() {
        // If the fragment is detached by the time the load ends, nothing is built and the swipe
        // stays disabled.
        if (getView() != null && getActivity() != null && isAdded()) {
            mRvPeliculas = getView().findViewById(R.id.peliculas_recycler_view);
            mRvPeliculas.setItemAnimator(new SlideInUpAnimator());
            mRvPeliculas.setHasFixedSize(true);
            mRvPeliculas.setLayoutManager(new GridLayoutManager(getActivity(), NUM_COLUMNS));

            ItemOffsetDecoration itemOffsetDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.grid_item_offset);
            mRvPeliculas.addItemDecoration(itemOffsetDecoration);

            // The adapter starts with the same list object the task produced.
            mAdapter = new PeliculasAdapter(getActivity(), mPeliculas);
            mRvPeliculas.setAdapter(mAdapter);

            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mListenerRefreshData.onSynchronize();
                    refreshPeliculas();
                }
            });

            mLayoutEmpty = getView().findViewById(R.id.layout_empty);

            // An empty first load hides the grid and notifies the listener instead of showing an
            // empty grid.
            if (mPeliculas.isEmpty())
                showEmpty(true);
        }
    }

    /**
     * Metodo para mostrar la vista layout_empty.
     *
     * @param show
     */
    private void showEmpty(boolean show) {
        if (show) {
            mRvPeliculas.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);

            mListenerRefreshData.onEmptyListMovie();
        } else {
            mRvPeliculas.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Refrescar peliculas, evento del swipeRefreshLayout
     */
    private void refreshPeliculas() {

        if (InternetUtils.connected(getActivity())) {
            // This fragment is passed as the callback; its onResponse starts the reload.
            new SyncUtils(getActivity()).syncPeliculas(PeliculasFragment.this);
        } else {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), requireContext()).showFragmentMultipleBarTop(2);
            // Offline, no load will follow to clear the spinner, so it is stopped here.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponse(boolean ok, String error) {
        // A callback arriving after the fragment is detached is ignored, so neither the flag nor a
        // reload happens.
        if (getView() != null && getActivity() != null && isAdded()) {
            if (!ok) {
                ApplicationData.setDataUpToDate(requireContext(),false);
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_al_sincronizar, getActivity(), getView(), requireContext()).showFragmentMultipleBarTop(2);
            } else {
                ApplicationData.setDataUpToDate(requireContext(),true);
            }
            // The reload runs after success and after failure, so the grid shows whatever the
            // database holds either way; the spinner is still on, so onPostExecute takes the swap
            // branch.
            mCurrentTask = new LoadPeliculas().execute();
        }
    }

    /**
     * Tarea asincrona para cargar las películas desde la base de datos.
     */
    private class LoadPeliculas extends AsyncTask<Void, Void, Void> {
        ArrayList<Pelicula> peliculas = null;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The query key is today's date formatted by DateUtils, so only movies for the
                // current day are loaded.
                peliculas = PeliculasDAO.getInstance(getActivity())
                        .getPeliculas(DateUtils.calendarToStringApiShort(Calendar.getInstance()));
                FuncionesDAO mFuncionesDAO = FuncionesDAO.getInstance(getActivity());
                if (peliculas != null) {
                    for (Pelicula pelicula : peliculas) {
                        // Each movie's presale state is derived from its showtime dates, looked up
                        // by its code.
                        Pelicula.setPreventa(pelicula, mFuncionesDAO.getFechasFuncionesPelicula(pelicula.getCodigo()));
                    }
                }
            } catch (Exception e) {
                // On failure the exception is only printed; a list that was never loaded is
                // replaced by an empty one.
                e.printStackTrace();
                if (peliculas == null)
                    peliculas = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mPeliculas = peliculas;
            Log.i("CANT PELIS", String.valueOf(mPeliculas.size()));
            // The spinner tells the two paths apart: off means the first load, which builds the
            // whole UI; on means a refresh, which reuses the adapter, clears the spinner and
            // toggles the empty view both ways.
            if (!mSwipeRefreshLayout.isRefreshing()) {
                setupUI();
            } else {
                mAdapter.swap(mPeliculas);
                mSwipeRefreshLayout.setRefreshing(false);
                if (mPeliculas.isEmpty())
                    showEmpty(true);
                else
                    showEmpty(false);
            }
        }
    }
}
