/*
 * Shows announcements as cards in a RecyclerView, each with a title strip, a subtitle strip and a
 * banner image loaded by Picasso, whose dominant colours then tint both strips. Binding reads the
 * Anuncio at the position, hides blank text parts and moves padding so the remaining strip keeps
 * spacing at top and bottom. Tapping a card opens a DialogAnuncio only when the announcement
 * carries action text and a nonzero action code. The adapter is that dialog's listener: the dialog
 * gets its context from getContext and reports the chosen code to onClickAction, which switches a
 * MainActivity tab, runs the rating action, opens coupons, or sends a logged-out user to login.
 */
package com.lanmerix.cine.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.kobakei.ratethisapp.RateThisApp;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CuponesPromocionesActivity;
import com.lanmerix.cine.activities.LoginActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.dialog.DialogAnuncio;
import com.lanmerix.cine.models.Anuncio;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class AnunciosAdapter extends RecyclerView.Adapter<AnunciosAdapter.AnunciosView> implements DialogAnuncio.IDialogListener {

    private Context mContext;
    private Activity activity;
    private MainActivity mMainActivity;
    /**
     * Backing list for positions and clicks; never null after construction, because a null
     * argument is replaced by an empty list.
     */
    private ArrayList<Anuncio> mAnuncios = null;

    public AnunciosAdapter(ArrayList<Anuncio> anuncios, Activity activity, MainActivity mainActivity) {
        this.mAnuncios = anuncios;

        if (mAnuncios == null) {
            this.mAnuncios = new ArrayList<>();
        }

        this.activity = activity;
        // The base context is stored instead of the activity, so every intent started from it in
        // onClickAction carries FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an
        // activity from a non-activity context.
        this.mContext = activity.getBaseContext();
        this.mMainActivity = mainActivity;
    }

    /**
     * This clears the list currently held before dropping it, so a caller that still holds that
     * list sees it emptied. The view is then told that the data changed.
     */
    public void swap(ArrayList<Anuncio> mAnuncios) {
        this.mAnuncios.clear();
        this.mAnuncios = mAnuncios;
        notifyDataSetChanged();
    }

    @Override
    public AnunciosView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_anuncio, parent, false);
        return new AnunciosView(view);
    }

    @Override
    public void onBindViewHolder(AnunciosView holder, int position) {
        Anuncio anuncio = mAnuncios.get(position);

        final ImageView imgAnuncio = holder.imgAnuncio;
        final TextView tvTitulo = holder.tvTitulo;
        final TextView tvSubtitulo = holder.tvSubtitulo;

        CardView cardBackground = holder.cardBackground;

        if (anuncio != null) {
            // The card shape is rebuilt on every bind: all corners rounded by the
            // card_corner_radius dimension, elevation 5, and a shadow tinted with the theme's
            // normalTextColor attribute.
            float radius = mContext.getResources().getDimension(R.dimen.card_corner_radius);
            ShapeAppearanceModel.Builder shapeAppearanceModelBuilder = new ShapeAppearanceModel.Builder();
            shapeAppearanceModelBuilder.setAllCornerSizes(radius);

            ShapeAppearanceModel shapeAppearanceModel = shapeAppearanceModelBuilder.build();
            MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
            shapeDrawable.setElevation(5);
            shapeDrawable.setShadowColor(AttrsUtils.getColorAttr(mContext, R.attr.normalTextColor));

            cardBackground.setBackground(shapeDrawable);
            cardBackground.invalidate();

            // Padding is reset on each bind because holders are recycled, and the branches below
            // adjust it. Example: with no title, the title is gone and the subtitle's top padding
            // becomes 8 instead of 0; with no subtitle, the title's bottom padding becomes 8. The
            // values are raw pixels.
            tvTitulo.setPadding(8, 4, 0, 0);
            tvSubtitulo.setPadding(8, 0, 0, 8);

            if (validString(anuncio.getTitulo())) {
                tvTitulo.setVisibility(View.VISIBLE);
                tvTitulo.setText(anuncio.getTitulo());
            } else {
                tvTitulo.setVisibility(View.GONE);
                tvSubtitulo.setPadding(8, 8, 0, 8);
            }

            if (validString(anuncio.getSubtitulo())) {
                tvSubtitulo.setVisibility(View.VISIBLE);
                tvSubtitulo.setText(anuncio.getSubtitulo());
            } else {
                tvSubtitulo.setVisibility(View.GONE);
                tvTitulo.setPadding(8, 4, 0, 8);
            }

            // Only a non-empty URL starts a load; with an empty one the image view is left as it
            // is.
            if (!anuncio.getUrlImagen().isEmpty()) {
                try {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            imgAnuncio.setScaleType(ImageView.ScaleType.FIT_XY);
                            imgAnuncio.setImageBitmap(bitmap);

                            // Palette generation runs asynchronously and calls onGenerated later,
                            // so the strip colours change after the bitmap is already shown.
                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette palette) {
                                    Palette.Swatch swatch = null;

                                    // Swatches are tried in the order muted, dark muted, vibrant,
                                    // dark vibrant; if none exists, the method returns and the
                                    // strips keep their current colours.
                                    swatch = palette.getMutedSwatch();
                                    if (swatch == null) {
                                        swatch = palette.getDarkMutedSwatch();
                                        if (swatch == null) {
                                            swatch = palette.getVibrantSwatch();
                                            if (swatch == null) {
                                                swatch = palette.getDarkVibrantSwatch();
                                                if (swatch == null) {
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                    // Both strips share the swatch's RGB as their background. The
                                    // title uses the swatch's title text colour and the subtitle
                                    // uses its body text colour, which Palette picks to contrast
                                    // with that RGB.
                                    int bgTitulo = swatch.getRgb();
                                    int bgTextTitulo = swatch.getTitleTextColor();
                                    int bgTextSubtitulo = swatch.getBodyTextColor();

                                    tvTitulo.setBackgroundColor(bgTitulo);
                                    tvSubtitulo.setBackgroundColor(bgTitulo);

                                    tvTitulo.setTextColor(bgTextTitulo);
                                    tvSubtitulo.setTextColor(bgTextSubtitulo);
                                }
                            });


                        }

                        // A failed load and the placeholder stage do nothing, so the image view
                        // keeps its previous content.
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };

                    // Keeps a strong reference to the target while Picasso loads the image
                    imgAnuncio.setTag(target);

                    // The dimensions are truncated to whole pixels. resize with centerInside
                    // scales the image to fit entirely inside the banner box, and FIT_XY in
                    // onBitmapLoaded then stretches the result to the view's bounds.
                    int bannerHeight = (int) mContext.getResources().getDimension(R.dimen.banner_height);
                    int bannerWidth = (int) mContext.getResources().getDimension(R.dimen.banner_width);

                    Picasso.get()
                            .load(anuncio.getUrlImagen())
                            .resize(bannerWidth, bannerHeight)
                            .centerInside()
                            .into(target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only text with real content counts: null, "", "." and a single space are rejected, while two
     * spaces pass.
     */
    private boolean validString(String param) {
        return param != null && !param.isEmpty() && !param.equals(".") && !param.equals(" ");
    }

    @Override
    public int getItemCount() {
        return mAnuncios.size();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void onClickAction(int codigo) {
        // Login state is read once, when the dialog reports its code.
        boolean isLogIn = Utils.isLogIn(mContext);

        // Codes 1, 2 and 4 need a login, and code 3 does not. A logged-out user gets LoginActivity
        // with NEW_TASK and CLEAR_TASK, which clears the existing task so Back does not return to
        // it. Any other code does nothing.
        switch (codigo) {
            case 1:  // Películas
                if (isLogIn) {
                    mMainActivity.changeTabToPeliculas();
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case 2:  // Estrenos
                if (isLogIn) {
                    mMainActivity.changeTabToEstrenos();
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
                break;
            case 3:  // Calificar
                // After the app's own rating action, RateThisApp.stopRateDialog keeps that library
                // from showing its rating prompt later.
                mMainActivity.calificarAppSinDalogo();
                RateThisApp.stopRateDialog(mContext);
                break;
            case 4:  // Cupones y promociones
                if (isLogIn) {
                    Intent intent = new Intent(mContext, CuponesPromocionesActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Caches the four views of one card and listens for taps on the whole item.
     */
    public class AnunciosView extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgAnuncio;
        public TextView tvTitulo;
        public TextView tvSubtitulo;
        public CardView cardBackground;

        public AnunciosView(View itemView) {
            super(itemView);

            imgAnuncio = (ImageView) itemView.findViewById(R.id.img_anuncio);
            tvTitulo = itemView.findViewById(R.id.tv_titulo);
            tvSubtitulo = itemView.findViewById(R.id.tv_subtitulo);
            cardBackground = itemView.findViewById(R.id.cardBackground);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION appears while the item is removed or a data change has not yet been laid
            // out; the tap is ignored then.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Anuncio anuncio = mAnuncios.get(position);

            if (anuncio != null) {
                // A dialog opens only when the action text is non-empty and the action code is
                // nonzero; a tap on any other announcement does nothing.
                if (anuncio.getTextoAccion() != null && !anuncio.getTextoAccion().isEmpty() && anuncio.getCodigoAccion() != 0) {
                    DialogAnuncio dialog = new DialogAnuncio(activity, AnunciosAdapter.this, anuncio);
                    dialog.show();
                }
            }
        }
    }

}
