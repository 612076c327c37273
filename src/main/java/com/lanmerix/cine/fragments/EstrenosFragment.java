/*
 * Lists movie releases in a grid that the user can refresh with a swipe. An AsyncTask reads the
 * releases from EstrenosDAO. On the first load its result builds the grid; after a refresh it is
 * swapped into the existing adapter. A refresh asks SyncUtils to sync when online, and that sync
 * calls back onResponse, which starts a new load whatever the outcome. The task in flight is held
 * in mCurrentTask so that onStop can cancel it and onStart can start it again.
 */
package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.EstrenosDAO;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.EstrenosAdapter;
import com.lanmerix.cine.views.decorators.ItemOffsetDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Fragment que muestra un listado de estrenos.
 */
public class EstrenosFragment extends Fragment implements IRespuestaAsincrona {

    /**
     * Latest load task. It is replaced on each new load and checked by onStop and onStart.
     */
    private AsyncTask mCurrentTask = null;

    /**
     * Last loaded list, which is also the adapter's data. It is kept across failed reloads so the
     * grid does not empty on an error.
     */
    private ArrayList<Estreno> mEstrenos = null;

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRvEstrenos = null;
    private EstrenosAdapter mAdapter;

    private View mLayoutEmpty = null;

    /**
     * Read from resources in onActivityCreated, so the column count can differ by configuration.
     * setupUI relies on it being set first.
     */
    private static int NUM_COLUMNS;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.estrenos, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NUM_COLUMNS = getResources().getInteger(R.integer.cantidad_columnas);

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Swipe stays off until setupUI has built the grid and adapter, because a refresh result
        // is swapped into mAdapter.
        mSwipeRefreshLayout.setEnabled(false);

        mCurrentTask = new LoadEstrenos().execute();

    }

    private class LoadEstrenos extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the DAO throws, which onPostExecute reads as a failed load.
         */
        ArrayList<Estreno> estrenos = null;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                EstrenosDAO dao = EstrenosDAO.getInstance(getActivity());
                estrenos = dao.getEstrenos();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Example: if the first load fails, mEstrenos becomes an empty list; if a later
            // refresh fails, the earlier list stays in place.
            if(estrenos != null) {
                mEstrenos = estrenos;
            } else if(mEstrenos == null) {
                mEstrenos = new ArrayList<>();
            }

            if(mEstrenos != null) {
                Log.i("CANT ESTRENOS", String.valueOf(mEstrenos.size()));
            }

            // A spinning refresh layout marks this load as the result of a swipe. Any other load,
            // such as the first one, builds the grid through setupUI.
            if(!mSwipeRefreshLayout.isRefreshing()) {
                setupUI();
            } else {
                // Only a successful reload replaces the adapter's data. On failure the old items
                // stay on screen.
                if(estrenos != null) {
                    mAdapter.swap(mEstrenos);
                }
                mSwipeRefreshLayout.setRefreshing(false);

                // A failed reload keeps the previous list, so mEstrenos is never null here.
                if(mEstrenos.isEmpty()) {
                    showEmpty(true);
                } else {
                    showEmpty(false);
                }

            }

        }
    }

    private void setupUI() {

        if(getView() != null && getActivity() != null && isAdded()) {

            mRvEstrenos = getView().findViewById(R.id.estrenos_recycler_view);
            mRvEstrenos.setItemAnimator(new SlideInUpAnimator());
            mRvEstrenos.setHasFixedSize(true);

            // The grid width comes from NUM_COLUMNS, read earlier in onActivityCreated.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), NUM_COLUMNS);
            mRvEstrenos.setLayoutManager(layoutManager);

            ItemOffsetDecoration itemDecoration = new
                    ItemOffsetDecoration(getActivity(), R.dimen.grid_item_offset);
            mRvEstrenos.addItemDecoration(itemDecoration);

            // Up to 150 off-screen item views are kept cached rather than rebound.
            mRvEstrenos.setItemViewCacheSize(150);
            mRvEstrenos.setDrawingCacheEnabled(true);
            mRvEstrenos.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            mAdapter = new EstrenosAdapter(getActivity(), mEstrenos);
            mRvEstrenos.setAdapter(mAdapter);

            mSwipeRefreshLayout.setEnabled(true);

        /*Permite que la lista se actualice con un swipe*/
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshEstrenos();
                }
            });

            mLayoutEmpty = getView().findViewById(R.id.tvEmpty);

            // mEstrenos is never null here; an empty list swaps the grid for the
            // empty-state view.
            if(mEstrenos.isEmpty()) {
                showEmpty(true);
            }


        }
    }

    /**
     * Relies on setupUI having found both views. Until the grid is built, both fields are null.
     */
    private void showEmpty(boolean show) {

        if(show) {

            mRvEstrenos.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);

        } else {

            mRvEstrenos.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);

        }

    }

    /*Actualiza lista de estrenos*/
    private void refreshEstrenos(){

        // Syncing needs a connection. The result comes back later through onResponse on this
        // fragment.
        if(InternetUtils.connected(getActivity())) {

            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.syncEstrenos(this);

        }else{
            // se mostrará un mensaje que no hay conexión a internet
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion,
                    getActivity(), getView(), requireContext())
                    .showFragmentMultipleBarTop(2);

            // Offline there is no callback to stop the spinner, so it is stopped here.
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onResponse(boolean success, String msgError) {

        // The sync may finish after the fragment has left the screen, and then nothing is
        // reloaded.
        if(getView() != null && getActivity() != null && isAdded()) {

            if(!success) {
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_al_sincronizar,
                        getActivity(), getView(), requireContext()).showFragmentMultipleBarTop(2);
            }

            // A failed sync still reloads the list, and that load is what stops the refresh
            // spinner in onPostExecute.
            mCurrentTask = new LoadEstrenos().execute();

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts only a load that onStop cancelled. A task that finished normally is not run
        // again.
        if (mCurrentTask != null && mCurrentTask.isCancelled()) {
            mCurrentTask = new LoadEstrenos().execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only a running load is cancelled, with interruption allowed, so its onPostExecute does
        // not run while the fragment is stopped.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {

            mCurrentTask.cancel(true);

        }

    }
}
