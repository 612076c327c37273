/*
 * Shows a searchable list of received push notifications and opens a screen for the one tapped.
 * setData stores the messages and films, and onActivityCreated then turns on the options menu and
 * calls setupUI. setupUI either shows the empty text or connects the RecyclerView to a
 * NotificacionesAdapter, which is given this fragment as its callback host for taps. The toolbar
 * search box feeds queryListener, which filters through the same adapter, while findPelicula uses
 * the film list to resolve a notification's film.
 */
package com.lanmerix.cine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ComprasActivity;
import com.lanmerix.cine.activities.DetallesPeliculaActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.interfaces.IDismissibleCollectionHost;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.views.adapters.NotificacionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class ListaNotificacionesFragment extends Fragment implements IDismissibleCollectionHost {

    private RecyclerView mRvNotificaciones = null;
    private TextView mTvEmpty;
    private NotificacionesAdapter mAdapter;
    /**
     * Both lists are stored as given by setData and read later by setupUI, the adapter and
     * findPelicula.
     */
    private ArrayList<PushMessage> mPushMessages;
    private View parentLayout;
    private ArrayList<Pelicula> mPeliculas;

    public ListaNotificacionesFragment() {
        super();
    }

    /**
     * Must be called before onActivityCreated, since setupUI reads the messages there and the list
     * is not built again afterwards.
     */
    public void setData(ArrayList<PushMessage> pushMessages, ArrayList<Pelicula> peliculas){
        this.mPushMessages = pushMessages;
        this.mPeliculas = peliculas;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lista_notificaciones, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Para poder hacer cambios en el toolbar y sus menu items
        setHasOptionsMenu(true);
        setupUI();
    }

    private void setupUI(){

        if(getView() == null || getActivity() == null || !isAdded()) return;

        //Instanciar UI
        parentLayout = getView().findViewById(R.id.parent_layout);
        mRvNotificaciones = (RecyclerView)getView().findViewById(R.id.rv_notificaciones);
        mTvEmpty = (TextView)getView().findViewById(R.id.tv_empty);

        // With no messages the empty text is shown and the method returns before the adapter is
        // made, so mAdapter stays null and the search listener does nothing.
        if(mPushMessages == null || mPushMessages.isEmpty()){
            hideList(true);
            return;
        }

        //Configurar y aplicar los ajustes necesarios al RecyclerView
        mRvNotificaciones.setItemAnimator(new SlideInUpAnimator());
        //Hago esto para que el RecyclerView no recalcule sus medidas cuando cambie el contenido
        mRvNotificaciones.setHasFixedSize(true);
        mRvNotificaciones.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Passing this gives the adapter the IDismissibleCollectionHost callbacks this fragment
        // implements.
        mAdapter = new NotificacionesAdapter(getActivity(),mPushMessages, mPeliculas,  this);
        mRvNotificaciones.setAdapter(mAdapter);

        //Para crear las lineas divisorias
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider);
        mRvNotificaciones.addItemDecoration(dividerDecoration);
    }

    @Override
    public void onEmptyList() {
    }

    @Override
    public void onNotificationClick(PushMessage pushMessage) {

        // Type 1 opens the details of the named film, 2 the main screen and 3 the purchases
        // screen; any other type is ignored.
        int tipo = pushMessage.getTipo();

        switch (tipo){
            // The film id is turned into text because findPelicula compares codes as strings; for
            // example, an id of 42 matches a film whose code prints as "42".
            case 1:
                //Buscar la pelicula para asignarle todos los atributos
                Pelicula pelicula = findPelicula( String.valueOf(pushMessage.getPeliculaId()));

                //Verificar si la pelicula existe
                if(pelicula != null){
                    //Lanzar activity detalles pelicula
                    Intent i = new Intent(getActivity(), DetallesPeliculaActivity.class);
                    i.putExtra("cod_pelicula", pelicula.getCodigo());
                    startActivity(i);
                }else{
                    // The snackbar is anchored to parent_layout, which setupUI finds before its
                    // empty-list check, so it is set whenever a tap can reach here.
                    Snackbar.make(parentLayout, getResources().getString(R.string.text_pelicula_inexistente), Snackbar.LENGTH_LONG).show();
                }

                break;

            case 2:
                //Lanzar activity de main
                startActivity(new Intent(getActivity(), MainActivity.class));
                break;

            case 3:
                //lanzar activity de compras
                startActivity(new Intent(getActivity(), ComprasActivity.class));
                break;
        }
    }

    /**
     * true shows the empty text in place of the list, and false shows the list again.
     */
    private void hideList(boolean hide){
        if(hide){
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvNotificaciones.setVisibility(View.GONE);
        }else{
            mTvEmpty.setVisibility(View.GONE);
            mRvNotificaciones.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A linear search that returns the first film with a matching code, or null when none matches;
     * mPeliculas has to be set, because the loop reads it directly.
     */
    private Pelicula findPelicula(String codigo) {
        //Buscar correspondencia entre codigo de [pelicula] y peliculaId de [busqueda]
        for (Pelicula pelicula : mPeliculas) {
            if (String.valueOf(pelicula.getCodigo()).equals(codigo)) {
                return pelicula;
            }
        }
        return null;
    }


    /**
     * Both callbacks return false, so the SearchView still carries out its own default handling
     * after the filter is applied.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            if(mAdapter != null){
                // Queries are lower-cased before filtering, so "Estreno" and "estreno" give the
                // same filter text.
                mAdapter.applyFilter(s.toLowerCase());
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if(mAdapter != null){
                //Si el texto contiene solo espacios en blanco, entonces no es necesario aplicar ningun filtro
                if(s.trim().isEmpty()){
                    // The trimmed text is used only for this check; non-blank queries go to the
                    // filter with their spaces intact.
                    mAdapter.deleteFilter();
                }else{
                    mAdapter.applyFilter(s.toLowerCase());
                }
            }
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_lista_notificaciones, menu);

        //Configurar el menuItem de la busqueda
        MenuItem item = menu.findItem(R.id.action_search);
        // getActionView can return null, which is why the listener is attached only after a null
        // check.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        //Que el menuItem de la busqueda se muestre si hay espacio suficiente
        MenuItemCompat.setShowAsAction(item,MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        //Establecer que el SearchView es el encargado de manejar el proceso de busqueda
        MenuItemCompat.setActionView(item,searchView);
        //Listener para la query
        if(searchView != null){
            searchView.setOnQueryTextListener(queryListener);
        }
    }
}
