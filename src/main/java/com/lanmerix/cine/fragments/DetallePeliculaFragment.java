/*
 * Shows the details of one movie: the caller hands in the Pelicula through setData, and once the
 * activity exists the fragment looks up each labelled row of the detalle_pelicula layout and
 * either fills it or hides it. Each text field follows the same rule: a missing value collapses
 * its whole row with GONE rather than leaving an empty label. The poster URL is read from a JSON
 * text held by the movie. A placeholder is drawn when there is no URL or the text cannot be
 * parsed. Without a prior setData, only an error bar appears.
 */
package com.lanmerix.cine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.ImageLoaderUtils;
import com.lanmerix.cine.utils.Utils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class DetallePeliculaFragment extends Fragment {

    private Pelicula mPelicula;

    private TextView mTvTitulo;
    private TextView mTvSinopsis;
    private TextView mTvDuracion;
    private TextView mTvGenero;
    private TextView mTvClasificacion;
    private TextView mTvEstreno;
    private ImageView mImgPoster;

    private View mLayoutTitulo;
    private View mLayoutSinopsis;
    private View mLayoutDuracion;
    private View mLayoutGenero;
    private View mLayoutClasificacion;
    private View mLayoutEstreno;
    private View mLayoutImagen;

    private View mParentLayout;

    private AQuery mAq = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.detalle_pelicula, container, false);
    }

    /**
     * Must run before onActivityCreated. The movie lives only in this field, not in the fragment
     * arguments, so it is the only source setupUI reads from.
     */
    public void setData(Pelicula pelicula) {
        this.mPelicula = pelicula;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mParentLayout = getView().findViewById(R.id.detalle_parent_layout);
        mAq = new AQuery(getActivity());

        // A null movie here means setData was not called first. The fragment then shows the
        // load-error bar at the top instead of any details.
        if(mPelicula != null) {

            setupUI();

        } else {

            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_error_cargar_peli,
                    getActivity(), getView(), requireContext()).showFragmentTop();

        }

    }

    private void setupUI() {
        // Guards against a detached fragment, since every lookup below goes through getView() and
        // the drawables need an attached context.
        if (isAdded() && getActivity() != null && getView() != null) {
            mLayoutTitulo = getView().findViewById(R.id.layout_titulo);
            mLayoutSinopsis = getView().findViewById(R.id.layout_sinopsis);
            mLayoutDuracion = getView().findViewById(R.id.layout_duracion);
            mLayoutGenero = getView().findViewById(R.id.layout_genero);
            mLayoutClasificacion = getView().findViewById(R.id.layout_clasif);
            mLayoutEstreno = getView().findViewById(R.id.layout_estreno);
            mLayoutImagen = getView().findViewById(R.id.layout_imagen);

            mTvTitulo = getView().findViewById(R.id.tv_titulo);
            mTvSinopsis = getView().findViewById(R.id.tv_sinopsis);
            mTvDuracion = getView().findViewById(R.id.tv_duracion);
            mTvGenero = getView().findViewById(R.id.tv_genero);
            mTvClasificacion = getView().findViewById(R.id.tv_clasificacion);
            mTvEstreno = getView().findViewById(R.id.tv_estreno);
            mImgPoster = getView().findViewById(R.id.img_poster);

            if (mPelicula != null) {

                // Name and synopsis are trimmed before display, while genre and rating below are
                // shown as stored.
                if (mPelicula.getNombre() != null) {
                    mTvTitulo.setText(mPelicula.getNombre().trim());
                } else {
                    mLayoutTitulo.setVisibility(View.GONE);
                }

                if (mPelicula.getSinopsis() != null) {
                    mTvSinopsis.setText(mPelicula.getSinopsis().trim());
                } else {
                    mLayoutSinopsis.setVisibility(View.GONE);
                }

                // Both 0 and -1 count as an unknown duration and hide the row. Any other value, in
                // minutes, is formatted by Utils.minutosToHorasString.
                if (mPelicula.getDuracion() != 0 && mPelicula.getDuracion() != -1) {
                    String duracion = Utils.minutosToHorasString(getActivity(),
                            mPelicula.getDuracion());
                    mTvDuracion.setText(duracion);
                } else {
                    mLayoutDuracion.setVisibility(View.GONE);
                }

                if (mPelicula.getGenero() != null) {
                    mTvGenero.setText(mPelicula.getGenero());
                } else {
                    mLayoutGenero.setVisibility(View.GONE);
                }

                if (mPelicula.getClasificacion() != null) {
                    mTvClasificacion.setText(mPelicula.getClasificacion());
                } else {
                    mLayoutClasificacion.setVisibility(View.GONE);
                }

                // A blank date or the all-zero date text counts as no release date, so the row is
                // hidden.
                if (StringUtils.isBlank(mPelicula.getFechaEstreno()) ||
                        mPelicula.getFechaEstreno().equals("00/00/0000")) {
                    mLayoutEstreno.setVisibility(View.GONE);
                } else {
                    mTvEstreno.setText(mPelicula.getFechaEstreno());
                }

                // Stays empty unless a URL is found, which sends the code below to the placeholder
                // branch.
                String urlImagen = "";

                try {

                    String imagenes = mPelicula.getImagenes();

                    // getImagenes holds a JSON array of objects, and only the first one's url is
                    // used. For [{"url":"a"},{"url":"b"}] the poster is a, while [] makes
                    // getJSONObject(0) throw and ends in the catch.
                    if(imagenes != null && !imagenes.isEmpty()) {
                        JSONArray arrayImagenes = new JSONArray(mPelicula.getImagenes());
                        urlImagen = arrayImagenes.getJSONObject(0).getString("url");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse error urlImagen is still empty, so the else branch below sets
                    // this same placeholder again.
                    mImgPoster.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.placeholder));
                }

                if(!urlImagen.isEmpty()) {

                    // FIT_CENTER is applied only for a real poster, so the placeholder keeps the
                    // scale type given by the layout.
                    mImgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoaderUtils.displayPoster(requireContext(), mImgPoster, urlImagen);

                } else {

                    mImgPoster.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.placeholder));

                }

            }
        }
    }

}
