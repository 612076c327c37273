/*
 * Hosts the notification and theme preferences under a toolbar with a white back arrow. onCreate
 * applies the theme before inflating the layout, sets the title, and places
 * PrefNotificacionesFragment in preference_container on first creation only. Both the toolbar
 * arrow and Back end in finish, so leaving takes no other step.
 */
package com.lanmerix.cine.activities;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.PrefNotificacionesFragment;
import com.lanmerix.cine.utils.Utils;

/**
 * Preferencias de notificaciones y del tema. PrefNotificacionesFragment is a framework
 * PreferenceFragment, so it goes through getFragmentManager().
 */
public class PreferenceActivity extends AppCompatActivity {

    private TextView tvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_preference);

        Toolbar toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(getString(R.string.home_title_preferencias));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            paintBackArrow();
        }

        // Added only once; after a recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.preference_container, new PrefNotificacionesFragment())
                    .commit();
        }
    }

    /**
     * Uses the same white tint as the other screens; any failure, such as a missing action bar, is
     * printed and the default arrow stays.
     */
    protected void paintBackArrow() {
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Throwable t) {
            System.err.println(t);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar arrow takes the same path as the system Back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the screen; PrefNotificacionesFragment.onBackPressed calls this too, so it must not
     * call back into the fragment.
     */
    @Override
    public void onBackPressed() {
        // finish is used instead of the default Back handling, so Back closes this screen with no
        // further dispatch.
        finish();
    }
}
