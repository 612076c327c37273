/*
 * Shows and edits the signed-in customer's profile for the complex saved in ApplicationData, and
 * hosts a two-page QR and barcode pager. onCreate loads the saved complex, wires the views and
 * listeners, and ends by calling getDataclient. The results arrive through the callback methods at
 * the end, which either adopt the server's Cliente and call setupUI, or rebuild a Cliente from
 * local preferences through setupUIFirstTime. mCliente is the shared state. The edit button copies
 * it into three inline edit rows, and each confirm button writes its field to preferences and to
 * mCliente. updateClient sends the changes only after the last open row is confirmed.
 */
package com.lanmerix.cine.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;
import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.FragmentUserBarCode;
import com.lanmerix.cine.fragments.FragmentUserQR;
import com.lanmerix.cine.fragments.PageFragmentAdapter;
import com.lanmerix.cine.interfaces.IDataClientResponse;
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
import com.lanmerix.cine.utils.custom_ui.FontSpan;
import com.lanmerix.cine.views.Circle;
import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ProfileActivity extends AppCompatActivity implements IRespuestaAsincrona, IDataClientResponse {


    private Activity activity;


    private Context mContext;
    private CinexoCorpActivity mCinexoCorpActivity;
    private Complejo mComplejo;
    /**
     * Stays null until one of the data callbacks, or the offline path, calls setupUI or
     * setupUIFirstTime; the edit button checks it for that reason.
     */
    private Cliente mCliente;


    private TextView tvToolbarTitle;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvDni;
    private TextView tvEmail;
    private TextView tvTelefono;
    private CustomEditText etName;
    private CustomEditText etDni;
    private CustomEditText etTelefono;
    private CustomTextInputLayout tiName;
    private CustomTextInputLayout tiDni;
    private CustomTextInputLayout tiTelefono;
    private LinearLayout lyName;
    private LinearLayout lyDni;
    private LinearLayout lyTelefono;
    private LinearLayout lyEditName;
    private LinearLayout lyEditDni;
    private LinearLayout lyEditTelefono;
    private ImageView ivEdit;
    private LinearLayout lyEdit;
    private ImageView ivOkName;
    private ImageView ivOkDni;
    private ImageView ivOkTelefono;
    private CustomButton btChangePoints;
    private SwipeRefreshLayout swipeRefreshClient;

    private InkPageIndicator mIndicator;


    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mPager;


    /**
     * Views must be found before any listener or the data request can touch them, so the steps run
     * in a fixed order: theme, layout, complex check, views, pager, listeners, and then the server
     * fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout resolves its
        // attributes against the chosen style.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        setContentView(R.layout.activity_profile);


        // Registrar evento de perfil
        mCinexoCorpActivity = (CinexoCorpActivity) getApplication();
        // The Application object is cast to CinexoCorpActivity; a different application class
        // would throw ClassCastException here.
        mCinexoCorpActivity.eventProfile();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        setSupportActionBar(toolbar);

        mContext = this;
        activity = this;

        Gson gson = new Gson();
        String jsonComplejo = ApplicationData.getComplejoActual(getApplicationContext());
        // Without a saved complex there is no id to query with. The activity opens
        // ComplejosActivity in a fresh task, which also clears this activity from the current
        // task, and returns before any view is looked up.
        if (!jsonComplejo.isEmpty()) {
            mComplejo = gson.fromJson(jsonComplejo, Complejo.class);
        } else {
            Intent intent = new Intent(getApplicationContext(), ComplejosActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            // Establecer titulo del custom toolbar
            tvToolbarTitle.setText(getString(R.string.my_account));
            // Pintar back arrow
            paintBackArrow();
        }

        // This call must come before the swipe layout setup below, because every view field is
        // null until it runs.
        findViews();

        // Set colores para swipe refresh layout
        swipeRefreshClient.setColorSchemeResources(R.color.colorAccent);
        // Aumentar distancia de activación
        swipeRefreshClient.setDistanceToTriggerSync(300);
        // Deshabilitar swipe
        swipeRefreshClient.setEnabled(false);
        // Swipe gestures are disabled, so the layout serves only as a progress spinner that
        // setRefreshing turns on and off around server calls.
        swipeRefreshClient.setRefreshing(false);


        // This reads the dark flag from ApplicationData, not from Utils.isDarkTheme as the theme
        // choice above does, and picks the icon variant from it.
        if (ApplicationData.getThemeDark(this)) {
            ivEdit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_edit_white));
        } else {
            ivEdit.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_edit_black));
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        setupViewPager(mPager);

        mIndicator = (InkPageIndicator) findViewById(R.id.indicator);

        // The indicator is bound after setupViewPager has given the pager an adapter.
        mIndicator.setViewPager(mPager);


        // ---------------------------------------------------------------------------------------
        // Listeners
        // ---------------------------------------------------------------------------------------
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tiName.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etDni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tiDni.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etTelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tiTelefono.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ivEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignored until mCliente exists, meaning the server reply or the local fallback
                // has already run.
                if (mCliente == null) {
                    return;
                }
                // The name field takes the displayed full name rather than mCliente's parts. A DNI
                // of 0 counts as unset and leaves that field as it was.
                etName.setText(tvName.getText());
                if (mCliente.getDniClient() != 0) {
                    etDni.setText(mCliente.getDniClient() + "");
                }
                if (mCliente.getTeClient() != null && !mCliente.getTeClient().isEmpty()) {
                    etTelefono.setText(mCliente.getTeClient());
                }
                // All three edit rows open together and their display rows hide, so the save gate
                // below waits for all three confirms.
                lyEdit.setVisibility(View.VISIBLE);
                lyEditName.setVisibility(View.VISIBLE);
                lyEditDni.setVisibility(View.VISIBLE);
                lyEditTelefono.setVisibility(View.VISIBLE);
                lyName.setVisibility(View.GONE);
                lyDni.setVisibility(View.GONE);
                lyTelefono.setVisibility(View.GONE);
            }
        });
        ivOkName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A name that is empty after trimming gets an error and the row stays open.
                String name = etName.getText().toString().trim();
                if (!name.isEmpty()) {
                    tvName.setText(etName.getText());
                    lyEditName.setVisibility(View.GONE);
                    lyName.setVisibility(View.VISIBLE);
                    // The whole trimmed text is stored as the display name, while
                    // setupNameAndLastname stores the split parts separately.
                    ApplicationData.setUserDisplayName(mContext, name);

                    setupNameAndLastname(name);

                    // The server is updated only once every edit row is closed.
                    if (lyEditDni.getVisibility() == View.GONE && lyEditTelefono.getVisibility() == View.GONE) {
                        lyEdit.setVisibility(View.GONE);
                        // Actualizar server
                        updateClient();
                    }
                    // The label is rebuilt from mCliente. For a one-word entry the last name keeps
                    // its earlier value, so typing "X" shows "X" followed by the previous last
                    // name.
                    tvName.setText(mCliente.getNameClient() + " " + mCliente.getLastnameClient());

                } else {
                    tiName.setError(setFieldError(getResources().getString(R.string.invalid_name)));
                }
            }
        });
        ivOkDni.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String dni = etDni.getText().toString().trim();
                if (!dni.isEmpty()) {
                    tvDni.setText(etDni.getText());
                    lyEditDni.setVisibility(View.GONE);
                    lyDni.setVisibility(View.VISIBLE);
                    // Long.valueOf throws NumberFormatException for text that is not a whole
                    // number or lies outside the long range.
                    ApplicationData.setUserDni(mContext, Long.valueOf(dni));
                    mCliente.setDniClient(Long.valueOf(dni));

                    if (lyEditName.getVisibility() == View.GONE && lyEditTelefono.getVisibility() == View.GONE) {
                        lyEdit.setVisibility(View.GONE);
                        // Actualizar server
                        updateClient();
                    }
                    // The label shows the parsed number, so an entry of "007" is shown as "7".
                    tvDni.setText(mCliente.getDniClient() + "");
                    // The pager is rebuilt with new fragment instances, which recreates its pages
                    // after the DNI changes.
                    setupViewPager(mPager);
                } else {
                    tiDni.setError(setFieldError(getResources().getString(R.string.invalid_dni)));
                }
            }
        });
        ivOkTelefono.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String telefono = etTelefono.getText().toString().trim();
                if (!telefono.isEmpty()) {
                    tvTelefono.setText(etTelefono.getText());
                    lyEditTelefono.setVisibility(View.GONE);
                    lyTelefono.setVisibility(View.VISIBLE);
                    ApplicationData.setUserPhone(mContext, telefono);
                    mCliente.setTeClient(telefono);

                    // Same gate as for name and DNI: the server call waits until the other two
                    // edit rows are closed.
                    if (lyEditName.getVisibility() == View.GONE && lyEditDni.getVisibility() == View.GONE) {
                        lyEdit.setVisibility(View.GONE);
                        // Actualizar server
                        updateClient();
                    }
                    tvTelefono.setText(mCliente.getTeClient() + "");

                } else {
                    tiTelefono.setError(setFieldError(getResources().getString(R.string.invalid_telefono)));
                }
            }
        });

        // Plays the nudge animation once on start; the button only shows a toast with a fixed
        // string.
        doBounceAnimation(btChangePoints);
        btChangePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.tab_proximos_estrenos), Toast.LENGTH_SHORT).show();
            }
        });

        // Obtener los datos del cliente del server
        getDataclient();
    }


    /**
     * Splits on single spaces. The last token becomes the last name, and the earlier tokens are
     * rejoined with single spaces as the first name. For example, "w1 w2 w3" gives the name "w1
     * w2" and the last name "w3". Repeated spaces produce empty tokens: "w1  w3" gives the name
     * "w1 " and the last name "w3". A single word sets only the name and leaves the last name as
     * it was. Null or empty input clears both. The method needs mCliente to be non-null and writes
     * to both mCliente and preferences.
     */
    private void setupNameAndLastname(String name) {
        if (name != null && !name.isEmpty()) {
            String nameClient = "";
            String lastnameClient = "";

            String[] arrayNames = name.split(" ");
            if (arrayNames.length > 1) {
                lastnameClient = arrayNames[arrayNames.length - 1];
                for (int i = 0; i < (arrayNames.length - 1); i++) {
                    if (i == 0) {
                        nameClient = nameClient + (arrayNames[i]);
                    } else {
                        nameClient = nameClient + (" " + arrayNames[i]);
                    }
                }
                mCliente.setNameClient(nameClient);
                mCliente.setLastnameClient(lastnameClient);
                ApplicationData.setUserName(mContext, nameClient);
                ApplicationData.setUserLastName(mContext, lastnameClient);
            } else {
                mCliente.setNameClient(name);
                ApplicationData.setUserName(mContext, name);
            }
        } else {
            mCliente.setNameClient("");
            mCliente.setLastnameClient("");
            ApplicationData.setUserName(mContext, "");
            ApplicationData.setUserLastName(mContext, "");
        }
    }


    /**
     * Método para actualizar el cliente en el server
     */
    private void updateClient() {
        // Hides the keyboard first so it does not cover the spinner or the snackbar.
        closeKeyboard();
        if (InternetUtils.connected(mContext)) {
//          Swipe refreshing
            swipeRefreshClient.setRefreshing(true);
            // Tags the customer with the current complex id before sending, since that id is not
            // edited on this screen.
            mCliente.setComplejoId(mComplejo.getIdUltracine());
            SyncUtils syncUtils = new SyncUtils(mContext);
            syncUtils.setClient(this, mCliente);
        } else {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildActivity(R.string.msg_sin_conexion_largo, this)
                    .showActivityTop();
        }
    }


    /**
     * Método para buscar los componentes en el activity
     */
    private void findViews() {
        // mContext must already be set because of the contrast colour call below; onCreate assigns
        // it before calling this method.
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDni = (TextView) findViewById(R.id.tvDni);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvTelefono = (TextView) findViewById(R.id.tvTelefono);
        etName = (CustomEditText) findViewById(R.id.etName);
        etDni = (CustomEditText) findViewById(R.id.etDni);
        etTelefono = (CustomEditText) findViewById(R.id.etTelefono);
        tiName = (CustomTextInputLayout) findViewById(R.id.tiName);
        tiDni = (CustomTextInputLayout) findViewById(R.id.tiDni);
        tiTelefono = (CustomTextInputLayout) findViewById(R.id.tiTelefono);
        lyName = (LinearLayout) findViewById(R.id.lyName);
        lyDni = (LinearLayout) findViewById(R.id.lyDni);
        lyTelefono = (LinearLayout) findViewById(R.id.lyTelefono);
        lyEditName = (LinearLayout) findViewById(R.id.lyEditName);
        lyEditDni = (LinearLayout) findViewById(R.id.lyEditDni);
        lyEditTelefono = (LinearLayout) findViewById(R.id.lyEditTelefono);
        ivEdit = (ImageView) findViewById(R.id.ivEdit);
        ivOkName = (ImageView) findViewById(R.id.ivOkName);
        ivOkDni = (ImageView) findViewById(R.id.ivOkDni);
        ivOkTelefono = (ImageView) findViewById(R.id.ivOkTelefono);
        lyEdit = (LinearLayout) findViewById(R.id.lyEdit);
        btChangePoints = (CustomButton) findViewById(R.id.btChangePoints);
        btChangePoints.setTextColor(AttrsUtils.getContrastColor(mContext));
        swipeRefreshClient = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshClient);
    }


    /**
     * Each call makes a new adapter with the QR page first and the barcode page second, and it
     * replaces whatever adapter the pager held.
     */
    private void setupViewPager(ViewPager viewPager) {
        PageFragmentAdapter adapter = new PageFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentUserQR());
        adapter.addFragment(new FragmentUserBarCode());
        viewPager.setAdapter(adapter);
    }


    /**
     * Wraps the error text in a span using the font from the bundled asset, so the message matches
     * the app's typeface. The typeface is loaded from assets on every call.
     */
    public SpannableString setFieldError(String value) {
        SpannableString ss1 = new SpannableString(value);
        Typeface font = Typeface.createFromAsset(getAssets(), "Product Sans Regular.ttf");
        ss1.setSpan(new FontSpan(font), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss1;
    }


    /**
     * Shifts the view 0 to 25 to 0 pixels along x, waiting 500 ms and then running for 1500 ms
     * with elastic easing. It plays once and does not repeat.
     */
    private void doBounceAnimation(View targetView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationX", 0, 25, 0);
        animator.setInterpolator(new EasingInterpolator(Ease.ELASTIC_IN_OUT));
        animator.setStartDelay(500);
        animator.setDuration(1500);
        animator.start();
    }


    /**
     * Tints the AppCompat back arrow white. Any Throwable, such as a missing drawable or action
     * bar, is printed to stderr and the default arrow stays.
     */
    protected void paintBackArrow() {
        try {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            drawable.setColorFilter(ContextCompat.getColor(this, R.color.md_white_1000), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        } catch (Throwable e) {
            System.err.println(e);
        }
    }


    /**
     * Método para obtener los datos del cliente del server
     */
    private void getDataclient() {
        if (InternetUtils.connected(mContext)) {
//        Swipe refreshing
            swipeRefreshClient.setRefreshing(true);
            String email = ApplicationData.getRegistrationEmail(mContext);
            SyncUtils syncUtils = new SyncUtils(mContext);
            syncUtils.getDataClient(this, mComplejo.getIdUltracine(), email);

        } else {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildActivity(R.string.text_profile_without_conexion, this)
                    .showActivityTop();
            setupUIFirstTime();
        }
    }


    /**
     * Método para actualizar la información del usuario
     */
    private void setupUI() {
        final String urlAvatar = ApplicationData.getAvatarUrl(mContext).trim();
        if (mCliente.getNameClient() != null && !mCliente.getNameClient().isEmpty()
                && mCliente.getLastnameClient() != null && !mCliente.getLastnameClient().isEmpty()) {
            tvName.setText(mCliente.getNameClient() + " " + mCliente.getLastnameClient());
        }

        if (mCliente.getEmailClient() != null && !mCliente.getEmailClient().isEmpty()) {
            tvEmail.setText(getString(R.string.email) + " " + mCliente.getEmailClient());
        }

        if (mCliente.getDniClient() != 0) {
            tvDni.setText(mCliente.getDniClient() + "");
        }

        if (mCliente.getTeClient() != null && !mCliente.getTeClient().isEmpty()) {
            tvTelefono.setText(mCliente.getTeClient());
        }

        // The customer's own avatar URL is loaded first. On error, the URL stored in preferences
        // is tried, with the logo as placeholder and error image. When the customer URL is empty,
        // nothing is loaded and that fallback is not used.
        if (mCliente.getUrlAvatarClient() != null && !mCliente.getUrlAvatarClient().isEmpty()) {
            Picasso
                    .get()
                    .load(mCliente.getUrlAvatarClient().trim())
                    .transform(new Circle())
                    .into(ivAvatar, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            Uri uriPhoto = Uri.parse(urlAvatar);
                            Picasso.get()
                                    .load(uriPhoto)
                                    .transform(new Circle())
                                    .placeholder(R.drawable.logo)
                                    .error(R.drawable.logo)
                                    .into(ivAvatar);
                        }
                    });
        }

        // Animación
        Animation animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // One animation instance is shared by all five views, so they bounce together.
        tvName.startAnimation(animBounce);
        tvEmail.startAnimation(animBounce);
        tvDni.startAnimation(animBounce);
        tvTelefono.startAnimation(animBounce);
        ivAvatar.startAnimation(animBounce);
    }


    /**
     * Método para actualizar la IU cuando el usuario entra por primera vez
     */
    private void setupUIFirstTime() {
        mCliente = new Cliente();
        // Obtener las preferencias almacenadas localmente en la aplicación
        String userName = ApplicationData.getUserName(mContext);
        String userLastName = ApplicationData.getUserLastName(mContext);
        String userEmail = ApplicationData.getRegistrationEmail(mContext);
        long userDni = ApplicationData.getUserDni(mContext);
        String userPhone = ApplicationData.getUserPhone(mContext);
        // Validar
        if (!userName.isEmpty() && !userLastName.isEmpty()) {
            mCliente.setNameClient(userName);
            mCliente.setLastnameClient(userLastName);
        }
        if (!userEmail.isEmpty()) {
            mCliente.setEmailClient(userEmail);
        }
        if (userDni != 0) {
            mCliente.setDniClient(userDni);
        }
        // Only a value of exactly one space counts as unset. An empty string is still copied,
        // though setupUI then skips showing it.
        if (userPhone != null && !userPhone.equals(" ")) {
            mCliente.setTeClient(userPhone);
        }

        setupUI();
    }


    /**
     * Método para cerrar el teclado
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }


    /**
     * Returns true without inflating a menu, so the toolbar shows no menu items and only the home
     * arrow acts.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * The home arrow finishes the activity; every item, handled or not, is reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }


    /**
     * Reports the outcome of the update with a green or red snackbar. On failure, the local edits
     * in preferences and mCliente are not rolled back.
     */
    @Override
    public void onResponse(boolean status, String message) {
        // Refreshing
        swipeRefreshClient.setRefreshing(false);
        if (status) {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildActivity(R.string.text_update_client, this)
                    .showActivityTop(R.color.md_green_500);
        } else {
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildActivity(R.string.text_error_update_client, this)
                    .showActivityTop(R.color.md_red_500);
        }
    }


    /**
     * The parameter shadows the field, so the assignment goes through this. A null client or a
     * failed status falls back to the locally stored profile.
     */
    @Override
    public void onResponseDataClient(boolean statusConsult, Cliente mCliente) {
        // Refreshing
        swipeRefreshClient.setRefreshing(false);
        if (statusConsult) {
            if (mCliente != null) {
                this.mCliente = mCliente;
                setupUI();
            } else {
                setupUIFirstTime();
            }
        } else {
            setupUIFirstTime();
            CustomSnackBarUtils
                    .Builder
                    .getInstance()
                    .buildActivity(R.string.text_error_get_data_client, this)
                    .showActivityTop(R.color.md_red_500);
        }
    }


    /**
     * Uses the same fallback as a failed status: the spinner stops, local data is shown and an
     * error snackbar appears.
     */
    @Override
    public void onFailure(boolean status, Throwable t) {
        // Refreshing
        swipeRefreshClient.setRefreshing(false);
        setupUIFirstTime();
        CustomSnackBarUtils
                .Builder
                .getInstance()
                .buildActivity(R.string.text_error_get_data_client, this)
                .showActivityTop(R.color.md_red_500);
    }


    /**
     * After the default back handling, if this activity was the task's root, MainActivity is
     * started in a fresh task so that back does not leave the user with nothing on screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
