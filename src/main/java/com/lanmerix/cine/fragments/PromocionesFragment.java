/*
 * Shows the promotions of one cinema complex in a pull-to-refresh list. setData must run before
 * the view is set up, because syncPromociones reads mComplejo to build the request.
 * onActivityCreated starts the spinner and, when online, asks SyncUtils for the promotions;
 * offline, it shows an empty list right away. onResponsePromociones receives the result: on the
 * first load it builds the list through setupUI, and on later pulls it swaps the new data into the
 * existing adapter. The adapter gets this fragment as its IDataFinder, so it can resolve movies
 * and showtimes by scanning the lists passed to setData.
 */
package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.interfaces.ISyncPromociones;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.Promocion;
import com.lanmerix.cine.remote.pojos.PromocionesResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.views.adapters.PromocionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class PromocionesFragment extends Fragment implements ISyncPromociones, IDataFinder {

    /**
     * Complex whose id is sent with every promotions request; it is only assigned in setData.
     */
    private Complejo mComplejo;
    private RecyclerView mRvPromociones;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    /**
     * These lists are supplied by setData and are only read by the findPelicula and findFuncion
     * scans.
     */
    private ArrayList<Pelicula> mPeliculas;
    private ArrayList<Funcion> mFunciones;

    private AsyncTask mCurrentTask;

    /**
     * Not null after the first response or an offline start, since every failure path substitutes
     * an empty list.
     */
    private ArrayList<Promocion> mPromociones;

    private PromocionesAdapter mAdapter;

    private TextView mTvEmpty;

    /**
     * Set by refreshPromociones just before a sync, so the next response updates the existing
     * adapter instead of rebuilding the list; the response handler clears it.
     */
    private boolean mIsRefresh = false;

    /**
     * Stores the caller's references as given, so changes the caller makes later to these lists
     * are seen by the lookups.
     */
    public void setData(Complejo complejo, ArrayList<Pelicula> peliculas, ArrayList<Funcion> funciones) {
        this.mComplejo = complejo;
        this.mPeliculas = peliculas;
        this.mFunciones = funciones;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.promociones, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_promos);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setDistanceToTriggerSync(300);
        // Pulling stays disabled until setupUI has created mAdapter and the listener, because a
        // refresh response calls mAdapter.swap.
        mSwipeRefreshLayout.setEnabled(false);

        // Posted rather than called directly, so the indicator is switched on after the layout has
        // been attached.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        if (InternetUtils.connected(getActivity())) {
            syncPromociones();
        } else {
            // The stop is also posted, so it runs after the start queued above; a direct call
            // would run first and the pending start would turn the spinner back on.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            // An offline start goes straight to an empty list, so setupUI shows the empty text and
            // enables pulling for a later retry.
            mPromociones = new ArrayList<>();
            setupUI();
            Snackbar.make(mSwipeRefreshLayout, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponsePromociones(boolean success, PromocionesResponse response) {
        mSwipeRefreshLayout.setRefreshing(false);

        // A failed call and a successful call with no list both become an empty list, so later
        // code can call isEmpty without null checks.
        if (success && response.getPromociones() != null) {
            mPromociones = response.getPromociones();

        } else {
            mPromociones = new ArrayList<>();
        }

        // Example: a first response with 3 promotions goes to setupUI; a later pull that returns 0
        // swaps in the empty list and then shows the empty text.
        if (mIsRefresh) {
            mIsRefresh = false;
            // On a refresh the empty view is toggled to match the new data.
            mAdapter.swap(mPromociones);
            showEmpty(mPromociones.isEmpty());
        } else {
            setupUI();
        }
    }

    private void setupUI() {

        // Returns early when the response arrives after the fragment has lost its view or
        // activity; in that case mAdapter stays unset.
        if (getView() == null || getActivity() == null || !isAdded()) return;

        mTvEmpty = (TextView) getView().findViewById(R.id.tv_empty_promociones);

        mRvPromociones = (RecyclerView) getView().findViewById(R.id.rv_promociones);
        mRvPromociones.setItemAnimator(new SlideInUpAnimator());
        mRvPromociones.setHasFixedSize(true);
        mRvPromociones.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Passes this fragment as the lookup helper, so rows can resolve movies and showtimes
        // through findPelicula and findFuncion.
        mAdapter = new PromocionesAdapter(getActivity(), mPromociones, this);
        mRvPromociones.setAdapter(mAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRvPromociones.addItemDecoration(dividerItemDecoration);

        mSwipeRefreshLayout.setEnabled(true);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPromociones();
            }
        });

        // Only the empty case is handled here; when there are promotions, the views keep their
        // current visibility.
        if (mPromociones.isEmpty()) {
            showEmpty(true);
        }
    }

    /**
     * A refresh starts only when online; offline, the spinner that the gesture started is stopped
     * and mIsRefresh stays false.
     */
    private void refreshPromociones() {
        if (InternetUtils.connected(getActivity())) {
            mIsRefresh = true;
            syncPromociones();
        } else {
            Snackbar.make(mRvPromociones, R.string.msg_sin_conexion, Snackbar.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Both views are looked up in setupUI, so this must not run before setupUI has completed.
     */
    private void showEmpty(boolean empty) {
        if (empty) {
            mRvPromociones.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mRvPromociones.setVisibility(View.VISIBLE);
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public Pelicula findPelicula(int codigo) {
        for (Pelicula pelicula : mPeliculas) {
            if (pelicula.getCodigo() == codigo) {
                return pelicula;
            }
        }

        return null;
    }

    @Override
    public Funcion findFuncion(int idFuncionWeb) {
        for (Funcion funcion : mFunciones) {
            if (funcion.getIdWeb() == idFuncionWeb) {
                return funcion;
            }
        }

        return null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the stored task only while it is running; when no task is stored, nothing
        // happens.
        if (mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCurrentTask.cancel(true);
        }
    }

    /**
     * Creates a new SyncUtils on each call and passes this fragment as the callback, so the result
     * arrives in onResponsePromociones.
     */
    private void syncPromociones() {
        SyncUtils syncUtils = new SyncUtils(getActivity());
        syncUtils.getPromociones(mComplejo.getIdUltracine(), this);
    }

    /**
     * Builds one constant string from concatenated literals and reads no fields; paragraphs are
     * separated by a pair of newline characters.
     */
    private String getTextoLargo() {
        return "Advierten que la exposición al ozono aumenta el riesgo de muerte por dolencia respiratoria\n" +
                "\n" +
                "La presencia del gas ozono en la superficie terrestre tiene un efecto dañino, ya que es tóxica y afecta a la salud del ser humano.\n" +
                "\n" +
                "La larga exposición al ozono, un componente del smog, aumenta el riesgo de muerte por enfermedades respiratorias, según una investigación publicada hoy por “New England Journal of Medicine”.\n" +
                "\n" +
                "En las capas altas de la atmósfera, el gas ozono es un componente natural que protege contra la radiación de los rayos ultravioleta, dañinos para la vida.\n" +
                "\n" +
                "Sin embargo, su presencia en la superficie terrestre tiene un efecto muy distinto, es tóxica y afecta a la salud del ser humano.\n" +
                "\n" +
                "Es el hombre precisamente el culpable de las concentraciones de ozono en las capas más bajas de la atmósfera puesto que el gas se forma como consecuencia de reacciones químicas que se producen, en presencia de luz solar, entre el oxígeno y dióxido de nitrógeno procedente de los tubos de escape de los vehículos y de las fábricas.\n" +
                "\n" +
                "A pesar de que contribuye al efecto invernadero, el ozono se considera un contaminante secundario debido al tiempo que tarda en formarse.\n" +
                "\n" +
                "Ozono\n" +
                "\n" +
                "Ahora, un equipo de investigadores de diversas instituciones, entre ellas las universidades de Nueva York y Ottawa (Canadá), descubrió que la exposición al ozono durante largo plazo tiene consecuencias negativas para la salud del ser humano.\n" +
                "\n" +
                "Estudios anteriores habían demostrado que tras un día en el que se alcanzaban altos índices de ozono había más casos de ataques cardíacos y asmáticos, pero no habían analizado el impacto sobre la mortalidad de la exposición al ozono a largo plazo.\n" +
                "“Nuestra investigación demuestra que para proteger la salud pública no sólo debemos limitarnos a disminuir los picos de ozono, sino que también debemos reducir la exposición acumulativa a largo plazo”, afirma uno de los autores, George D. Thurston.\n" +
                "\n" +
                "Los investigadores llevaron a cabo durante 18 años un seguimiento a 450.000 personas mayores de 30 años y habitantes de 96 zonas metropolitanas de Estados Unidos.\n" +
                "El equipo correlacionó las muertes que se produjeron (48.884 por causas cardiovasculares y 9.891 por enfermedades respiratorias) con los datos de concentración de ozono de los lugares donde residían los fallecidos.\n" +
                "\n" +
                "Muertes\n" +
                "\n" +
                "Tras tener en cuenta diversos factores como edad, raza, educación o dieta, los científicos descubrieron que existe un mayor riesgo de muerte por causas respiratorias en las áreas con mayor concentración de ozono.\n" +
                "\n" +
                "El trabajo separó los efectos que el ozono y el material particulado del aire (polvo, hollín) tienen en la salud: el primero influye en las enfermedades respiratorias y el segundo en las cardiovasculares.\n" +
                "Cuando el nivel de concentración de ozono se incrementa en 10 partes por mil millones, el riesgo de muerte por causas respiratorias aumenta en un 4%, especialmente por neumonía o enfermedad obstructiva crónica.\n" +
                "\n" +
                "Los niveles de ozono recomendados por la Agencia de Protección Ambiental de Estados Unidos (EPA) son de 75 partes por mil millones.\n" +
                "\n" +
                "Sin embargo, en las zonas cercanas a Los Ángeles y Houston, donde hay bastante sol, los niveles de gas oscilan entre 62,5 y 104 partes por mil millones.\n" +
                "\n" +
                "Publicado: LA TERCERA\n" +
                "Miércoles 3 de Marzo del 2009";
    }
}
