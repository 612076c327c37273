/*
 * Shows movies as RecyclerView cards. Each card has a rounded, theme-tinted background, the
 * capitalized name, a poster taken from the first entry of the movie's image JSON, and a presale
 * label. Tapping a card opens PeliculaActivity with the movie's code in the "cod_pelicula" extra.
 * swap replaces the list's contents in place, so the adapter and its caller keep sharing one list
 * object.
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
import com.lanmerix.cine.activities.PeliculaActivity;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.ImageLoaderUtils;

import java.util.ArrayList;

import org.apache.commons.lang.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeliculasAdapter extends RecyclerView.Adapter<PeliculasAdapter.PeliculaView> {

    private ArrayList<Pelicula> mPeliculas;
    private Context mContext;
    private AQuery mAq;


    public PeliculasAdapter(Context context, ArrayList<Pelicula> mPeliculas){
        this.mPeliculas =mPeliculas;
        this.mContext=context;
        mAq = new AQuery(context);

    }

    /**
     * Because clear runs before addAll, passing the adapter's own list leaves it empty.
     */
    public void swap(ArrayList<Pelicula> list){
        mPeliculas.clear();
        mPeliculas.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public PeliculaView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pelicula, parent, false);

        return new PeliculaView(itemView);
    }


    @Override
    public void onBindViewHolder(PeliculaView holder, int position) {

        Pelicula pelicula = this.mPeliculas.get(position);

        ImageView imgPoster = holder.imgPoster;
        TextView tvNombre = holder.tvNombre, tvEtiqueta = holder.tvEtiqueta;
        CardView cardBackground = holder.cardBackground;

        if(pelicula!=null){

            // A new rounded drawable is built on every bind, with the corner radius from a
            // dimension and the shadow and tint from theme attributes.
            float radius = mContext.getResources().getDimension(R.dimen.card_corner_radius);
            ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel.Builder().setAllCornerSizes(radius).build();

            MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
            shapeDrawable.setElevation(5f);

            shapeDrawable.setShadowColor(AttrsUtils.getColorAttr(mContext,R.attr.normalTextColor));
            shapeDrawable.setTint(AttrsUtils.getColorAttr(mContext,R.attr.cardComment));

            cardBackground.setBackground(shapeDrawable);
            cardBackground.invalidate();



            tvNombre.setText(WordUtils.capitalizeFully(pelicula.getNombre()));

            JSONArray arrImages;
            JSONObject bigImgObj;
            String bigImgUrl ="";

            // getImagenes must be a JSON array whose first object has a "url" key. Invalid JSON,
            // an empty array or a missing key throws JSONException, which leaves bigImgUrl empty.
            try {
                arrImages = new JSONArray(pelicula.getImagenes());
                bigImgObj = arrImages.getJSONObject(0);

                bigImgUrl = bigImgObj.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty URL starts no image load.
            if(!bigImgUrl.isEmpty()){
                imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);

                ImageLoaderUtils.displayPoster(mContext,imgPoster,bigImgUrl);

            }

            // The label is hidden and its text cleared for movies that are not on presale, so a
            // recycled holder drops the label.
            if(pelicula.isPreventa()){
                tvEtiqueta.setVisibility(View.VISIBLE);
                tvEtiqueta.setText(mContext.getResources().getString(R.string.etiqueta_preventa));

            }else{
                tvEtiqueta.setVisibility(View.GONE);
                tvEtiqueta.setText("");

            }


        }

    }




    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, because it is not checked here.
        return this.mPeliculas.size();
    }




    /**
     * The holder listens for clicks on its own row and opens that row's movie.
     */
    public class PeliculaView extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView imgPoster;
        public TextView tvNombre,tvEtiqueta;
        public CardView cardBackground;

        public PeliculaView(View itemView) {
            super(itemView);

            imgPoster = (ImageView) itemView.findViewById(R.id.img_poster);
            tvNombre = (TextView) itemView.findViewById(R.id.tv_nombre);
            tvEtiqueta = (TextView) itemView.findViewById(R.id.tv_etiqueta);
            cardBackground = (CardView) itemView.findViewById(R.id.cardBackground);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, PeliculaActivity.class);
            // An adapter position of NO_POSITION (-1), which occurs while an update is pending, is
            // ignored, since get() would throw.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Pelicula pelicula =  mPeliculas.get(position);

            // A null entry still starts the activity, only without the movie code extra.
            if(pelicula!=null) {
                intent.putExtra("cod_pelicula", pelicula.getCodigo());

            }

            mContext.startActivity(intent);
        }

    }


}
