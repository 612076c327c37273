/*
 * Binds a list of coupons to RecyclerView cards that show the coupon code, whether it was
 * redeemed, its validity dates and the film and showing it belongs to, both found through
 * IDataFinder. Each bind first puts the card's visibility and background back to defaults and then
 * fills them in for the current coupon. When the film has an image URL, Picasso loads the first
 * image into a Target kept on the poster view's tag, and a Palette swatch taken from the bitmap
 * recolours the card background and divider. The next bind of the same holder cancels that stored
 * Target before it starts again. Tapping a card opens CodigoCanjeFragment as a dialog with no
 * title.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.CodigoCanjeFragment;
import com.lanmerix.cine.interfaces.IDataFinder;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuponesAdapter extends RecyclerView.Adapter<CuponesAdapter.CuponView> {
    /**
     * Kept by reference from the constructor, so swap changes the caller's list in place.
     */
    private ArrayList<Cupon> mCupones;
    private Context mContext;
    /**
     * Turns a coupon's showing id and film id into model objects while a card is bound.
     */
    private IDataFinder mDataFinder;
    /**
     * Supplies the support FragmentManager that the redeem dialog is shown with.
     */
    private AppCompatActivity mActivity;

    /**
     * Looks up each child view once per inflated item and listens for clicks on the whole item
     * view.
     */
    public class CuponView extends RecyclerView.ViewHolder implements  View.OnClickListener {
        public View parentLayout;
        public View divider;
        public CustomTextView tvCodigo;
        public CustomTextView tvFechas;
        public CustomTextView tvCanjeado;
        public ImageView icCanjeado;
        public View layoutPelicula;
        public CustomTextView tvPelicula;
        public ImageView icPelicula;
        public ImageView imgPoster;
        public View layoutPoster;
        public View layoutFuncion;
        public CustomTextView tvFuncion;
        public ImageView icFuncion;

        public CuponView(View view) {
            super(view);
            parentLayout = (View) view.findViewById(R.id.card_layout);
            divider = (View) view.findViewById(R.id.divider);
            tvCodigo = (CustomTextView) view.findViewById(R.id.tv_codigo);
            tvFechas = (CustomTextView) view.findViewById(R.id.tv_fechas);
            tvCanjeado = (CustomTextView) view.findViewById(R.id.tv_canjeado);
            icCanjeado = (ImageView) view.findViewById(R.id.ic_canjeado);
            layoutPelicula = (View) view.findViewById(R.id.layout_pelicula);
            tvPelicula = (CustomTextView) view.findViewById(R.id.tv_pelicula);
            icPelicula = (ImageView) view.findViewById(R.id.ic_pelicula);
            imgPoster = (ImageView) view.findViewById(R.id.img_poster);
            layoutPoster = (View) view.findViewById(R.id.layout_imagen);
            layoutFuncion = (View) view.findViewById(R.id.layout_funcion);
            tvFuncion = (CustomTextView) view.findViewById(R.id.tv_funcion);
            icFuncion = (ImageView) view.findViewById(R.id.ic_funcion);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is returned while the holder is removed or a layout update is pending,
            // so such clicks are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Cupon cupon = mCupones.get(position);

            // The coupon is only checked for null here; none of its data is handed to the dialog.
            if(cupon != null){
                FragmentManager fm = mActivity.getSupportFragmentManager();
                CodigoCanjeFragment dialogFragment = new CodigoCanjeFragment ();
                dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                // The dialog is shown with an empty tag.
                dialogFragment.show(fm, "");
            }
        }
    }

    public CuponesAdapter(Context context, ArrayList<Cupon> cupones, IDataFinder dataFinder, AppCompatActivity activity) {
        this.mCupones = cupones;
        this.mContext = context;
        this.mDataFinder = dataFinder;
        this.mActivity = activity;
    }

    /**
     * Clears the held list and copies the new items in, then redraws every row because no finer
     * change events are sent.
     */
    public void swap(ArrayList<Cupon> nCupones) {
        mCupones.clear();
        mCupones.addAll(nCupones);
        notifyDataSetChanged();
    }

    @Override
    public CuponView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cupon, parent, false);
        return new CuponView(view);
    }

    @Override
    public void onBindViewHolder(CuponView holder, int position) {
        Cupon cupon = mCupones.get(position);

        final View parentLayout = holder.parentLayout;
        final View divider = holder.divider;
        CustomTextView tvCodigo = holder.tvCodigo;
        CustomTextView tvFechas = holder.tvFechas;
        ImageView icCanjeado = holder.icCanjeado;
        CustomTextView tvCanjeado = holder.tvCanjeado;
        View layoutPelicula = holder.layoutPelicula;
        CustomTextView tvPelicula = holder.tvPelicula;
        ImageView icPelicula = holder.icPelicula;
        ImageView imgPoster = holder.imgPoster;
        View layoutPoster = holder.layoutPoster;
        // The poster area starts hidden on every bind and only onBitmapLoaded shows it, so a
        // recycled card does not keep showing the previous film's poster area.
        layoutPoster.setVisibility(View.GONE);
        // A holder that is being reused may still have a load running for its previous coupon;
        // cancelling it stops a late bitmap from landing in this card or recolouring it.
        Object oldTarget = imgPoster.getTag();
        if (oldTarget instanceof Target) {
            Picasso.get().cancelRequest((Target) oldTarget);
        }
        View layoutFuncion = holder.layoutFuncion;
        CustomTextView tvFuncion = holder.tvFuncion;
        ImageView icFuncion = holder.icFuncion;


        // Puts back the default green background, because a Palette callback may have recoloured
        // this card for an earlier item.
        parentLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_transparent));
        final int colorWhite = ContextCompat.getColor(mContext, R.color.white);

        if(cupon != null) {
            tvCodigo.setText(String.valueOf(cupon.getCodigo()));

            if(cupon.isCanjeado()) {
                tvCanjeado.setText(mContext.getResources().getString(R.string.text_canjeado));
                icCanjeado.setImageResource(R.mipmap.ic_done_white_18dp);
            } else {
                tvCanjeado.setText(mContext.getResources().getString(R.string.text_no_canjeado));
                icCanjeado.setImageResource(R.mipmap.ic_highlight_off_white_18dp);
            }
            // Both redeemed-state icons are tinted white to match the text on the coloured card.
            icCanjeado.setColorFilter(colorWhite);

            // The four date branches cover these cases in order: a range, a single date, only a
            // start, and only an end. tvFechas starts hidden and stays hidden if a coupon has
            // neither date.
            tvFechas.setVisibility(View.GONE);
            if(!cupon.desdeYHastaIguales() && cupon.tieneFechaDesde() && cupon.tieneFechaHasta()) {
                tvFechas.setVisibility(View.VISIBLE);
                Calendar start = DateUtils.stringApiShortToCalendar(cupon.getFechaDesde());
                Calendar end = DateUtils.stringApiShortToCalendar(cupon.getFechaHasta());

                // A range uses the short calendarToString format for both ends, while the
                // single-date cases below use calendarToStringLargo.
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_canje_entre_cupon)
                        + " " + DateUtils.calendarToString(start)
                        + " - " + DateUtils.calendarToString(end)
                );
            }

            // When both dates are equal only the start date is read and shown as one day.
            if(cupon.desdeYHastaIguales()) {
                tvFechas.setVisibility(View.VISIBLE);
                Calendar start = DateUtils.stringApiShortToCalendar(cupon.getFechaDesde());

                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_canje_unica_cupon)
                                + " " + DateUtils.calendarToStringLargo(start)
                );
            }

            if(cupon.tieneFechaDesde() && !cupon.tieneFechaHasta()) {
                tvFechas.setVisibility(View.VISIBLE);
                Calendar start = DateUtils.stringApiShortToCalendar(cupon.getFechaDesde());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_canje_desde_cupon)
                        + " " + DateUtils.calendarToStringLargo(start)
                );
            }

            if(cupon.tieneFechaHasta() && !cupon.tieneFechaDesde()) {
                tvFechas.setVisibility(View.VISIBLE);
                Calendar end = DateUtils.stringApiShortToCalendar(cupon.getFechaHasta());
                tvFechas.setText(mContext.getResources().getString(R.string.text_fecha_canje_hasta_cupon)
                        + " " + DateUtils.calendarToStringLargo(end)
                );
            }

            // Both film and showing rows are hidden before the lookups and shown only when
            // something is found.
            layoutPelicula.setVisibility(View.GONE);
            layoutFuncion.setVisibility(View.GONE);
            // The film is found through the showing's film code when the showing exists, and
            // through the coupon's own film id otherwise.
            Funcion funcion = this.mDataFinder.findFuncion(cupon.getFuncionId());
            if(funcion != null) {
                Pelicula pelicula = this.mDataFinder.findPelicula(funcion.getCodigoPelicula());

                if(pelicula != null) {
                    this.loadPosterAndExtractColor(parentLayout, divider, layoutPoster, imgPoster, pelicula);
                    tvPelicula.setText(pelicula.getNombre());
                    icPelicula.setColorFilter(colorWhite);
                    layoutPelicula.setVisibility(View.VISIBLE);
                }

                // The showing row reads as the showing's date string, " - ", its time and the
                // text_horario string, and it is shown even when no film is found for the showing.
                String horario = funcion.getHora() + " " + mContext.getResources().getString(R.string.text_horario);
                tvFuncion.setText(funcion.getFechaString() + " - " + horario);
                icFuncion.setColorFilter(colorWhite);
                layoutFuncion.setVisibility(View.VISIBLE);
            } else {
                Pelicula pelicula = this.mDataFinder.findPelicula(cupon.getPeliculaId());
                if(pelicula != null) {
                    this.loadPosterAndExtractColor(parentLayout, divider, layoutPoster, imgPoster, pelicula);
                    tvPelicula.setText(pelicula.getNombre());
                    icPelicula.setColorFilter(colorWhite);
                    layoutPelicula.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Takes the URL of the first entry in the film's image JSON, loads it at poster size, and when
     * it arrives shows the poster and recolours the card background and divider from its colours.
     */
    private void loadPosterAndExtractColor(final View parentLayout, final View divider, final View layoutPoster, final ImageView imgPoster, Pelicula pelicula) {
        String imagenUrl = "";

        try {
            // getImagenes is parsed as a JSON array of objects; an empty array or a missing "url"
            // key throws JSONException, which leaves the URL empty so no load starts.
            JSONArray imagenAPaisaje = new JSONArray(pelicula.getImagenes());
            JSONObject imagenObject = imagenAPaisaje.getJSONObject(0);
            imagenUrl = imagenObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            imagenUrl = "";
        }

        if(!imagenUrl.isEmpty()) {
            imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // getDimension returns pixels as a float, and the casts below drop the fraction.
            float h = mContext.getResources().getDimension(R.dimen.poster_height);
            float w = mContext.getResources().getDimension(R.dimen.poster_width);

            final int height = (int) h;
            final int width = (int) w;


            // Runs on the main thread once Picasso has a bitmap; it captures this card's views, so
            // the tag cancel in onBindViewHolder is what keeps it from writing into a reused card.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    layoutPoster.setVisibility(View.VISIBLE);
                    imgPoster.setImageBitmap(bitmap);
                    // Palette generation runs in the background and onGenerated is then called
                    // with the result.
                    Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                        @Override
                        public void onGenerated(Palette palette) {
                            // The swatch is tried in this order: dark vibrant, vibrant, dark
                            // muted, muted. If the image yields none of them the card keeps its
                            // default green and divider colour.
                            Palette.Swatch textSwatch = palette.getDarkVibrantSwatch();

                            if(textSwatch == null) {
                                textSwatch = palette.getVibrantSwatch();

                                if(textSwatch == null) {
                                    textSwatch = palette.getDarkMutedSwatch();

                                    if(textSwatch == null) {
                                        textSwatch = palette.getMutedSwatch();

                                        if(textSwatch == null) {
                                            return;
                                        }
                                    }
                                }
                            }

                            int myColor = textSwatch.getRgb();
                            int red = Color.red(myColor);
                            int blue = Color.blue(myColor);
                            int green = Color.green(myColor);
                            // Alpha 179 of 255 makes the swatch colour about 70 percent opaque
                            // over the card, so some of what is behind it shows through.
                            int mColorAlpha = Color.argb(179, red, green, blue);
                            parentLayout.setBackgroundColor(mColorAlpha);

                            // Palette gives a title text colour that is readable on the swatch,
                            // and that colour is used for the divider line.
                            int mColorTitle = textSwatch.getTitleTextColor();
                            divider.setBackgroundColor(mColorTitle);
                        }
                    });
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            // Keeps a strong reference so the target is not garbage collected before loading
            imgPoster.setTag(target);

            // The image is resized to the poster pixel size and centre-cropped to fill it;
            // FIT_CENTER then shows that already-cropped bitmap whole.
            Picasso.get()
                    .load(imagenUrl)
                    .resize(width, height).centerCrop()
                    .into(target);
        } else {
            // Without a URL the poster area stays hidden and the card keeps its default colours.
            layoutPoster.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mCupones.size();
    }
}
