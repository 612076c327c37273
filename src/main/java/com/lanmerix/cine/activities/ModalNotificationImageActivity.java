/*
 * Shows a full-screen modal for an image push notification and offers a button whose target
 * depends on the notification's logic code. The PushMessage and the image, title and message
 * extras are read from the intent. Picasso loads the image, falling back to a built-in cover, and
 * the views animate in. Codes 1 through 5, 7 and 8 each set a button label and destination; code 3
 * also checks whether a registration email exists, and any other code opens the main screen. The
 * click handlers read mPushMessage only when tapped, so they use what onCreate stored.
 */
package com.lanmerix.cine.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fcm.PushMessage;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.squareup.picasso.Picasso;

public class ModalNotificationImageActivity extends AppCompatActivity {

    private Context mContext;

    private ImageView ivNotification;
    private RelativeLayout rlClose;
    private TextView tvTittle;
    private TextView tvMessage;
    private CustomButton btnGoTo;

    private String mImage;
    private String mTittle;
    private String mMessage;

    /**
     * Stays null if the serialized PushMessage cannot be read, since that failure is only logged.
     */
    private PushMessage mPushMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal_notification_image);

        mContext = ModalNotificationImageActivity.this;

        try{
            // Any failure while reading the extras is caught and logged here, so onCreate goes on
            // with mPushMessage null.
            mPushMessage = (PushMessage) getIntent().getExtras().getSerializable("PUSH_NOTIFICATION");
        }catch (Exception ex){
            Log.d("===========>", ex.getMessage());
        }

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is missing, and 0 matches no case, so the button
        // falls to the default billboard action.
        int logicCode = bundle.getInt("key_logic_code");
        if (bundle != null) {
            mImage = bundle.getString("key_image");
        }else{
            mImage = null;
        }
        mTittle = bundle.getString("key_notification_tittle");
        mMessage = bundle.getString("key_notification_message");

        ivNotification = (ImageView) findViewById(R.id.vv_notification);
        rlClose = (RelativeLayout) findViewById(R.id.rl_close);
        tvTittle = (TextView) findViewById(R.id.tv_notification_tittle);
        tvMessage = (TextView) findViewById(R.id.tv_notification_message);

        btnGoTo = (CustomButton) findViewById(R.id.btn_go_to);

        // The cover image is set first so it shows while Picasso loads, and stays if no image URL
        // came.
        ivNotification.setImageResource(R.drawable.main_portada);

        if(mImage != null){
            try{
                // Picasso shows the cover as placeholder and uses it again if the download fails.
                Picasso.get().load(mImage).error(R.drawable.main_portada).placeholder(R.drawable.main_portada).into(ivNotification);
            }catch (Exception ex){
                ex.printStackTrace();
                ivNotification.setImageResource(R.drawable.main_portada);
            }
        }else{
            ivNotification.setImageResource(R.drawable.main_portada);
        }

        tvTittle.setText(mTittle);
        tvMessage.setText(mMessage);

        // One Animation instance is started on three views so they zoom and fade together; the
        // variable is then reused for the close and button animations.
        Animation animationZoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_fade);
        ivNotification.startAnimation(animationZoom);
        tvTittle.startAnimation(animationZoom);
        tvMessage.startAnimation(animationZoom);

        animationZoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left);
        rlClose.startAnimation(animationZoom);

        // Close opens ActualizarActivity without the task-clearing flags the other targets use,
        // and does not finish this modal.
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent actualizar = new Intent(getApplicationContext(), ActualizarActivity.class);
                startActivity(actualizar);
            }
        });

        animationZoom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right);
        btnGoTo.startAnimation(animationZoom);

        switch (logicCode){
            case 1:
                //DESTACADO
                btnGoTo.setText(mContext.getString(R.string.text_notification_new_movie));
                btnGoTo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, ActualizarActivity.class);
                        // A movie id of -1 means none was sent, so the extra is left out;
                        // otherwise the id is passed as a string.
                        if(mPushMessage.getPeliculaId() != -1){
                            i.putExtra("cod_pelicula", String.valueOf(mPushMessage.getPeliculaId()));
                        }
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                });
                break;

            case 2:
                //NOVEDAD
                btnGoTo.setText(mContext.getString(R.string.text_notification_billboard));
                btnGoTo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, ActualizarActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                });
                break;

            case 3:
                // An empty registration email means no user is signed in, so the button offers
                // login instead of the purchase list.
                String email = ApplicationData.getRegistrationEmail(mContext);
                if(email.isEmpty()){
                    //LOGUEARSE
                    btnGoTo.setText(mContext.getString(R.string.text_notification_login));
                    btnGoTo.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(mContext, LoginActivity.class);
                            i.putExtra("mostrar_msg_compras", true);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    });
                }else{
                    //COMPRAR
                    btnGoTo.setText(mContext.getString(R.string.text_notification_buy));
                    btnGoTo.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(mContext, ComprasActivity.class);
                            // The barcode extra is added only when it is non-empty;
                            // key_started_by_push is always set to true.
                            if(mPushMessage.getCodigoBarras() != null && !mPushMessage.getCodigoBarras().isEmpty()) {
                                i.putExtra("CODIGO_BARRA_COMPRA", mPushMessage.getCodigoBarras());
                            }
                            i.putExtra("key_started_by_push", true);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                    });
                }
                break;

            case 4:
                //CUPON
                btnGoTo.setText(mContext.getString(R.string.text_notification_coupon));
                btnGoTo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent i2 = new Intent(mContext, NuevoCuponActivity.class);
                        // The coupon code is passed as is, without a check for a missing value.
                        i2.putExtra("cupon_id", mPushMessage.getCodigoCupon());
                        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i2);
                    }
                });
                break;

            case 5:
                //PROMOCION
                btnGoTo.setText(mContext.getString(R.string.text_notification_promotion));
                btnGoTo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent i2 = new Intent(mContext, CuponesPromocionesActivity.class);
                        i2.putExtra("key_started_by_push", true);
                        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i2);
                    }
                });

                break;

            case 7:
                //PROXIMIDAD
                btnGoTo.setText(mContext.getString(R.string.text_notification_proximity));
                btnGoTo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent i2 = new Intent(mContext, MainActivity.class);
                        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i2);
                    }
                });
                break;

            case 8:
                //FINALIZAR COMPRA
                btnGoTo.setText(mContext.getString(R.string.text_notification_finish_buy));
                btnGoTo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent loadDataIntent = new Intent(mContext, LoadDataFirebaseActivity.class);
                        // LoadDataFirebaseActivity uses this token to fetch the stored purchase; a
                        // null or empty token makes it open the main screen after three seconds.
                        loadDataIntent.putExtra("device_token", mPushMessage.getDeviceToken());
                        loadDataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(loadDataIntent);
                    }
                });
                break;

            default:
                // Unknown codes, including 0 from a missing extra, get the billboard label and
                // open the main screen.
                btnGoTo.setText(mContext.getString(R.string.text_notification_billboard));
                btnGoTo.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent i2 = new Intent(mContext, MainActivity.class);
                        i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i2);
                    }
                });
                break;
        }


    }
}
