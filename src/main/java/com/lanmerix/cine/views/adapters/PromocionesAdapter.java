/*
 * Binds promotions into RecyclerView rows showing a title, a description, a date line and, when
 * IDataFinder finds related data, a movie row with a poster and a show row with date and time. The
 * finder is first asked for the promotion's show. If a show is found, the movie comes from the
 * show's movie code. Otherwise the movie comes from the promotion's own movie id. Tapping a row
 * whose title and description are both non-null opens a dialog with them, and swap refreshes the
 * list in place.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.models.Promocion;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.views.EllipsizingTextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromocionesAdapter extends RecyclerView.Adapter<PromocionesAdapter.PromocionView> {

    private ArrayList<Promocion> mPromociones;
    private Context mContext;
    /**
     * Used by loadPoster to fetch and cache poster images.
     */
    private AQuery mAq;
    /**
     * Resolves show and movie ids to objects during binding.
     */
    private IDataFinder mDataFinder;


    public PromocionesAdapter(Context context, ArrayList<Promocion> promociones, IDataFinder dataFinder) {
        this.mPromociones=promociones;
        this.mContext=context;
        this.mDataFinder = dataFinder;
        this.mAq = new AQuery(context);
    }

    /**
     * Because clear runs before addAll, passing the adapter's own list leaves it empty.
     */
    public void swap(ArrayList<Promocion> list){
        mPromociones.clear();
        mPromociones.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public PromocionView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promocion, parent, false);

        return new PromocionView(itemView);
    }

    @Override
    public void onBindViewHolder(PromocionView holder, int position) {

        Promocion promocion = this.mPromociones.get(position);

        TextView tvTitulo = holder.tvTitulo;
        EllipsizingTextView tvDescripcion = holder.tvDescripcion;
        TextView tvFechas = holder.tvFechas;
        ImageView imgAccessTime = holder.icAccessTime,
                imgPelicula = holder.icPelicula, imgPoster = holder.imgPoster;
        View layoutPelicula = holder.layoutPelicula;
        TextView tvPelicula = holder.tvPelicula;
        View layoutPoster = holder.layoutPoster, layoutFuncion = holder.layoutFuncion;
        // The poster area is hidden at the start of each bind, and only loadPoster shows it again.
        layoutPoster.setVisibility(View.GONE);
        TextView tvFuncion = holder.tvFuncion;
        ImageView imgFuncion = holder.icFuncion;
        int color = ContextCompat.getColor(mContext,R.color.icons_generic);

        imgAccessTime.setColorFilter(color);


        // The clock icon is tinted and shown on every row, even when tvFechas stays hidden.
        imgAccessTime.setVisibility(View.VISIBLE);


        if(promocion!=null){

            if(promocion.getTitulo()!=null && !promocion.getTitulo().isEmpty()){
                tvTitulo.setVisibility(View.VISIBLE);
                tvTitulo.setText(promocion.getTitulo());
            }else{
                tvTitulo.setVisibility(View.GONE);
            }

            if(promocion.getDescripcion()!=null && !promocion.getDescripcion().isEmpty()){
                tvDescripcion.setVisibility(View.VISIBLE);
                tvDescripcion.setText(promocion.getDescripcion());
            }else{
                tvDescripcion.setVisibility(View.GONE);
            }

            // Of the four date checks, at most one sets text, because each has a different pair of
            // conditions. If equality holds, the single-date text is used. If none holds, for
            // example when no dates are set, tvFechas stays hidden.
            tvFechas.setVisibility(View.GONE);
            // When the two dates differ, the text is the range label, a space, the start, " - "
            // and the end, both in the short format from calendarToString.
            if(!promocion.desdeYHastaIguales() && promocion.tieneFechaDesde() && promocion.tieneFechaHasta()){

                tvFechas.setVisibility(View.VISIBLE);
                Calendar fechaDesde = DateUtils.stringApiShortToCalendar(promocion.getFechaDesde()),fechaHasta = DateUtils.stringApiShortToCalendar(promocion.getFechaHasta());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_entre_promo)+" "+ DateUtils.calendarToString(fechaDesde)+" - "+DateUtils.calendarToString(fechaHasta));

            }

            // When the dates are equal, only the start date is shown, in the long format.
            if(promocion.desdeYHastaIguales()){

                tvFechas.setVisibility(View.VISIBLE);
                Calendar fechaDesde = DateUtils.stringApiShortToCalendar(promocion.getFechaDesde());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_unica_promo)+" "+ DateUtils.calendarToStringLargo(fechaDesde));

            }

            // An open-ended promotion with only a start date gets the "from" label and the long
            // format.
            if(promocion.tieneFechaDesde() && !promocion.tieneFechaHasta()){
                tvFechas.setVisibility(View.VISIBLE);
                Calendar fechaDesde = DateUtils.stringApiShortToCalendar(promocion.getFechaDesde());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_desde_promo)+" "+ DateUtils.calendarToStringLargo(fechaDesde));


            }

            // With only an end date, the "until" label is used, with the long format.
            if(promocion.tieneFechaHasta() && !promocion.tieneFechaDesde()){
                tvFechas.setVisibility(View.VISIBLE);
                Calendar fechaHasta = DateUtils.stringApiShortToCalendar(promocion.getFechaHasta());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_hasta_promo)+" "+ DateUtils.calendarToStringLargo(fechaHasta));


            }


            layoutPelicula.setVisibility(View.GONE);
            layoutFuncion.setVisibility(View.GONE);
            // A null result, for example when no show exists for the id, sends binding to the else
            // branch, which uses the promotion's own movie id.
            Funcion funcion = this.mDataFinder.findFuncion(promocion.getFuncionId());

            if(funcion!=null){

                // The movie is found through the show's movie code, not the promotion's movie id.
                Pelicula pelicula = this.mDataFinder.findPelicula(funcion.getCodigoPelicula());

                if(pelicula!=null) {

                    loadPoster(layoutPoster, imgPoster, pelicula);
                    tvPelicula.setText(pelicula.getNombre());
                    imgPelicula.setColorFilter(color);

                    // layoutPelicula and layoutFuncion are set to GONE before the lookup, so recycled
                    // holders do not keep rows from an earlier promotion.
                    layoutPelicula.setVisibility(View.VISIBLE);

                }


                // For example, hora "20:30" becomes "20:30 " followed by the text_horario string,
                // and tvFuncion shows fechaString, " - " and that text.
                String funcionHora = funcion.getHora() +" "+ mContext.getResources().getString(R.string.text_horario);
                tvFuncion.setText(funcion.getFechaString()+" - "+funcionHora);
                imgFuncion.setColorFilter(color);
                // The show row is shown whenever a show was found, even if its movie was not.
                layoutFuncion.setVisibility(View.VISIBLE);


            }else{

                // In this branch the show row stays hidden and only the movie row can appear.
                Pelicula pelicula = this.mDataFinder.findPelicula(promocion.getPeliculaId());

                if(pelicula!=null){

                    loadPoster(layoutPoster,imgPoster,pelicula);
                    tvPelicula.setText(pelicula.getNombre());
                    imgPelicula.setColorFilter(color);
                    layoutPelicula.setVisibility(View.VISIBLE);
                }
            }



        }

    }

    /**
     * The first image URL is parsed the same way the movie card adapter does it. The view passed
     * as listener is made visible only when a URL exists and starting the load does not throw;
     * otherwise it is hidden.
     */
    private void loadPoster(View listener, ImageView imgLoader, Pelicula pelicula){


        JSONArray arrImages;
        JSONObject bigImgObj;
        String bigImgUrl = "";

        try {
            arrImages = new JSONArray(pelicula.getImagenes());
            bigImgObj = arrImages.getJSONObject(0);

            bigImgUrl = bigImgObj.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!bigImgUrl.isEmpty()) {

            imgLoader.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {

                listener.setVisibility(View.VISIBLE);
                // AQuery shows the progress drawable while loading, caches in memory and on file,
                // loads at a target width of 200 and falls back to the placeholder.
                this.mAq.id(imgLoader).progress(R.drawable.progress_drawable).image(bigImgUrl,true,true,200,R.drawable.placeholder);

            }catch (Exception e){
                // Only exceptions thrown while starting the request are caught here, and they hide
                // the poster area.
                listener.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }else{
            listener.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemCount() {
        // The constructor's list must not be null, because it is not checked here.
        return this.mPromociones.size();
    }


    public class PromocionView extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView  tvTitulo;
        public EllipsizingTextView tvDescripcion;
        public TextView tvFechas;
        public ImageView icAccessTime, icPelicula, imgPoster,icFuncion;
        public View layoutPelicula, layoutFuncion, layoutPoster;
        public TextView tvPelicula, tvFuncion;

        public PromocionView(View itemView) {
            super(itemView);

            tvTitulo = itemView.findViewById(R.id.tv_titulo);
            tvDescripcion = itemView.findViewById(R.id.tv_descripcion);
            tvFechas = itemView.findViewById(R.id.tv_fechas);
            icAccessTime = itemView.findViewById(R.id.ic_access_time);
            layoutPelicula = itemView.findViewById(R.id.layout_pelicula);
            tvPelicula = itemView.findViewById(R.id.tv_pelicula);
            icPelicula = itemView.findViewById(R.id.ic_pelicula);
            imgPoster = itemView.findViewById(R.id.img_poster);
            layoutPoster = itemView.findViewById(R.id.layout_imagen);
            layoutFuncion = itemView.findViewById(R.id.layout_funcion);
            tvFuncion = itemView.findViewById(R.id.tv_funcion);
            icFuncion = itemView.findViewById(R.id.ic_funcion);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can be -1 while updates are pending, so such clicks are
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Promocion promocion = mPromociones.get(position);

            if (promocion != null) {
                // Both title and description must be non-null. Empty strings still open the
                // dialog.
                if (promocion.getTitulo() != null && promocion.getDescripcion() != null) {
                    showMessageDialog(promocion);
                }
            }
        }

    }

    /**
     * mContext must be able to host a dialog, which an AlertDialog requires, and the dialog shows
     * the promotion's title and description with one close button.
     */
    private void showMessageDialog(Promocion promocion){

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(promocion.getTitulo());
        builder.setMessage(promocion.getDescripcion());

        // The handler is empty because AlertDialog buttons dismiss the dialog on their own.
        builder.setNegativeButton(mContext.getResources().getString(R.string.action_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });



        builder.show();
    }


}
