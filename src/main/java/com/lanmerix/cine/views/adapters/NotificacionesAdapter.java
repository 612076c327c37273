/*
 * Binds push notifications into RecyclerView rows showing a type label, message, complex name,
 * creation time and, for types 1 and 8, a movie name looked up in the movie list. Two references
 * hold the data: mPushMessagesPermanente is the full list and mPushMessages is what the rows show.
 * applyFilter points the shown reference at a new filtered list, and deleteFilter points it back
 * at the full one. removeItem deletes from both lists and calls the host when the shown list
 * becomes empty. Row clicks go to the host.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.NotificacionesDAO;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.interfaces.IDismissibleCollectionHost;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.WordUtils;

public class NotificacionesAdapter extends RecyclerView.Adapter<NotificacionesAdapter.NotificacionView> {

    public static final int PENDING_REMOVAL_TIMEOUT = 5000;

    /**
     * Rows are bound from this list. It is either the same object as mPushMessagesPermanente or a
     * filtered list built by applyFilter.
     */
    private ArrayList<PushMessage> mPushMessages;
    /**
     * Full list, used as the source for every filter. It is the caller's own list object, so
     * removals here also change the caller's list.
     */
    private ArrayList<PushMessage> mPushMessagesPermanente;
    /**
     * Searched by findPelicula through each movie's code when binding or filtering types 1 and 8.
     */
    private ArrayList<Pelicula> mPeliculas;
    private Context mContext;

    /**
     * Receives row clicks and the notice that the shown list has become empty.
     */
    private IDismissibleCollectionHost mHost;

    public NotificacionesAdapter(Context context, ArrayList<PushMessage> pushMessages, ArrayList<Pelicula> peliculas, IDismissibleCollectionHost host){
        this.mPushMessages=pushMessages;
        // Both fields start as one object, so until applyFilter runs, a removal from one is a
        // removal from the other.
        this.mPushMessagesPermanente=this.mPushMessages;
        this.mPeliculas=peliculas;
        this.mContext=context;
        this.mHost=host;
    }

    /**
     * Keeps each message whose type label, message, complex name or, for types 1 and 8, movie name
     * contains query. Each field is lowercased but query is compared as given, so query must
     * already be lowercase to match. An empty query keeps every row, because any string contains
     * "". A null query throws.
     */
    public void applyFilter(String query){

        ArrayList<PushMessage> filtered = new ArrayList<>();
        for (PushMessage pushMessage : this.mPushMessagesPermanente) {

            // The type label is matched too, so typing part of a label's text returns every
            // notification of that type.
            String notifType = getNotificationTypeStr(pushMessage);
            String pelicName = "";

            // tipo 1: pelicula nueva, tipo 8: finaliza compra
            if(pushMessage.getTipo()==1 || pushMessage.getTipo()==8){

                // Types 1 and 8 look up the movie name, since those rows show the movie.
                Pelicula pelicula = findPelicula(pushMessage.getPeliculaId());
                // If the movie is not in mPeliculas, pelicName stays empty and the movie clause
                // cannot match.
                if(pelicula!=null){
                    pelicName = pelicula.getNombre();
                }
            }

            // Compare the name with the query.
            if(notifType.toLowerCase().contains(query) || (pushMessage.getMsg()!=null&&!pushMessage.getMsg().isEmpty() && pushMessage.getMsg().toLowerCase().contains(query)) ||
                    !pelicName.isEmpty()&&pelicName.toLowerCase().contains(query) || pushMessage.getComplejaName()!=null&&!pushMessage.getComplejaName().isEmpty() && pushMessage.getComplejaName().toLowerCase().contains(query)){
                // Add the current row to the filter list.
                filtered.add(pushMessage);
            }
        }

        // The filtered list is a separate object, so from here on removeItem must delete from both
        // lists.
        this.mPushMessages=filtered;

        notifyDataSetChanged();

    }

    /**
     * Rows removed while a filter was active are already gone from the full list, because
     * removeItem deletes from both.
     */
    public void deleteFilter(){
        this.mPushMessages=this.mPushMessagesPermanente;
        notifyDataSetChanged();
    }

    @Override
    public NotificacionView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notificacion, parent, false);

        return new NotificacionView(itemView);
    }

    @Override
    public void onBindViewHolder(NotificacionView holder, int position) {


        final PushMessage pushMessage = this.mPushMessages.get(position);
        TextView tvTipo = holder.tvTipo,tvMensaje=holder.tvMensaje, tvPelicula = holder.tvPelicula,tvFechaHora = holder.tvFechaHora;
        ImageView imgFechaHora = holder.imgCreatedAt, imgComplejo = holder.imgComplejo;
        TextView tvComplejo = holder.tvComplejo;
        View layoutPelicula = holder.layoutPelicula;
        final ImageView imgPelicula = holder.imgPelicula;


        if (pushMessage != null) {

            tvTipo.setText(getNotificationTypeStr(pushMessage));
            // The listener is set again on every bind so that a recycled holder reports this row's
            // message, not the one it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHost.onNotificationClick(pushMessage);
                }
            });

            int color = ContextCompat.getColor(mContext,R.color.icons_generic);

            // Each optional view is set to VISIBLE or GONE on every bind, because holders are
            // reused across rows.
            if(pushMessage.getMsg()!=null && !pushMessage.getMsg().isEmpty()){
                tvMensaje.setVisibility(View.VISIBLE);
                tvMensaje.setText(pushMessage.getMsg());
            }else{
                tvMensaje.setVisibility(View.GONE);
            }

            if(pushMessage.getComplejaName()!=null && !pushMessage.getComplejaName().isEmpty()){
                imgComplejo.setVisibility(View.VISIBLE);
                tvComplejo.setVisibility(View.VISIBLE);
                imgComplejo.setColorFilter(color);

                tvComplejo.setText(pushMessage.getComplejaName());
            }else{
                imgComplejo.setVisibility(View.GONE);
                tvComplejo.setVisibility(View.GONE);
            }

            Calendar createdAt = Calendar.getInstance();

            // getCratedAt is used as epoch milliseconds.
            createdAt.setTimeInMillis(pushMessage.getCratedAt());

            String  fechaHoraCompleta  = DateUtils.calendarToStringNotificacion(createdAt);
            // If the formatter returns null or an empty string, both the clock icon and the text
            // are hidden. Otherwise " hs" is appended.
            if(fechaHoraCompleta!=null && !fechaHoraCompleta.isEmpty()){
                fechaHoraCompleta+= " hs";
                imgFechaHora.setVisibility(View.VISIBLE);
                tvFechaHora.setVisibility(View.VISIBLE);
                imgFechaHora.setColorFilter(color);
                tvFechaHora.setText(fechaHoraCompleta);
            }else{
                imgFechaHora.setVisibility(View.GONE);
                tvFechaHora.setVisibility(View.GONE);
            }



            // tipo 1: pelicula nueva, tipo 8: finaliza compra
            if(pushMessage.getTipo()==1 || pushMessage.getTipo()==8){
                // A movie id of 0 hides the movie section. For example, a type 1 message with id 5
                // that is not in mPeliculas still shows the section, with the "not available"
                // text.
                if(pushMessage.getPeliculaId()!=0) {

                    Pelicula pelicula = findPelicula(pushMessage.getPeliculaId());

                    layoutPelicula.setVisibility(View.VISIBLE);
                    imgPelicula.setColorFilter(color);

                    if(pelicula!=null){

                        String nombrePelicula = pelicula.getNombre();
                        // capitalizeFully lowercases the name and then capitalizes each word, so
                        // "EL PADRINO" becomes "El Padrino".
                        tvPelicula.setText(WordUtils.capitalizeFully(nombrePelicula));

                    }else{

                        tvPelicula.setText(mContext.getResources().getString(R.string.text_notif_pelicula_no_disponible));


                    }
                }else{
                    layoutPelicula.setVisibility(View.GONE);
                }
            }else{
                layoutPelicula.setVisibility(View.GONE);

            }


        }




    }


    @Override
    public int getItemCount() {
        return this.mPushMessages == null ? 0: this.mPushMessages.size();
    }


    public class NotificacionView extends RecyclerView.ViewHolder {

        public TextView tvTipo,tvMensaje,tvPelicula,tvFechaHora, tvComplejo;
        public ImageView imgCreatedAt, imgComplejo, imgPelicula;
        public View layoutPelicula;

        public NotificacionView(View itemView) {
            super(itemView);

            tvTipo = (TextView) itemView.findViewById(R.id.tv_tipo);
            tvMensaje  = (TextView) itemView.findViewById(R.id.tv_mensaje);
            tvPelicula = (TextView) itemView.findViewById(R.id.tv_pelicula);
            tvFechaHora = (TextView) itemView.findViewById(R.id.tv_fecha_hora);
            imgCreatedAt = (ImageView) itemView.findViewById(R.id.ic_access_time);
            imgComplejo = (ImageView) itemView.findViewById(R.id.ic_complejo);
            tvComplejo = (TextView) itemView.findViewById(R.id.tv_complejo);
            imgPelicula = (ImageView) itemView.findViewById(R.id.ic_pelicula);
            layoutPelicula = itemView.findViewById(R.id.layout_pelicula);

        }
    }


    /**
     * Maps type codes 1 to 8 to their string resources. Any other code gets the default label.
     * Both binding and filtering use it, so the label the user sees is also the label that is
     * searched.
     */
    private String getNotificationTypeStr(PushMessage pushMessage){

        String res;

        switch (pushMessage.getTipo()){

            case 7:
                res = mContext.getResources().getString(R.string.ticker_proximidad);
                break;

            case 1:
                res = mContext.getResources().getString(R.string.ticker_pelicula_nueva);
                break;

            case 5:
                res = mContext.getResources().getString(R.string.ticker_nueva_promocion);
                break;

            case 3:
                res = mContext.getResources().getString(R.string.ticker_nueva_compra);
                break;

            case 8:
                res = mContext.getResources().getString(R.string.ticker_finaliza_compra);
                break;

            case 4:
                res = mContext.getResources().getString(R.string.ticker_cupon);
                break;

            case 6:
                res = mContext.getResources().getString(R.string.ticker_nueva_prueba);
                break;

            case 2:
                res = mContext.getResources().getString(R.string.ticker_cartelera_renovada);
                break;

            default:
                res = mContext.getResources().getString(R.string.ticker_default_notification);
        }

        return res;

    }


    /**
     * Linear search that returns the first movie with a matching code, or null if none matches. If
     * codes are duplicated, the first one wins.
     */
    private Pelicula findPelicula(int cod){
        Pelicula res = null;

        for(Pelicula pelicula:this.mPeliculas){
            if(pelicula.getCodigo()==cod){
                res = pelicula;
                break;
            }
        }

        return res;
    }


    /**
     * Positions at or past the end of the shown list are ignored.
     */
    public void  removeItem(int position){

        if(mPushMessages!=null && position < this.mPushMessages.size()) {

            PushMessage pendingRemoval = this.mPushMessages.get(position);

            if (this.mPushMessages.contains(pendingRemoval)) {

                this.mPushMessages.remove(pendingRemoval);  // qitar de la vista
                // With no filter active, both fields reference the same list, so the element is
                // already gone and this branch is skipped. After applyFilter, the full list is a
                // separate object and needs its own removal.
                if (this.mPushMessagesPermanente != null && this.mPushMessagesPermanente.contains(pendingRemoval)) {
                    this.mPushMessagesPermanente.remove(pendingRemoval); // quitar de la lista principal
                }

                // Notifies only the removed row so that the RecyclerView can animate it instead of
                // rebinding every row.
                notifyItemRemoved(position);

                // si la lista esta vacia, mostrar vista vacia
                if (mPushMessages.isEmpty()) {
                    mHost.onEmptyList();
                }

                NotificacionesDAO.getInstance(mContext);


            }

        }
    }



}
