/*
 * Shows a short loading screen that resumes an unfinished purchase stored in Firebase, then sends
 * the user to the right screen. A gift icon slides in and then fades in a poster panel. If the
 * intent carries a device token, DBFirebaseUtil fetches the purchase and reports back through
 * loadPreventa, which fills the subtitle and poster and schedules goActivity after three seconds.
 * Without a token, goActivity runs after the same delay. The mCompra and mPreventa fields, filled
 * by the callback, decide whether goActivity opens the sale flow, the purchase summary or the main
 * screen.
 */
package com.lanmerix.cine.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.google.gson.reflect.TypeToken;
import com.mercadopago.android.px.internal.util.JsonUtil;
import com.lanmerix.cine.R;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;
import com.lanmerix.cine.interfaces.LoadPreventa;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PreventaFirebase;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;

import java.lang.reflect.Type;
import java.util.Map;

public class LoadDataFirebaseActivity extends AppCompatActivity implements LoadPreventa {

    /**
     * Application context, used for AQuery, the navigation intents and loading drawables.
     */
    private Context mContext;
    private String deviceToken;
    private CustomTextView tvSubtile;
    private Handler handler;
    /**
     * mCompra and mPreventa are assigned together, and only when both are non-null, so goActivity
     * can read mPreventa whenever mCompra is set.
     */
    private Compra mCompra = null;
    private PreventaFirebase mPreventa = null;
    private ImageView ivPoster;
    private AQuery mAq;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView so the layout inflates with it.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_load_data_firebase);

        mContext = getApplicationContext();

        mAq = new AQuery(mContext);

        final ImageView ivGift = (ImageView) findViewById(R.id.gift_icon);
        final View viewPoster = findViewById(R.id.content_layout);
        ivPoster = (ImageView) findViewById(R.id.poster);
        tvSubtile = (CustomTextView) findViewById(R.id.subtitle);

        // The subtitle and poster stay hidden until loadPreventa fills them; the panel stays gone
        // until the gift animation ends.
        tvSubtile.setVisibility(View.INVISIBLE);
        ivPoster.setVisibility(View.INVISIBLE);
        viewPoster.setVisibility(View.GONE);

        Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel appears only once the gift has finished moving, then fades in.
                viewPoster.setVisibility(View.VISIBLE);
                Animation popup = AnimationUtils.loadAnimation(LoadDataFirebaseActivity.this, R.anim.fade);
                viewPoster.startAnimation(popup);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ivGift.startAnimation(translate);

        if (getIntent().hasExtra("device_token")) {
            deviceToken = getIntent().getStringExtra("device_token");
        }
        // With no token there is nothing to load, so mCompra stays null and goActivity falls back
        // to the main screen after three seconds.
        if (deviceToken == null || deviceToken.isEmpty()) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    goActivity();
                }
            }, 3000);
        } else {
            DBFirebaseUtil firebaseUtil = new DBFirebaseUtil(getApplicationContext());
            // This activity is passed as the LoadPreventa listener; the result comes back through
            // loadPreventa, which schedules its own navigation.
            firebaseUtil.getCompra(this, deviceToken);
        }

        //Limpio la notificación
        CinexoCorpMessagingService.clearNotification(this);
    }


    private void goActivity() {
        // The wizard state says where the purchase stopped: ticket, seat and candy steps reopen
        // the sale screen, and the detail and payment steps open the summary.
        if (mCompra != null) {
            EnumEstadoWizar enumEstadoWizar = EnumEstadoWizar.getEnumEstadoWizar(mPreventa.getState());
            switch (enumEstadoWizar) {
                case TARIFAS:
                    goVenta();
                    break;
                case BUTACAS:
                    goVenta();
                    break;
                case CANDY:
                    goVenta();
                    break;

                case DETALLE_COMPRA:
                    goBuyDetails();
                    break;
                case PAGAR:
                    goBuyDetails();
                    break;
            }
        } else {
            goMain();
        }
    }

    @Override
    public void loadPreventa(Compra compra, PreventaFirebase preventa) {
        if (compra != null && preventa != null) {
            mCompra = compra;
            mPreventa = preventa;

            // A purchase counts as a ticket sale only when both the movie and show codes differ
            // from -1 and the total is positive. Otherwise a positive candy total shows the
            // candy-only message, and any other case shows the billboard text.
            if (mCompra.getCodigoPelicula() != -1 && mCompra.getCodigoFuncion() != -1 && mCompra.getTotal() > 0.00) {

                // Logs the purchase as a map built by a JSON round trip in convertPreventaToMap.
                Log.e("Compra========>", convertPreventaToMap(mCompra).toString());

                String pelicula = null;
                String[] fechaHora = null;
                String resultado = "";

                if (mCompra.getFechaHora() != null && !mCompra.getFechaHora().isEmpty()) {
                    // The date-time is split on spaces; only a value with exactly one space gives
                    // the two parts used below.
                    fechaHora = mCompra.getFechaHora().split(" ");
                }

                if (mCompra.getTituloPelicula() != null && !mCompra.getTituloPelicula().isEmpty()) {
                    pelicula = mCompra.getTituloPelicula();
                }

                if (pelicula != null && !pelicula.isEmpty()) {
                    resultado = resultado + pelicula;
                }

                // For title "T" and date-time "D H" the subtitle becomes "T el D a las H". With
                // more or fewer parts only the title is shown.
                if (fechaHora != null && fechaHora.length == 2) {
                    if (fechaHora[0] != null && !fechaHora[0].isEmpty()) {
                        resultado = resultado + " el " + fechaHora[0];
                    }

                    if (fechaHora[1] != null && !fechaHora[1].isEmpty()) {
                        resultado = resultado + " a las " + fechaHora[1];
                    }
                }

                tvSubtile.setText(resultado);

                //Le seteo el poster si no hay imagen seteo una por defecto
                ivPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);

                if (mCompra.getImagenesPelicula() != null && !mCompra.getImagenesPelicula().isEmpty()) {
                    //Le seteo el poster correspondiente a la pelicula
                    try {
                        // AQuery loads the image with memory and file caching, a target width of
                        // 100 and the placeholder as fallback; a progress drawable shows while it
                        // loads.
                        mAq.id(ivPoster).progress(R.drawable.progress_drawable).image(mCompra.getImagenesPelicula(), true, true, 100, R.drawable.placeholder);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    ivPoster.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
                }

                // Neither a title nor date parts produced text, so the generic billboard message
                // is shown instead of a blank line.
                if (resultado.isEmpty()) {
                    tvSubtile.setText(R.string.text_see_billboard);
                }
            } else if (mCompra.getTotalCandy() > 0.00) {
                tvSubtile.setText(R.string.text_candy_only_sell);
                ivPoster.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
            } else {
                tvSubtile.setText(R.string.text_see_billboard);
                ivPoster.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
            }
        } else {
            // No purchase or presale came back, so mCompra stays null and goActivity will open the
            // main screen.
            tvSubtile.setText(R.string.text_see_billboard);
            ivPoster.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
        }

        tvSubtile.setVisibility(View.VISIBLE);
        ivPoster.setVisibility(View.VISIBLE);

        // The three-second delay leaves the recovered summary on screen before goActivity
        // navigates away.
        handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                goActivity();
            }
        }, 3000);

    }

    private void goVenta() {
        // The codes are checked again because the wizard state alone does not show that a movie
        // and a show were chosen; without them the sale screen cannot open, so the main screen is
        // used.
        if (mCompra.getCodigoPelicula() != -1 && mCompra.getCodigoFuncion() != -1) {
            //Voy a la pantalla de venta
            Intent intent = new Intent(getApplicationContext(), VentaActivity.class);
            intent.putExtra("cod_pelicula", mCompra.getCodigoPelicula());
            intent.putExtra("cod_funcion", mCompra.getCodigoFuncion());
            // NEW_TASK with CLEAR_TASK starts a fresh task, removing this screen and anything
            // under it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            goMain();
        }
    }

    private void goMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goBuyDetails() {
        try {
            // Both calculations run before the bundle is filled; an exception from them or from
            // building the bundle sends the user to the main screen instead.
            mCompra.calcularArraysCantidadYTarifas();
            mCompra.calcularArraysCantidadYPromoTarifas();

            //Voy al resumen de compra
            Intent intent = new Intent(mContext, BuyDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("buy", mCompra);
            bundle.putInt("cant_entradas", mCompra.cantidadTotalEntradas());
            bundle.putStringArrayList("cant_entradas_array", mCompra.getArrayCantidadTarifas());
            bundle.putStringArrayList("tarifas", mCompra.getArrayTarifas());
            bundle.putString("butacas_elegidas", mCompra.getArrayButacas());
            // Most amounts and ids travel as strings; only cod_pelicula and cant_entradas are ints
            // and descuento is a double.
            bundle.putString("total_monto_entradas", String.valueOf(mCompra.getTotal()));
            bundle.putString("id_funcion", String.valueOf(mCompra.getCodigoFuncion()));
            bundle.putString("email_comprador", mCompra.getEmail());
            bundle.putString("titulo_pagar", mCompra.getTituloPelicula());
            bundle.putString("fecha_pagar", mCompra.getFechaHora());
            bundle.putInt("cod_pelicula", mCompra.getCodigoPelicula());
            bundle.putString("complejo_id", String.valueOf(mCompra.getIdComplejo()));
            bundle.putString("total_candy", String.valueOf(mCompra.getTotalCandy()));
            bundle.putStringArrayList("promociones_ARRAY", mCompra.getArrayPromociones());
            bundle.putStringArrayList("promociones", mCompra.getJsonPromociones());
            bundle.putStringArrayList("cupones", mCompra.getJsonCoupones());
            bundle.putDouble("descuento", mCompra.getDescuentoTotal());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.finish();
        } catch (Exception ex) {
            goMain();
        }
    }

    private Map<String, Object> convertPreventaToMap(Compra compra) {
        // Gson needs a TypeToken to keep the generic Map type; when Gson parses into Object
        // values, numbers come back as Double.
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        return (Map) JsonUtil.getInstance().getGson().fromJson(JsonUtil.getInstance().toJson(compra), type);
    }

}
