/*
 * Collects the DNI and phone of the signed-in user and stores them in ApplicationData. It then
 * builds a Cliente from that stored data and hands it to SyncUtils, which answers through
 * onResponse on this activity. The form is prefilled from the stored values unless they hold the
 * not-set markers. A successful save and the later button both end in MainActivity in a fresh
 * task. A failed save keeps the form with an error bar, and a missing connection leaves the form
 * as it was for another try.
 */
package com.lanmerix.cine.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IRespuestaAsincrona;
import com.lanmerix.cine.models.Cliente;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;

/**
 * Registers the signed-in user, who is not a client of the complex yet, with DNI and phone, as
 * DialogClientRegister asks for them. LoginActivity opens it in a cleared task; saving or "later"
 * goes on to MainActivity.
 */
public class RegistrationClient extends AppCompatActivity implements IRespuestaAsincrona {

    /**
     * Holds the toolbar text; the action bar's own title is hidden, so this view is the only title
     * shown.
     */
    private TextView tvToolbarTitle;
    private CustomTextInputLayout tiDni;
    private CustomEditText etDni;
    private CustomTextInputLayout tiTelefono;
    private CustomEditText etTelefono;
    private CustomButton btSave;
    private CustomButton btLater;
    private View mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated layout takes the dark
        // or light attributes.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_registration_client);

        Toolbar toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(getString(R.string.home_registro_cliente));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Without this the action bar would draw its default title next to tvToolbarTitle.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        tiDni = findViewById(R.id.tiDni);
        etDni = findViewById(R.id.etDni);
        tiTelefono = findViewById(R.id.tiTelefono);
        etTelefono = findViewById(R.id.etTelefono);
        btSave = findViewById(R.id.btnSave);
        btLater = findViewById(R.id.btnLater);
        mProgressBar = findViewById(R.id.progress_bar);

        // Both button texts take the contrast color of the current theme.
        btSave.setTextColor(AttrsUtils.getContrastColor(this));
        btLater.setTextColor(AttrsUtils.getContrastColor(this));

        // A DNI of 0 and a phone of a single space are the "not set" markers.
        long dni = ApplicationData.getUserDni(getApplicationContext());
        if (dni != 0) {
            etDni.setText(String.valueOf(dni));
        }
        String phone = ApplicationData.getUserPhone(getApplicationContext());
        if (!phone.equals(" ")) {
            etTelefono.setText(phone);
        }

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardar();
            }
        });

        // Same as "later" in DialogClientRegister: no loyalty asked any more, data reset.
        btLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loyalty flag and both markers are written before startMain, because
                // MainActivity and later launches read them from the store.
                ApplicationData.setRequiresLoyalty(getApplicationContext(), false);
                ApplicationData.setUserDni(getApplicationContext(), 0);
                ApplicationData.setUserPhone(getApplicationContext(), " ");
                startMain();
            }
        });
    }

    /**
     * Both fields are checked on every tap, as in DialogClientRegister; the client is sent only
     * when both are filled.
     */
    private void guardar() {
        // Errors from an earlier tap are cleared first, so only the problems of the current values
        // show.
        tiDni.setError(null);
        tiTelefono.setError(null);
        // focusView keeps the last failing field. The DNI is checked after the phone, so when both
        // are empty the DNI field gets the focus.
        View focusView = null;

        // Because of trim, a phone of only spaces counts as empty and gets the error, so it never
        // reaches the store as the single-space marker.
        String telefono = etTelefono.getText().toString().trim();
        if (!telefono.isEmpty()) {
            // The phone is stored as soon as it is filled, even if the DNI then fails. saveClient
            // reads it back from ApplicationData, not from the field.
            ApplicationData.setUserPhone(getApplicationContext(), telefono);
        } else {
            tiTelefono.setError(getString(R.string.dialog_no_phone));
            focusView = tiTelefono;
        }

        String dni = etDni.getText().toString().trim();
        if (dni.isEmpty()) {
            tiDni.setError(getString(R.string.dialog_no_dni));
            focusView = tiDni;
        } else {
            try {
                // A value such as "12a", or one with more than nineteen digits, makes parseLong
                // throw and lands in the catch with the invalid-DNI error.
                ApplicationData.setUserDni(getApplicationContext(), Long.parseLong(dni));
            } catch (NumberFormatException e) {
                tiDni.setError(getString(R.string.invalid_dni));
                focusView = tiDni;
            }
        }

        // The client is sent only when neither field failed; otherwise the form stays and focus
        // moves to the failing field.
        if (focusView == null) {
            saveClient();
        } else {
            focusView.requestFocus();
        }
    }

    /**
     * Builds the client from the stored sign-in data, as LoginActivity.saveClient does, and saves it
     * through client/updateClient; the answer comes in onResponse.
     */
    private void saveClient() {
        // fid stays 0 when no current complex is stored, and the client is then sent with that 0.
        long fid = 0;
        String complejoJson = ApplicationData.getComplejoActual(getApplicationContext());
        if (!complejoJson.isEmpty()) {
            Complejo complejo = new Gson().fromJson(complejoJson, Complejo.class);
            fid = complejo.getIdUltracine();
        }

        String email = ApplicationData.getUserEmail(getApplicationContext());
        String name = ApplicationData.getUserName(getApplicationContext());
        String lastName = ApplicationData.getUserLastName(getApplicationContext());
        String avatar = ApplicationData.getAvatarUrl(getApplicationContext());
        // dni and phone are read back from the store, where guardar has just written them.
        long dni = ApplicationData.getUserDni(getApplicationContext());
        String phone = ApplicationData.getUserPhone(getApplicationContext());
        Cliente cliente = new Cliente(fid, email, name, lastName, avatar, dni, phone);

        // Without a connection nothing is sent and the loyalty flag is kept, so tapping save again
        // retries with the same data.
        if (InternetUtils.connected(getApplicationContext())) {
            showProgress(true);
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
            syncUtils.setClient(this, cliente);
            // The flag is cleared as soon as the request goes out, before onResponse knows whether
            // it succeeded.
            ApplicationData.setRequiresLoyalty(getApplicationContext(), false);
        } else {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildActivity(R.string.msg_sin_conexion_largo, this)
                    .showActivityTop();
        }
    }

    private void showProgress(boolean show) {
        // Both buttons are disabled while the request runs, so neither a second save nor later can
        // start during it.
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        btSave.setEnabled(!show);
        btLater.setEnabled(!show);
    }

    /**
     * CLIENTE_UPDATE and CLIENTE_EXISTE with success both mean the client is saved; SyncUtils has
     * already stored the client flag.
     */
    @Override
    public void onResponse(boolean status, String msg) {
        // The progress is hidden first in both cases, which re-enables the buttons so the user can
        // retry after an error.
        showProgress(false);
        if (status) {
            startMain();
        } else {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildActivity(R.string.text_error_update_client, this)
                    .showActivityTop(R.color.md_red_500);
        }
    }

    private void startMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops this activity and everything under it, so back from
        // MainActivity does not come here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
