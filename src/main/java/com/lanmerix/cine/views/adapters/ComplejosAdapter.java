/*
 * Lists cinema complexes with their name and reference in a RecyclerView and filters them by text
 * found in the reference. Two fields are involved: mComplejos is the list shown and clicked, while
 * mComplejosPermanente is a full copy taken at construction that every filter searches.
 * publishResults replaces the shown list with the filter's result, and deleteFilter points it back
 * at the full copy. A click loads the complex's geofence notification from the DAO before passing
 * the complex to the activity.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ComplejosActivity;
import com.lanmerix.cine.daos.NotificacionesGeofenceDAO;
import com.lanmerix.cine.models.Complejo;

import java.util.ArrayList;

public class ComplejosAdapter extends RecyclerView.Adapter<ComplejosAdapter.ComplejoView> implements Filterable {

    private Context mContext;
    private ArrayList<Complejo> mComplejos = null;
    /**
     * A snapshot of the constructor's list. swap does not update it, so filters keep searching the
     * original complexes.
     */
    private ArrayList<Complejo> mComplejosPermanente = null;
    private ComplejosActivity mActivityComplejos;

    public ComplejosAdapter(Context c, ArrayList<Complejo> complejos, ComplejosActivity activity) {
        mComplejos = complejos;
        mComplejosPermanente = new ArrayList<>();
        mComplejosPermanente.addAll(mComplejos);
        mContext = c;
        mActivityComplejos = activity;
    }

    /**
     * Clears and refills whatever list is shown now, in place. At first that is the caller's own
     * list; after deleteFilter it is the full copy itself, so swap then also changes what later
     * filters search.
     */
    public void swap(ArrayList<Complejo> complejos) {
        mComplejos.clear();
        mComplejos.addAll(complejos);
        this.notifyDataSetChanged();
    }

    public void deleteFilter() {
        // Assigns the same list object, not a copy, so both fields share one list from here on.
        mComplejos = mComplejosPermanente;
        this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mComplejos = (ArrayList<Complejo>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Complejo> listaFiltrada = new ArrayList<>();

                for (Complejo c : mComplejosPermanente) {
                    String referencia = c.getReferencia().toLowerCase();

                    if (referencia.contains(constraint.toString())) {
                        listaFiltrada.add(c);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = listaFiltrada;
                return filterResults;
            }
        };
    }

    @Override
    public ComplejosAdapter.ComplejoView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complejo, parent, false);
        return new ComplejoView(view);
    }

    @Override
    public void onBindViewHolder(ComplejosAdapter.ComplejoView holder, int position) {
        // The position indexes the shown list, which may be a filtered result.
        Complejo complejo = mComplejos.get(position);

        TextView nombreComplejo = holder.tvNombreComplejo;
        TextView referencia = holder.tvReferencia;

        if (complejo != null) {
            nombreComplejo.setText(complejo.getNombre());
            referencia.setText(complejo.getReferencia());
        }
    }

    @Override
    public int getItemCount() {
        return mComplejos.size();
    }

    public class ComplejoView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvNombreComplejo;
        public TextView tvReferencia;

        public ComplejoView(View itemView) {
            super(itemView);

            tvNombreComplejo = (TextView) itemView.findViewById(R.id.tv_nombre_complejo);
            tvReferencia = (TextView) itemView.findViewById(R.id.tv_referencia);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive while the item has no adapter position are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Complejo complejo = mComplejos.get(position);

            // The geofence notification is looked up by the complex id cast to int and stored on
            // the model, so the activity receives the complex with it attached.
            complejo.setNotificacionGeofence(NotificacionesGeofenceDAO.getInstance(mContext).getNotificacionesGeofencePorId((int) complejo.getId()));

            // The position passed is within the shown list, so after filtering it can differ from
            // the complex's index in the full list.
            mActivityComplejos.onItemClick(position, complejo);
        }
    }

}
