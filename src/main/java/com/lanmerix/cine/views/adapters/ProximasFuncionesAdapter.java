/*
 * Shows a list of Funcion entries as rows holding the showtime, language, room, movie details and
 * a poster taken from the first entry of a JSON image array. Tapping a row reads the hour of that
 * function. For hours 0 through 5 it first shows a dialog that cannot be cancelled, and only its
 * OK button carries on to the purchase. Other hours go straight to the purchase. The purchase step
 * opens VentaActivity with the movie code and function id, but only when the device is online and
 * ApplicationData reports up-to-date data; otherwise it shows a Snackbar explaining which check
 * failed.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.ImageLoaderUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximasFuncionesAdapter extends RecyclerView.Adapter<ProximasFuncionesAdapter.ProximasFuncionesView> {
  private Context mContext;

  /**
   * Binding, getItemCount and the click handler all read this list, and swap changes it in place,
   * so the caller's list object is the one that changes.
   */
  private ArrayList<Funcion> mFunciones = null;
  private AQuery mAq;
  /**
   * These fields are reassigned from the holder on every bind, so they only point at the views of
   * the row bound most recently.
   */
  private CustomTextView tvTituloPelicula,
          tvDuracion,
          tvClasificacion,
          tvGenero,
          tvSala,
          tvIdioma;
  private CustomTextViewBold tvHorario, tvTipoPelicula;
  private ImageView ivPosterPelicula;

  public ProximasFuncionesAdapter(Context context, ArrayList<Funcion> funciones) {
    this.mContext = context;
    this.mFunciones = funciones;
    mAq = new AQuery(mContext);
  }

  /**
   * The list held since construction is cleared and refilled rather than replaced, then every row
   * is redrawn at once.
   */
  public void swap(ArrayList<Funcion> funciones) {
    this.mFunciones.clear();
    this.mFunciones.addAll(funciones);
    notifyDataSetChanged();
  }

  @Override
  public ProximasFuncionesView onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_funcion_detalle, parent, false);
    return new ProximasFuncionesView(view);
  }

  @Override
  public void onBindViewHolder(ProximasFuncionesView holder, int position) {

    // Get current position funcion
    Funcion funcion = mFunciones.get(position);

    tvTituloPelicula = holder.tvTituloPelicula;
    tvHorario = holder.tvHorario;
    tvTipoPelicula = holder.tvTipoPelicula;
    tvIdioma = holder.tvIdioma;
    tvSala = holder.tvSala;
    tvDuracion = holder.tvDuracion;
    tvClasificacion = holder.tvClasificacion;
    tvGenero = holder.tvGenero;
    ivPosterPelicula = holder.ivPosterPelicula;


    if (funcion != null) {

      // A function at "22:30" shows as "22:30" followed by a space and the text_horario string.
      String hour = funcion.getHora() + " " + mContext.getResources().getString(R.string.text_horario);
      tvHorario.setText(hour);

      //tipo de función
      if (funcion.getSubtitulada() != null) {
        tvIdioma.setText(funcion.getSubtitulada());
      } else {
        tvIdioma.setText("Error");
      }

      //sala
      String strSala = "" + funcion.getCodigoSala();
      tvSala.setText(strSala);

      if (funcion.getPelicula() != null) {

        if (funcion.getPelicula().getNombre() != null) {
          tvTituloPelicula.setText(funcion.getPelicula().getNombre());
          // The contrast color is applied only when a name exists; the " - " fallback keeps
          // whatever color the view already had.
          tvTituloPelicula.setTextColor(AttrsUtils.getContrastColorPrimary(mContext));
        } else {
          tvTituloPelicula.setText(" - ");
        }


        //tipo de película
        if (funcion.getPelicula().getTipo() != null) {
          tvTipoPelicula.setText(funcion.getPelicula().getTipo());
        } else {
          tvTipoPelicula.setText(" - ");
        }

        //genero
        if (funcion.getPelicula().getGenero() != null) {
          tvGenero.setText(funcion.getPelicula().getGenero());
        } else {
          tvGenero.setText(" - ");
        }


        // A duration of 0 counts as missing; 120 shows as "120" plus a space and the
        // text_min_duracion string.
        if (funcion.getPelicula().getDuracion() != 0) {
          String strDuration = String.valueOf(funcion.getPelicula().getDuracion()) + " " + mContext.getResources().getString(R.string.text_min_duracion);
          tvDuracion.setText(strDuration);
        } else {
          tvDuracion.setText(" - ");
        }

        if (funcion.getPelicula().getClasificacion() != null) {
          tvClasificacion.setText(funcion.getPelicula().getClasificacion());
        } else {
          tvClasificacion.setText(" - ");
        }

        // load poster
        if (funcion.getPelicula().getImagenes() != null && !funcion.getPelicula().getImagenes().isEmpty()) {
          ivPosterPelicula.setScaleType(ImageView.ScaleType.FIT_CENTER);
          ImageLoaderUtils.displayPoster(mContext, ivPosterPelicula, getUrlPoster(funcion.getPelicula().getImagenes()));
        } else {
          Glide.with(mContext).clear(ivPosterPelicula);
          ivPosterPelicula.setImageDrawable(null);
        }

      }
    }
  }

  @Override
  public int getItemCount() {
    return mFunciones.size();
  }

  /**
   * Obtener url para cargar la portada de la pelicula.
   *
   * @param imgStr Array de Poster de la película
   * @return url
   */
  private String getUrlPoster(String imgStr) {
    // The string is parsed as a JSON array and the "url" of element 0 is returned; for example
    // [{"url":"a.jpg"}] yields "a.jpg". Bad JSON, an empty array or a missing key all throw
    // JSONException, which is caught, so the result is "".
    JSONArray jsonArray = null;
    String url = "";

    try {
      jsonArray = new JSONArray(imgStr);
      JSONObject jsonObject = jsonArray.getJSONObject(0);
      url = jsonObject.getString("url");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return url;
  }

  /**
   * Looks up every child view once per inflated row and makes the whole row the click target.
   */
  public class ProximasFuncionesView extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CustomTextView tvTituloPelicula,
            tvDuracion,
            tvClasificacion,
            tvGenero,
            tvSala,
            tvIdioma;
    private CustomTextViewBold tvHorario, tvTipoPelicula;
    private ImageView ivPosterPelicula;

    public ProximasFuncionesView(View itemView) {
      super(itemView);
      tvTituloPelicula = (CustomTextView) itemView.findViewById(R.id.tv_titulo_pelicula);
      tvHorario = (CustomTextViewBold) itemView.findViewById(R.id.tv_horario);
      tvTipoPelicula = (CustomTextViewBold) itemView.findViewById(R.id.tv_tipo_funcion);
      tvIdioma = (CustomTextView) itemView.findViewById(R.id.tv_idioma);
      tvSala = (CustomTextView) itemView.findViewById(R.id.tv_sala);
      tvDuracion = (CustomTextView) itemView.findViewById(R.id.tv_duracion);
      tvClasificacion = (CustomTextView) itemView.findViewById(R.id.tv_clasificacion);
      tvGenero = (CustomTextView) itemView.findViewById(R.id.tv_genero);
      ivPosterPelicula = (ImageView) itemView.findViewById(R.id.img_poster);

      itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(final View view) {

      // NO_POSITION is returned while the row is being removed or the data is changing before
      // layout, so the tap is ignored instead of indexing the list.
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      String time = mFunciones.get(position).getHora();
      // The hour text is split on ':' and its first part is parsed: "02:15" gives 2 and shows the
      // late-night dialog, while "14:00" gives 14 and continues directly.
      String times[] = time.split(":");
      if (Integer.parseInt(times[0]) >= 0 && 6 > Integer.parseInt(times[0])) {

        final Dialog myDialog = new Dialog(mContext, R.style.AlertDialogCustom);
        myDialog.setContentView(R.layout.dialog_preventa);
        // Back presses and outside touches do not close it, so one of the two buttons must be
        // used.
        myDialog.setCancelable(false);

        final CustomTextViewBold tvTitle = (CustomTextViewBold) myDialog.findViewById(R.id.tvTitle);
        final CustomTextView tvBody = (CustomTextView) myDialog.findViewById(R.id.tvBody);
        final CustomButton btOk = (CustomButton) myDialog.findViewById(R.id.btOk);
        final CustomButton btCancel = (CustomButton) myDialog.findViewById(R.id.btCancel);


        // A transparent window background lets only the shape drawn by dialog_preventa show.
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

            // The tapped row view is passed on so that any Snackbar anchors to the list rather
            // than to the dismissed dialog.
            Continuarcompra(view);


          }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            myDialog.dismiss();

          }
        });

      } else {

        Continuarcompra(view);

      }


    }

    private void Continuarcompra(View view) {
      // The adapter position is read again here, at the moment the purchase proceeds, which may be
      // after the dialog was shown. The connection check comes first, so a device that is offline
      // and also has stale data sees only the no-connection message.
      if (InternetUtils.connected(mContext) && ApplicationData.isDataUpToDate(mContext)) {
        try {
          Intent intent = new Intent(mContext, VentaActivity.class);
          intent.putExtra("cod_pelicula", mFunciones.get(getAdapterPosition()).getCodigoPelicula());
          intent.putExtra("cod_funcion", mFunciones.get(getAdapterPosition()).getIdWeb());
          // Starting an activity from a Context that is not an Activity requires
          // FLAG_ACTIVITY_NEW_TASK, and mContext may be of either kind.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (!InternetUtils.connected(mContext)) {
        Snackbar snackbar = Snackbar.make(view, mContext.getResources().getString(R.string.msg_sin_conexion_largo), Snackbar.LENGTH_LONG);
        snackbar.show();
      } else if (!ApplicationData.isDataUpToDate(mContext)) {
        Snackbar snackbar = Snackbar.make(view, mContext.getResources().getString(R.string.msg_data_no_actualizada), Snackbar.LENGTH_LONG);
        snackbar.show();
      }
    }
  }
}
