/*
 * Shows a push notification as a modal screen with a title, a message, an optional embedded video
 * and one action button. onCreate reads a serialized PushMessage and plain extras from the
 * launching intent, fills the texts, starts the entrance animations and uses the integer logic
 * code to pick the button's label and the screen it opens. setVideo runs the URL through
 * VideoHelper and, if it validates, loads the returned play URL into a WebView that keeps every
 * link inside itself. The WebView is paused and resumed along with the activity.
 */
package com.lanmerix.cine.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.utils.VideoHelper;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.squareup.picasso.Picasso;

public class ModalNotificationVideoActivity extends AppCompatActivity {

    private RelativeLayout rlClose;
    private TextView tvTittle, tvMessage;
    private RelativeLayout rvNotification;
    private WebView wvVideo;
    private ImageView ivPreview, ivPlay;
    /**
     * mPreview starts empty and is set by setVideo to the preview image URL. mVideo first holds
     * the raw URL from the extras, and setVideo replaces it with the playable URL.
     */
    private String mPreview = "", mVideo, mTittle, mMessage;
    private CustomButton btnGoTo;
    private Context mContext;
    /**
     * Stays null if the "PUSH_NOTIFICATION" extra is absent or is not a PushMessage. The button
     * listeners read it only when clicked, not during onCreate.
     */
    private PushMessage mPushMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modal_notification_video);
        mContext = this;

        // Wrapping the lookup and cast means a missing or wrongly typed extra only writes a log
        // line and leaves mPushMessage null, and onCreate carries on.
        try {
            mPushMessage = (PushMessage) getIntent().getExtras().getSerializable("PUSH_NOTIFICATION");
        } catch (Exception ex) {
            Log.d("===========>", ex.getMessage());
        }

        Bundle bundle = this.getIntent().getExtras();

        // getInt returns 0 when the key is absent. No case matches 0, so that screen gets the
        // default button.
        int logicCode = bundle.getInt("key_logic_code");

        if (bundle != null) {
            // getString gives null when "key_video" is absent, which sends onCreate to the trailer
            // error toast instead of setVideo.
            mVideo = bundle.getString("key_video");
        } else {
            mVideo = null;
        }

        mTittle = bundle.getString("key_notification_tittle");
        mMessage = bundle.getString("key_notification_message");

        rlClose = findViewById(R.id.rl_close);
        tvTittle = findViewById(R.id.tv_notification_tittle);
        tvMessage = findViewById(R.id.tv_notification_message);
        btnGoTo = findViewById(R.id.btn_go_to);
        rvNotification = findViewById(R.id.rv_notification);

        wvVideo = findViewById(R.id.webViewNotification);
        ivPreview = findViewById(R.id.ivPreviewNotification);
        ivPlay = findViewById(R.id.ivPlayNotification);

        // A missing URL and a URL that fails validation both show the same trailer error toast,
        // and the preview and play images stay as the layout defines them.
        if (mVideo != null) {
            setVideo(mVideo);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_error_trailer), Toast.LENGTH_SHORT).show();
        }

        tvTittle.setText(mTittle);
        tvMessage.setText(mMessage);

        // The three views share one Animation instance, so they zoom and fade in step.
        Animation notificationAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_fade);
        rvNotification.startAnimation(notificationAnim);
        tvTittle.startAnimation(notificationAnim);
        tvMessage.startAnimation(notificationAnim);

        Animation closeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left);
        rlClose.startAnimation(closeAnim);

        // The close button opens ActualizarActivity with no flags and never calls finish, so this
        // modal stays in the task beneath it.
        rlClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), ActualizarActivity.class);
                        startActivity(intent);
                    }
                }
        );

        Animation goToAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right);
        btnGoTo.startAnimation(goToAnimation);

        // Each branch sets the button text and a click target. Every branch's target is started
        // with NEW_TASK and CLEAR_TASK, so the opened screen becomes the root of a fresh task and
        // this modal is dropped. Code 6 and any other unlisted value use the default branch: it
        // shows the same label as case 2 but opens MainActivity instead of ActualizarActivity.
        switch (logicCode) {

            //Nueva Pelicula
            case 1:
                btnGoTo.setText(mContext.getString(R.string.text_notification_new_movie));
                btnGoTo.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent nuevaPeliculaIntent = new Intent(mContext, ActualizarActivity.class);
                                // A movie id of -1 means there is no movie. Any other id is sent
                                // as a string, so an id of 42 becomes the extra "cod_pelicula" =
                                // "42".
                                if (mPushMessage.getPeliculaId() != -1) {
                                    nuevaPeliculaIntent.putExtra("cod_pelicula", String.valueOf(mPushMessage.getPeliculaId()));
                                }
                                nuevaPeliculaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(nuevaPeliculaIntent);
                            }
                        }
                );
                break;

            //Nueva Cartelera
            case 2:
                btnGoTo.setText(mContext.getString(R.string.text_notification_billboard));
                btnGoTo.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent nuevaPeliculaIntent = new Intent(mContext, ActualizarActivity.class);
                                nuevaPeliculaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(nuevaPeliculaIntent);
                            }
                        }
                );
                break;

            //Notificacion de Compra
            case 3:
                //Sin correo registrado se lleva al usuario al login
                if (!ApplicationData.getRegistrationEmail(mContext).isEmpty()) {
                    // The registered email is read once, while onCreate runs. Logging in while
                    // this modal stays open does not switch the button from the login branch to
                    // the purchases branch.
                    btnGoTo.setText(mContext.getString(R.string.text_notification_buy));
                    btnGoTo.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent comprasIntent = new Intent(mContext, ComprasActivity.class);
                                    // The barcode is forwarded only when it is non-null and
                                    // non-empty. "key_started_by_push" is set in both cases.
                                    if (mPushMessage.getCodigoBarras() != null && !mPushMessage.getCodigoBarras().isEmpty()) {
                                        comprasIntent.putExtra("CODIGO_BARRA_COMPRA", mPushMessage.getCodigoBarras());
                                    }
                                    comprasIntent.putExtra("key_started_by_push", true);
                                    comprasIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(comprasIntent);
                                }
                            }
                    );
                } else {
                    btnGoTo.setText(mContext.getString(R.string.text_notification_login));
                    btnGoTo.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                                    // "mostrar_msg_compras" is set to true so the login screen
                                    // knows it was reached from a purchase notification.
                                    loginIntent.putExtra("mostrar_msg_compras", true);
                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(loginIntent);
                                }
                            }
                    );
                }
                break;

            //Notificacion de Cupon
            case 4:
                btnGoTo.setText(mContext.getString(R.string.text_notification_coupon));
                btnGoTo.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent cuponesIntent = new Intent(mContext, NuevoCuponActivity.class);
                                // NuevoCuponActivity reads "cupon_id" with getLongExtra and a
                                // default of 0.
                                cuponesIntent.putExtra("cupon_id", mPushMessage.getCodigoCupon());
                                cuponesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(cuponesIntent);
                            }
                        }
                );
                break;

            //Notificacion de Promociones
            case 5:
                btnGoTo.setText(mContext.getString(R.string.text_notification_promotion));
                btnGoTo.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent promocionesIntent = new Intent(mContext, CuponesPromocionesActivity.class);
                                promocionesIntent.putExtra("key_started_by_push", true);
                                promocionesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(promocionesIntent);
                            }
                        }
                );
                break;

            //Notificacion de Proximidad
            case 7:
                btnGoTo.setText(mContext.getString(R.string.text_notification_proximity));
                btnGoTo.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent cartelera = new Intent(mContext, MainActivity.class);
                                cartelera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(cartelera);
                            }
                        }
                );
                break;

            //Notificacion para finalizar compra
            case 8:
                btnGoTo.setText(mContext.getString(R.string.text_notification_finish_buy));
                btnGoTo.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent loadDataFirebase = new Intent(mContext, LoadDataFirebaseActivity.class);
                                // The device token from the push message is the only data passed
                                // to the loading screen.
                                loadDataFirebase.putExtra("device_token", mPushMessage.getDeviceToken());
                                loadDataFirebase.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loadDataFirebase);
                            }
                        }
                );
                break;


            default:
                btnGoTo.setText(mContext.getString(R.string.text_notification_billboard));
                btnGoTo.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent notificationDefault = new Intent(mContext, MainActivity.class);
                                notificationDefault.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(notificationDefault);
                            }
                        }
                );
                break;

        }


    }

    /**
     * The URL is trimmed before validation. A null from validateUrl means it was rejected. On
     * success, the preview and play URLs are both read from the same helper instance after
     * validateUrl returns.
     */
    private void setVideo(String url) {

        VideoHelper videoHelper = new VideoHelper();

        //Aqui mandamos a traer la informacion del video
        String response = videoHelper.validateUrl(url.trim());

        if (response == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_error_trailer), Toast.LENGTH_SHORT).show();
        } else {

            mPreview = videoHelper.getPreviewImage();
            mVideo = videoHelper.getUrlPlay();

            // Picasso queues the preview load into ivPreview, but ivPreview is hidden a few steps
            // later in this same call, so the WebView is what appears.
            Picasso.get().load(mPreview).into(ivPreview);

            wvVideo.setWebChromeClient(new WebChromeClient());
            wvVideo.getSettings().setPluginState(WebSettings.PluginState.ON);
            wvVideo.setWebViewClient(new myWebClient());
            // JavaScript is enabled for the player page. Wide viewport together with overview mode
            // scales the page to the WebView's width.
            WebSettings settings = wvVideo.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            ivPlay.setVisibility(View.GONE);
            ivPreview.setVisibility(View.GONE);

            // mVideo now holds the play URL from VideoHelper, not the URL from the intent.
            wvVideo.loadUrl(mVideo);
            wvVideo.setVisibility(View.VISIBLE);

        }

    }


    /**
     * shouldOverrideUrlLoading loads every requested URL into the same WebView and returns true,
     * so links never leave this screen for an external browser. onPageStarted only calls the
     * default.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);


            return true;

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause makes a best-effort pause of the WebView's pausable work while the
        // activity is not in front. The wvVideo.onResume call in onResume reverses it.
        wvVideo.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wvVideo.onResume();
    }
}
