package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.interfaces.ISyncAnuncios;
import com.lanmerix.cine.models.Anuncio;
import com.lanmerix.cine.remote.pojos.AnunciosResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.AnunciosAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fragmento para mostrar listado de anuncios publicitarios.
 */
public class AnunciosFragment extends Fragment implements ISyncAnuncios {

    // declaracion de variables
    private AnunciosAdapter mAdapter;
    private AsyncTask mCurrentTask = null;
    private ArrayList<Anuncio> mAnuncios = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRvAnuncios = null;
    private View mLayoutEmpty = null;

    // archivo: anuncios.xml
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.anuncios, container, false);
        return view;
    }

    /**
     * True until the first sync response. While true, the response builds the whole UI; after that
     * it only swaps the adapter data.
     */
    private boolean firstTime = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // redeterminar el umbral en el que el gesto de deslizar la lista.
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Kept disabled until setupUI has built the list, so a swipe cannot start a sync before
        // the adapter exists.
        mSwipeRefreshLayout.setEnabled(false);

        // detectar gestos de deslizamientos
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // sacar todos los anuncios a partir del sincronizador
                syncAnuncios();
            }
        });
    }

    // inicializar la instancia de interfaz grafica de usuario y otros eventos.
    private void setupUI() {
        // Also called from async responses that may arrive after the fragment is detached, so
        // views must be checked first.
        if (getView() == null || getActivity() == null || !isAdded()) {
            return;
        }

        if (mAnuncios == null) {
            mAnuncios = new ArrayList<>();
        }

        //init
        mLayoutEmpty = getView().findViewById(R.id.layout_empty);
        mRvAnuncios = (RecyclerView) getView().findViewById(R.id.anuncios_recycler_view);

        // Si las modificaciones en el contenido no cambia el layout size del RecyclerView.
        // entonces se puede estabilizar el layout.
        mRvAnuncios.setHasFixedSize(true);
        // LayoutManager - para orientar y reciclar los elementos vistos.
        // segundo parametro:  1 es la orientacion vertical
        // tercer parametro: false para no establecer la orientacion inversa del diseño
        mRvAnuncios.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        // The adapter receives the current list object, so later changes go through swap() and not
        // through replacing the field.
        mAdapter = new AnunciosAdapter(mAnuncios, getActivity(), (MainActivity) getActivity());
        mRvAnuncios.setAdapter(mAdapter);

        // Habilitar el gesto de deslizamiento
        mSwipeRefreshLayout.setEnabled(true);

        // validar si la app tiene conexion a internet
        if (InternetUtils.connected(getActivity())) {
            // Ejecuta en UI Thread
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // mostrar el indicador de actualizacion
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
            // Sincronizar entre servidor y fuentes remotas para actualizar sus respectivos datos
            syncAnuncios();
        } else {
            // Mensaje informativo sin conexion a internet
            CustomSnackBarUtils.Builder.getInstance()
                    .buildFragment(R.string.msg_sin_conexion, getActivity(), getView()
                            , requireContext()).showFragmentMultipleBarTop(2);
        }

        // Condicion para mostrar mensajes, si la lista esta vacia o no.
        if (mAnuncios.isEmpty()) {
            showEmpty(true);
        } else {
            showEmpty(false);
        }
    }

    // mensaje informativo si esta vacia
    private void showEmpty(boolean isShow) {
        if (isShow) { // esta vacia
            mRvAnuncios.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else { // tiene contenido
            mRvAnuncios.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    // metodo de la clase SyncUtils para solicitar actualizar servicios de anuncios
    private void syncAnuncios() {
        if (InternetUtils.connected(getActivity())) {
            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.getAnuncios(this);
        } else {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), requireContext())
                    .showFragmentMultipleBarTop(2);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponseAnuncios(boolean isSuccess, AnunciosResponse anunciosResponse) {

        // The indicator is stopped before the detach check, so it never stays spinning.
        mSwipeRefreshLayout.setRefreshing(false);
        if (getView() == null || getActivity() == null || !isAdded()) {
            return;
        }

        if (isSuccess && anunciosResponse != null) {

            // Obtener la lista de anuncios obtenidos del servicio.
            mAnuncios = anunciosResponse.getAnuncios(getActivity());

            if (mAnuncios == null) {
                mAnuncios = new ArrayList<>();
            }

            // Dar vuelta a la lista de anuncios.
            Collections.reverse(mAnuncios);

            // The first response after start or onStop rebuilds the UI through setupUI, which
            // itself starts another sync. Later responses only refresh the data.
            if (firstTime) {
                setupUI();
            } else {
                if (mAdapter != null) {
                    // Cargar de nuevo el adaptador con la ultima lista sincronizada.
                    mAdapter.swap(mAnuncios);
                    if (mAnuncios.isEmpty()) {
                        showEmpty(true);
                    } else {
                        showEmpty(false);
                    }
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }
        } else {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildFragment(R.string.msg_error_al_sincronizar, getActivity(), getView(), requireContext())
                    .showFragmentMultipleBarTop(2);
        }

        // Set after handling even on failure, so the next success only swaps the data.
        if (firstTime) {
            firstTime = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reset so that the first response after returning rebuilds the views.
        firstTime = true;

        // Nothing in this class assigns mCurrentTask, so this cancel only acts if it is set
        // somewhere else.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCurrentTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setupUI();
    }
}
