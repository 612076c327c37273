/*
 * Lists a movie's showtimes in a RecyclerView and starts a ticket purchase when a row is tapped.
 * The adapter holds the show list and the single movie they belong to, and onBindViewHolder fills
 * each row with the time, subtitle mode, movie type and room. A tap goes through
 * FuncionView.onClick, which asks for confirmation first when a show starts between 00 and 05
 * hours. It then calls Continuarcompra, which opens VentaActivity with the movie code and the
 * show's web id when the device is online and the app data is current, and otherwise shows a
 * Snackbar explaining which check failed.
 */
package com.lanmerix.cine.views.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.util.ArrayList;

public class FuncionesAdapter extends RecyclerView.Adapter<FuncionesAdapter.FuncionView> {

    /**
     * The rows, owned by the adapter. swap clears and refills this same list object, so the list
     * passed to the constructor is changed in place.
     */
    private ArrayList<Funcion> mFunciones;
    /**
     * One movie shared by every row. Its type is shown on each row and its code goes into the
     * purchase Intent.
     */
    private Pelicula mPelicula;
    /**
     * Used for resources and to launch VentaActivity.
     */
    private Context mContext;

    public FuncionesAdapter(Context context, ArrayList<Funcion> funciones, Pelicula pelicula) {
        mFunciones = funciones;
        this.mPelicula = pelicula;
        this.mContext = context;
    }

    /**
     * Replaces the rows and the movie together. notifyDataSetChanged rebinds every visible row
     * because no per-item change is computed.
     */
    public void swap(ArrayList<Funcion> datas, Pelicula pelicula) {
        mFunciones.clear();
        mFunciones.addAll(datas);
        mPelicula = pelicula;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FuncionView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_funcion, parent, false);
        return new FuncionView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FuncionView holder, int position) {
        Funcion funcion = mFunciones.get(position);


        final TextView tvHorario= holder.tvHorario;
        final TextView tvTipoFuncion= holder.tvTipoFuncion;
        final TextView tvTipoPelicula= holder.tvTipoPelicula;
        final TextView tvSala= holder.tvSala;

        if (funcion != null) {

            // Shows the start time followed by a localized suffix, for example "22:30" plus the
            // text_horario string.
            tvHorario.setText(funcion.getHora() + " " + mContext.getResources().getString(R.string.text_horario));

            // When the subtitle value is null, the literal "Error" is written, so a recycled row
            // never keeps the previous show's text.
            if (funcion.getSubtitulada() != null) {
                tvTipoFuncion.setText(funcion.getSubtitulada());
            }
            else
            {
                tvTipoFuncion.setText("Error");
            }

            // The type comes from the adapter's movie, not from the show, so every row displays
            // the same value.
            tvTipoPelicula.setText(mPelicula.getTipo());

            tvSala.setText(mContext.getResources().getString(R.string.text_sala) +" "+ funcion.getCodigoSala());

        }
    }

    @Override
    public int getItemCount() {
        return mFunciones.size();
    }

    /**
     * Inner, non-static holder, so its click handling can reach the adapter's list, movie and
     * context.
     */
    public class FuncionView extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvHorario;
        public TextView tvTipoFuncion;
        public TextView tvTipoPelicula;
        public TextView tvSala;

        public FuncionView(@NonNull View itemView) {
            super(itemView);

            tvHorario = itemView.findViewById(R.id.tv_horario);
            tvTipoFuncion = itemView.findViewById(R.id.tv_tipo_funcion);
            tvTipoPelicula = itemView.findViewById(R.id.tv_tipo_pelicula);
            tvSala = itemView.findViewById(R.id.tv_sala);

            itemView.setOnClickListener( this);
        }

        @Override
        public void onClick(final View view) {

            // getAdapterPosition reads the row's position at tap time rather than the position it
            // was bound at.
            Funcion funcion= mFunciones.get(getAdapterPosition());

            // Expects getHora in "HH:mm" form, and only the part before the first ':' is parsed.
            // For example, "01:30" gives 1 and shows the late-night dialog, while "18:00" gives 18
            // and goes straight to the purchase.
            String[] horaFuncion= funcion.getHora().split(":");

            // True for hours 0 through 5, so a show at exactly 06:00 skips the dialog.
            if (Integer.parseInt(horaFuncion[0]) >= 0 && 6 > Integer.parseInt(horaFuncion[0])) {
                //USUARIO QUIERE COMPRAR UNA FUNCION TRASNOCHE
                //Usuario ha seleccionado una función que está entre las 00:00 hs y las 06:00 hs.
                final Dialog myDialog = new Dialog(mContext, R.style.AlertDialogCustom);
                    myDialog.setContentView(R.layout.dialog_preventa);
                    // Not cancelable, so the dialog only closes through OK or Cancel.
                    myDialog.setCancelable(false);

                    CustomTextViewBold tvTitle = (CustomTextViewBold) myDialog.findViewById(R.id.tvTitle);
                    CustomTextView tvBody = (CustomTextView) myDialog.findViewById(R.id.tvBody);
                    CustomButton btOk = (CustomButton) myDialog.findViewById(R.id.btOk);
                    CustomButton btCancel = (CustomButton) myDialog.findViewById(R.id.btCancel);

                    // A transparent window background lets the dialog layout's own shape show
                    // instead of the default frame.
                    myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    myDialog.show();

                    btOk.setTextColor(AttrsUtils.getContrastColor(mContext));
                    btCancel.setTextColor(AttrsUtils.getContrastColor(mContext));
                    tvTitle.setText(mContext.getString(R.string.title_funcion_trasnoche));

                    tvBody.setText(mContext.getString(R.string.text_funcion_trasnoche));

                    btOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                            // Passes the tapped row view, captured as final, so a failure Snackbar
                            // is anchored in the list rather than on the closed dialog.
                            Continuarcompra(view);
                        }
                    });
                    btCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.dismiss();
                        }
                    });
            }
            else {
                Continuarcompra(view);
            }
        }

        /**
         * Connectivity is tested first, so when the device is offline the no-connection message
         * wins even if the data is also stale.
         */
        private void Continuarcompra(View view) {

            if (InternetUtils.connected(mContext) && ApplicationData.isDataUpToDate(mContext)) {

                // Any exception while building or starting the Intent is only logged, and the user
                // gets no message.
                try {

                    Intent venta = new Intent(mContext, VentaActivity.class);

                    venta.putExtra("cod_pelicula", mPelicula.getCodigo());
                    // The position is read again here, after the dialog if one was shown.
                    venta.putExtra("cod_funcion", mFunciones.get(getAdapterPosition()).getIdWeb());

                    mContext.startActivity(venta);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (!InternetUtils.connected(mContext))
            {
                Snackbar.make(view, mContext.getResources().getString(R.string.msg_sin_conexion_largo), Snackbar.LENGTH_LONG)
                        .show();
            }
            else if (!ApplicationData.isDataUpToDate(mContext))
            {
                // Reached only when the device is online but ApplicationData reports the data as
                // not up to date.
                Snackbar.make(view, mContext.getResources().getString(R.string.msg_data_no_actualizada), Snackbar.LENGTH_LONG)
                        .show();
            }
        }

    }
}
