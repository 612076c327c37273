/*
 * Lists the showtimes of one film on one date, together with the film's duration, genre and
 * rating. setData stores the film code and date, and onActivityCreated then starts a LoadData
 * task. Its background step fetches the showtimes and the film through the DAOs, and onPostExecute
 * copies both into the fragment's fields before setupUI builds the list and the detail row. The
 * task handle in mCurrentTask is shared with onStop, which cancels a running load, and onStart,
 * which starts a fresh load after such a cancel.
 */
package com.lanmerix.cine.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.views.adapters.FuncionesAdapter;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class FuncionesFragment extends Fragment {


    /**
     * -1 and the empty date are used when setData was never called; they go to the DAOs unchanged.
     */
    private int mCodPelicula = -1;
    private boolean isToday;
    private String mFecha = "";
    private AsyncTask mCurrentTask = null;
    private Pelicula mPelicula;

    private RecyclerView mRvFunciones;
    private TextView mTvDuracion;
    private TextView mTvGenero;
    private TextView mTvClasificacion;

    private ImageView mIcDuracion;
    private ImageView mIcGenero;
    private ImageView mIcClasificacion;

    private ArrayList<Funcion> mFunciones;
    private FuncionesAdapter mAdapter = null;

    public FuncionesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.funciones, container, false);
    }

    /**
     * Must be called before onActivityCreated, because that is where these values are read for the
     * first load.
     */
    public void setData(int cod_pelicula, String fecha){
        mCodPelicula = cod_pelicula;
        mFecha = fecha;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentTask = new LoadData(mCodPelicula, mFecha).execute();
    }


    private void setupUI(){

        // setupUI runs from onPostExecute, which can arrive after the view or activity is gone;
        // this guard then skips the whole setup.
        if (getView() == null || getActivity() == null || !isAdded()) return;

        mRvFunciones = (RecyclerView)getView().findViewById(R.id.rv_funciones);
        mRvFunciones.setItemAnimator(new SlideInUpAnimator());
        mRvFunciones.setHasFixedSize(true);

        mAdapter = new FuncionesAdapter(getActivity(),mFunciones, mPelicula);
        mRvFunciones.setAdapter(mAdapter);

        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider);
        mRvFunciones.addItemDecoration(dividerDecoration);
        mRvFunciones.setLayoutManager(new LinearLayoutManager(getActivity()));

        mTvDuracion = (TextView)getView().findViewById(R.id.tv_duracion);
        mTvGenero = (TextView)getView().findViewById(R.id.tv_genero);
        mTvClasificacion = (TextView)getView().findViewById(R.id.tv_clasificacion);

        mIcDuracion = (ImageView)getView().findViewById(R.id.ic_duracion);
        mIcClasificacion = (ImageView)getView().findViewById(R.id.ic_clasificacion);
        mIcGenero = (ImageView)getView().findViewById(R.id.ic_genero);

        changeIconColor(mIcDuracion);
        changeIconColor(mIcClasificacion);
        changeIconColor(mIcGenero);

        // With no film loaded, none of the three labels is filled or hidden, so they keep their
        // layout defaults.
        if(mPelicula != null){
            // A duration of 0 or -1 hides the duration text; any other value is formatted by
            // Utils.minutosToHorasString.
            if (mPelicula.getDuracion() != 0 && mPelicula.getDuracion() != -1){
                String duracion = Utils.minutosToHorasString(getActivity(), mPelicula.getDuracion());
                mTvDuracion.setText(duracion);
            }else{
                mTvDuracion.setVisibility(View.GONE);
            }

            if(mPelicula.getGenero() != null){
                mTvGenero.setText(mPelicula.getGenero());
            }else{
                mTvGenero.setVisibility(View.GONE);
            }

            if(mPelicula.getClasificacion() != null){
                mTvClasificacion.setText(mPelicula.getClasificacion());
            }else{
                mTvClasificacion.setVisibility(View.GONE);
            }
        }

    }

    private void changeIconColor(ImageView icImageView){
        icImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.icons_generic));
    }

    /**
     * Keeps its own copy of the film code and date, so a later setData call does not change a load
     * already under way.
     */
    private class LoadData extends AsyncTask<Void, Void, Void>{

        ArrayList<Funcion> funciones = null;
        int codPelicula = -1;
        String fecha = "";

        public LoadData(int codPelicula, String fecha) {
            super();
            this.codPelicula = codPelicula;
            this.fecha = fecha;
        }

        Pelicula pelicula;

        @Override
        protected Void doInBackground(Void... params) {

            // Both queries run off the main thread, and their results wait in the task's fields
            // until onPostExecute hands them over.
            funciones = FuncionesDAO
                    .getInstance(getActivity())
                    .getFuncionesAMotrarPorFecha(fecha, codPelicula);

            pelicula = PeliculasDAO.getInstance(getActivity()).getPelicula(codPelicula);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The fields are written only here, on the main thread; AsyncTask skips onPostExecute
            // for a task cancelled in onStop, so a cancelled load leaves them untouched.
            mPelicula = pelicula;
            mFunciones = funciones;

            if(mFunciones != null){
                Log.i("CANT FUNCIONES", String.valueOf(mFunciones.size()));
            }

            setupUI();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A load cancelled in onStop is started again when the fragment is shown again.
        if(mCurrentTask != null && mCurrentTask.isCancelled()){
            mCurrentTask = new LoadData(mCodPelicula, mFecha).execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a load still in progress is cancelled; cancel(true) also interrupts the background
        // thread, and the isCancelled check in onStart then restarts the load.
        if(mCurrentTask != null && mCurrentTask.getStatus() == AsyncTask.Status.RUNNING){
            mCurrentTask.cancel(true);
        }

    }
}
