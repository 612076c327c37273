/*
 * Shows a new coupon screen. The gift icon slides in, and when that animation ends the hidden
 * content fades in. The coupon id is read from the intent, and the link button opens
 * CuponesPromocionesActivity with extras asking for the coupon tab and marking a push start.
 * onCreate ends by clearing the notification through the messaging service.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fcm.CinexoCorpMessagingService;

public class NuevoCuponActivity extends AppCompatActivity {

    /**
     * Stays 0 when the intent has no "cupon_id" extra.
     */
    private long mCuponId = 0;
    private View btnLink = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_cupon);

        ImageView icon = findViewById(R.id.gift_icon);
        final View contentLayout = findViewById(R.id.content_layout);
        // Hidden from the start so the content appears only after the icon animation ends.
        contentLayout.setVisibility(View.GONE);

        Animation animationTranslate = AnimationUtils.loadAnimation(NuevoCuponActivity.this, R.anim.translate);
        animationTranslate.setAnimationListener(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The content is made visible before the fade starts, so the fade is seen
                        // rather than playing on a hidden view.
                        contentLayout.setVisibility(View.VISIBLE);
                        Animation fadeAnimation = AnimationUtils.loadAnimation(NuevoCuponActivity.this, R.anim.fade);
                        contentLayout.startAnimation(fadeAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
        );
        icon.startAnimation(animationTranslate);

        if (getIntent().hasExtra("cupon_id")) {
            mCuponId = getIntent().getLongExtra("cupon_id", 0);
        }

        btnLink = findViewById(R.id.btn_link);

        btnLink.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent cuponesIntent = new Intent(NuevoCuponActivity.this, CuponesPromocionesActivity.class);
                        cuponesIntent.putExtra("key_ir_a_cupones_tab", true);
                        cuponesIntent.putExtra("key_started_by_push", true);
                        // Started with no flags, so this coupon screen stays beneath the coupons
                        // screen in the task.
                        startActivity(cuponesIntent);
                    }
                }
        );

        // Clear notification
        CinexoCorpMessagingService.clearNotification(this);
    }


}
