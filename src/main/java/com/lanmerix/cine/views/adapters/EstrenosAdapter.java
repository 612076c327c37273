/*
 * Lists upcoming film releases as cards in a RecyclerView and opens EstrenoActivity for the
 * release a user taps, passing its code as the "cod_estreno" extra. Each bind gives the card a new
 * rounded MaterialShapeDrawable tinted from theme attributes, shows the name in title case, loads
 * the poster from the first image URL through ImageLoaderUtils and shows the release date unless
 * it is blank or the placeholder "00/00/0000". swap replaces the list contents in place and
 * redraws every row.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.EstrenoActivity;
import com.lanmerix.cine.models.Estreno;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.ImageLoaderUtils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class EstrenosAdapter extends RecyclerView.Adapter<EstrenosAdapter.EstrenoView> {
    /**
     * Kept by reference from the constructor, so swap changes the caller's list in place.
     */
    private ArrayList<Estreno> mEstrenos;
    private Context mContext;
    private AQuery mAq;

    public class EstrenoView extends RecyclerView.ViewHolder implements  View.OnClickListener {
        public ImageView imgPoster;
        public TextView tvNombre;
        public TextView tvFechaEstreno;
        public CardView cardBackground;

        public EstrenoView(View view) {
            super(view);
            imgPoster = (ImageView) view.findViewById(R.id.img_poster_estreno);
            tvNombre = (TextView) view.findViewById(R.id.tv_nombre_estreno);
            tvFechaEstreno = (TextView) view.findViewById(R.id.tv_fecha_estreno);
            cardBackground = (CardView) view.findViewById(R.id.cardBackground);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, EstrenoActivity.class);
            // getAdapterPosition can be -1 while updates are pending, so such clicks are
            // ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Estreno estreno = mEstrenos.get(position);

            // When the item is null the activity is still started, only without the cod_estreno
            // extra.
            if(estreno != null) {
                intent.putExtra("cod_estreno", estreno.getCodigo());
            }

            mContext.startActivity(intent);
        }
    }

    public EstrenosAdapter(Context context, ArrayList<Estreno> estrenos) {
        this.mEstrenos = estrenos;
        this.mContext = context;
        this.mAq = new AQuery(context);
    }

    /**
     * Clears the held list and copies the new items in, then tells RecyclerView that every row may
     * have changed.
     */
    public void swap(ArrayList<Estreno> nEstrenos) {
        mEstrenos.clear();
        mEstrenos.addAll(nEstrenos);
        notifyDataSetChanged();
    }

    @Override
    public EstrenoView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_estreno, parent, false);
        return new EstrenoView(view);
    }

    @Override
    public void onBindViewHolder(EstrenoView holder, int position) {
        Estreno estreno = mEstrenos.get(position);

        ImageView imgPortada = holder.imgPoster;
        TextView tvNombreEstreno = holder.tvNombre;
        TextView tvFechaEstreno = holder.tvFechaEstreno;
        CardView cardBackground = holder.cardBackground;

        if(estreno != null) {

            // getDimension returns the corner radius in pixels, which ShapeAppearanceModel uses
            // for all four corners.
            float radius = mContext.getResources().getDimension(R.dimen.card_corner_radius);
            ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel.Builder()
                    .setAllCornerSizes(radius)
                    .build();
            // A new drawable is built on every bind, with its shadow and tint colours taken from
            // the current theme's attributes.
            MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
            shapeDrawable.setElevation(5);
            shapeDrawable.setShadowColor(AttrsUtils.getColorAttr(mContext, R.attr.normalTextColor));
            shapeDrawable.setTint(AttrsUtils.getColorAttr(mContext, R.attr.cardComment));

            cardBackground.setBackground(shapeDrawable);
            cardBackground.invalidate();

            //Nombre Estreno
            tvNombreEstreno.setText(WordUtils.capitalizeFully(estreno.getNombre()));

            String imagenUrl;

            // Any exception while parsing the image JSON, such as an empty array or a missing
            // "url" key, leaves the URL empty.
            try {
                JSONArray imagenAPaisaje = new JSONArray(estreno.getImagenes());
                JSONObject imagenObject = imagenAPaisaje.getJSONObject(0);

                imagenUrl = imagenObject.getString("url");
            } catch (Exception e) {
                e.printStackTrace();
                imagenUrl = "";
            }

            // The poster is loaded only when a URL was found in the release's image data.
            if(!imagenUrl.isEmpty()) {
                imgPortada.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoaderUtils.displayPoster(mContext, imgPortada, imagenUrl);
            }

            // "00/00/0000" counts as no date, just like a null or blank string, and hides the date
            // line.
            if(!StringUtils.isBlank(estreno.getFechaEstreno()) && !estreno.getFechaEstreno().equals("00/00/0000")) {
                tvFechaEstreno.setVisibility(View.VISIBLE);
                tvFechaEstreno.setText(estreno.getFechaEstreno());
            } else {
                tvFechaEstreno.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mEstrenos.size();
    }

}
