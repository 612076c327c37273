/*
 * Runs the purchase payment screen: it reserves the purchase with the payment gateway's remote
 * service, then either hosts the payment method selection fragment or confirms the purchase
 * directly and shows the result. onCreate applies the theme, binds the views, reads the intent
 * extras and starts the reservation through SyncUtils, passing itself as the listener. The
 * overridden onResponse and onFailure methods receive the results and move the screen on:
 * goToPaymentSelect after a reservation, confirmBuy and onResponseConfirm for the confirm request.
 * The dataExtras bundle is shared state that is passed on to the fragment and to the next
 * activity. isConfirmResponseSuccess and the visibility of progressConfirm steer the back and
 * leave paths.
 */
package com.lanmerix.cine.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mercadopago.android.px.model.Payment;
import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.PaymentSelectMethodFragment;
import com.lanmerix.cine.interfaces.IConfirmResponse;
import com.lanmerix.cine.interfaces.IReserveBuyResponse;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PaymentGateway;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.UtilsMP;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumBodyErrorCode;
import com.lanmerix.cine.utils.enums.EnumCandyErrorCode;
import com.lanmerix.cine.utils.enums.EnumNextStep;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;
import com.lanmerix.cine.utils.enums.EnumTariffErrorCode;
import com.lanmerix.cine.utils.enums.EnumTypeError;

/**
 * Implements both sync callback interfaces, so the reserve and confirm requests started here
 * report back through the overridden onResponse and onFailure methods below.
 */
public class PayerActivity extends AppCompatActivity implements IReserveBuyResponse, IConfirmResponse {

    private static final int REQUEST_CODE = 1;

    private Context mContext;
    /**
     * Holds the extras this activity was started with, plus "reserve" once the reservation
     * arrives, and is handed as is to the payment fragment and to BuyDetailActivity.
     */
    private Bundle dataExtras;
    /**
     * Stays null until onResponseReserva, so goToPaymentSelect, showDetails and confirmBuy can
     * only run after that callback.
     */
    private Reservation mReservation;
    private ComplexConfiguration mComplexConfig;
    private PaymentGateway mPaymentGateway;
    private Compra mSell;
    private Payment mPayment = null;
    private UtilsMP utilsMP;

    private CustomTextView tvIdPago;

    private ImageView ivIconConfirm, ivResultIcon, ivLogoGateway;
    private ProgressBar progressConfirm;
    private LinearLayout rlTitle, llProgress, llConfirm, llConfirmResult, llContinue, llPaymentStatus, llData;
    private CustomTextViewBold tvTitleToolbar;
    private CustomTextViewBold tvStatusPayment;
    private CustomTextView textConfirm;
    private CustomTextView tvDescriptionSummary, tvDate;

    private FrameLayout containerPayment;

    /**
     * Becomes true only after a successful confirmation; goToBack then sends the user to the main
     * screen instead of back to the purchase details.
     */
    private boolean isConfirmResponseSuccess = false;

    private Toolbar mToolbar;

    private final String TAG = "PayerActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView, because views take their styling when they
        // are inflated.
        if (Utils.isDarkTheme(this)) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }

        setContentView(R.layout.activity_payer);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_method_payment);
        setSupportActionBar(mToolbar);
        mContext = this;

        // setupInit has to run first, because getDataAndSetup recolours mToolbar, rlTitle and
        // ivLogoGateway, which are found there.
        setupInit();

        getDataAndSetup();

        // Runs last because the request reads mSell and mPaymentGateway, which getDataAndSetup
        // loads.
        syncReservarCompra();
    }

    private void setupInit() {
        rlTitle = (LinearLayout)findViewById(R.id.rl_title);
        tvTitleToolbar = (CustomTextViewBold)findViewById(R.id.text_toolbar_method_payment);
        llProgress = (LinearLayout)findViewById(R.id.llProgress);
        containerPayment = (FrameLayout) findViewById(R.id.containerPayment);

        //Confirmación de pago
        llConfirm = (LinearLayout) findViewById(R.id.llConfirm);
        llConfirmResult = (LinearLayout)findViewById(R.id.llConfirmResult);
        llContinue = (LinearLayout)findViewById(R.id.llContinue);

        // The confirmation panels start hidden; confirmBuy and onResponseConfirm show them later.
        llConfirmResult.setVisibility(View.GONE);
        llConfirm.setVisibility(View.GONE);
        llContinue.setVisibility(View.GONE);

        textConfirm = (CustomTextView)findViewById(R.id.textConfirm);
        tvIdPago = (CustomTextView)findViewById(R.id.tvIdPago);
        ivIconConfirm = (ImageView)findViewById(R.id.ivIconConfirm);
        progressConfirm = (ProgressBar) findViewById(R.id.progressConfirm);
        progressConfirm.setVisibility(View.GONE);

        llPaymentStatus = (LinearLayout)findViewById(R.id.llPaymentStatus);
        ivResultIcon = (ImageView)findViewById(R.id.ivResultIcon);
        tvStatusPayment = (CustomTextViewBold)findViewById(R.id.tvStatusPayment);
        llData = (LinearLayout)findViewById(R.id.llData);
        tvDescriptionSummary = (CustomTextView)findViewById(R.id.tvDescriptionSummary);
        tvDate = (CustomTextView)findViewById(R.id.tvDate);
        ivLogoGateway = (ImageView)findViewById(R.id.ivLogoGateway);

        // llContinue only becomes visible after a confirm result, success or failure, and always
        // leads to the main screen.
        llContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            paintBackArrow();
        }
    }

    /**
     * Tints the default back arrow white. Any Throwable, such as a null drawable or action bar, is
     * only printed, and the default indicator stays in place.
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

    private void getDataAndSetup() {
        // Later lines read dataExtras without another null check, so the activity expects to be
        // started with extras.
        if(getIntent().getExtras() != null) {
            dataExtras = getIntent().getExtras();
        }

        if(dataExtras.containsKey("complex_configuration")) {
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }

        if(dataExtras.containsKey("pasarela_pago")) {
            mPaymentGateway = dataExtras.getParcelable("pasarela_pago");
        }

        // Any exception while reading "buy" is swallowed and leaves mSell null.
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception e) {}

        // Only the decidir gateway gets its own colours and logo; any other gateway value falls to
        // the default Mercado Pago styling.
        EnumPasarelaPago enumPasarela = EnumPasarelaPago.getEnumPasarela(mPaymentGateway.getGateway());
        switch (enumPasarela) {
            case decidir:
                mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.decidir));
                rlTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_title_decidir));
                ivLogoGateway.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.logo_decidir));
                break;
            default:
                mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue_MP));
                rlTitle.setBackground(ContextCompat.getDrawable(mContext, R.drawable.background_title_mp));
                ivLogoGateway.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.logo_mercado_pago));
                break;
        }
    }

    private void goToPaymentSelect() {
        // Hides the loading row and shows the payment container before choosing a path from the
        // reservation's steps.
        showProgress(false);

        // A "pagar" step takes priority: the selection fragment is added with dataExtras as its
        // arguments, so it also sees the "reserve" entry. Only when that step is absent does
        // "confirmar" lead straight to the summary and the confirm request.
        if (Utils.stepMethodContains(mReservation.getSteps(), EnumNextStep.pagar.name())) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment mFragment = new PaymentSelectMethodFragment();
            mFragment.setArguments(dataExtras);
            transaction.add(R.id.containerPayment, mFragment);
            transaction.addToBackStack(null);
            // The reservation callback can arrive after the activity state has been saved. A plain
            // commit would throw IllegalStateException then, so this commit allows the state loss.
            transaction.commitAllowingStateLoss();
        } else if (Utils.stepMethodContains(mReservation.getSteps(), EnumNextStep.confirmar.name())) {
            showDetails();
            confirmBuy();
        }
    }

    private void showDetails() {
        // Builds the UtilsMP helper from mSell; it is only used here to write the card purchase
        // description.
        utilsMP = new UtilsMP(mContext, mSell);
        // Ocultamos el contenedor de pago y el título
        containerPayment.setVisibility(View.GONE);
        rlTitle.setVisibility(View.GONE);
        // Colocamos los colores en las vistas
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange_MP));
        llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange_MP));
        ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_pending_orange));
        // Colocamos los textos en las vistas
        tvTitleToolbar.setText(getString(R.string.process_finish_buy));
        tvStatusPayment.setText(getString(R.string.almost_done));
        tvDate.setText(DateUtils.getDateStringDescriptionPayment());
        // Appending "" turns the payment id into text, so setText does not treat a numeric id as a
        // resource id.
        tvIdPago.setText(mReservation.getCinemaGateway().getPaymentId() + "");
        // A cash purchase gets a fixed delivery-payment text. Otherwise the card summary string is
        // followed by the item description from UtilsMP.
        if (mSell.isUserAllowCash()) {
            tvDescriptionSummary.setText("La compra se abonará cuando sea entregada.");
        } else {
            tvDescriptionSummary.setText(getString(R.string.text_resumen_tarjeta) + " " + utilsMP.getDescriptionItemView());
        }
        // Finalmente mostramos todo
        llPaymentStatus.setVisibility(View.VISIBLE);
        llData.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles between the loading row and the payment container, so exactly one of the two is
     * visible.
     */
    private void showProgress(boolean show) {
        if (show) {
            llProgress.setVisibility(View.VISIBLE);
            containerPayment.setVisibility(View.GONE);
        } else {
            llProgress.setVisibility(View.GONE);
            containerPayment.setVisibility(View.VISIBLE);
        }
    }

    //region sincronización de datos para reserva y confirmación de compra
    private void syncReservarCompra() {
        // The loading row stays visible until a callback calls showProgress(false).
        showProgress(true);

        // With no connection no request is made: a toast is shown and the user goes back to the
        // purchase details.
        if(InternetUtils.connected(mContext)) {
            SyncUtils syncUtils = new SyncUtils(getApplicationContext());
                    // llamamos al servicio de reservar compra
            syncUtils.reserveBuy(this, mSell,
                    mPaymentGateway.getURL(),
                    EnumPasarelaPago.getEnumPasarela(mPaymentGateway.getGateway()));

        } else {
            Toast.makeText(mContext, R.string.msg_sin_conexion_largo, Toast.LENGTH_SHORT).show();
            goToBuyDetails();
        }
    }

    @Override
    public void onBackPressed() {
        // Looks at the last fragment in the manager's list. A visible selection fragment leaves
        // the screen through goToBack instead of popping it. Another visible fragment that
        // implements OnBackPressedListener handles the press itself. With no fragments at all,
        // goToBack runs. In any other case the press does nothing, since super.onBackPressed is
        // never called.
        int count = getSupportFragmentManager().getFragments().size();
        if(count > 0) {

            Fragment fragment = getSupportFragmentManager().getFragments().get(count - 1);
            if (fragment != null) {
                if (fragment instanceof PaymentSelectMethodFragment && fragment.isVisible()) {
                    goToBack();
                    return;
                }
                if (fragment instanceof OnBackPressedListener && fragment.isVisible()) {
                    ((OnBackPressedListener) fragment).onBackPressed();
                    return;
                }
            }
        } else {
            goToBack();
        }
    }

    /**
     * For example, after a successful confirmation the user goes to main. Otherwise, when a
     * complex configuration was passed, the user returns to the purchase details, and without one
     * goes to main.
     */
    private void goToBack() {
        if (isConfirmResponseSuccess) goToMain();
        else if (mComplexConfig != null) goToBuyDetails();
        else goToMain();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through the same back logic as the hardware back button.
        onBackPressed();
        return false;
    }

    //endregion


    //region confirmar compra
    private void confirmBuy() {
        // Hides the loading row and the payment container and shows the confirmation panel with
        // its spinner. While that spinner is visible, goToBuyDetails will not navigate.
        llProgress.setVisibility(View.GONE);
        containerPayment.setVisibility(View.GONE);
        llConfirmResult.setVisibility(View.VISIBLE);
        llConfirm.setVisibility(View.VISIBLE);

        progressConfirm.setVisibility(View.VISIBLE);
        textConfirm.setText(mContext.getString(R.string.text_confirmando_compra));

        SyncUtils syncUtils = new SyncUtils(mContext);
        // Confirms the reservation using the complex id, reference id, gateway and steps it
        // returned; the answer arrives in onResponseConfirm or in a failure callback.
        syncUtils.confirmBuy(this, mReservation.getComplejoId(),
                mReservation.getReferenceId(), mReservation.getPasarelaPago(), mReservation.getSteps());
    }

    @Override
    public void onResponseReserva(boolean success, Reservation mReservation) {
        // Stores the reservation and adds it to dataExtras under "reserve" before
        // goToPaymentSelect runs, so the fragment arguments set there already carry it.
        this.mReservation = mReservation;
        dataExtras.putSerializable("reserve", mReservation);
        goToPaymentSelect();
    }

    @Override
    public void onResponseConfirm(boolean success, InfoResponse mInfoResponse) {
        progressConfirm.setVisibility(View.GONE);

        // Success needs both the callback's success flag and isExito on the response; if either is
        // false, confirmFailure runs.
        if (success) {
            if (mInfoResponse.isExito()) {
                mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_MP));
                llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_MP));
                ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_check));
                tvStatusPayment.setText(getString(R.string.finish_buy_succes));

                progressConfirm.setVisibility(View.GONE);
                ivIconConfirm.setImageResource(R.mipmap.px_badge_check);
                textConfirm.setText(mContext.getText(R.string.text_confirmacion_exitosa));
                ivIconConfirm.setVisibility(View.VISIBLE);
                llContinue.setVisibility(View.VISIBLE);
                // Makes goToBack lead to the main screen from now on.
                isConfirmResponseSuccess = true;
            } else {
                confirmFailure();
            }
        } else {
            confirmFailure();
        }
    }

    @Override
    public void onResponseFailure(boolean success, InfoResponse mInfoResponse) {
        // Routes by the error type and code after hiding the loading row. Ticket-office errors
        // with the generic, already-issued or no-tickets-left codes go to main, and other
        // ticket-office codes go back to tariff selection. Candy errors go to tariff selection,
        // and promotion errors go back to the purchase details. A type that matches no case only
        // gets the message shown by its helper, if any, and stays here.
        showProgress(false);

        if (!mInfoResponse.getCodType().isEmpty()) {
            EnumTypeError mTypeError = EnumTypeError.getEnumTypeError(mInfoResponse.getCodType());
            switch (mTypeError) {
                case boleteria:
                    EnumTariffErrorCode.showTariffErrorCode(mInfoResponse.getCodError(), mContext);
                    if (mInfoResponse.getCodError() == EnumTariffErrorCode.ERROR_GENERICO.getValor() ||
                            mInfoResponse.getCodError() == EnumTariffErrorCode.FUNCION_EMITIDA.getValor() ||
                            mInfoResponse.getCodError() == EnumTariffErrorCode.ENTRADAS_NO_DISPONIBLES.getValor()) {
                        goToMain();
                    } else {
                        goToTariff();
                    }
                    break;
                case candy:
                    EnumCandyErrorCode.showCandyErrorCode(mInfoResponse.getCodError(), mContext);
                    goToTariff();
                    break;
                case promociones:
                    EnumBodyErrorCode.showBodyErrorCode(mInfoResponse.getCodError(), mContext);
                    goToBuyDetails();
                    break;
            }
        } else {
            // An empty error type means no code can be shown, so a generic service error toast is
            // used instead.
            goToBuyDetails();
            Toast.makeText(mContext, getString(R.string.error_response_service_MP), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(boolean success, Throwable t) {
        // Both spinners must be hidden before goToBuyDetails, because that method does nothing
        // while progressConfirm is visible.
        showProgress(false);
        progressConfirm.setVisibility(View.GONE);
        Toast.makeText(mContext, getString(R.string.error_response_service_MP), Toast.LENGTH_SHORT).show();
        goToBuyDetails();
    }

    /**
     * Switches the result panel to the red error look. isConfirmResponseSuccess is left false, so
     * back still returns to the purchase details when a complex configuration is present.
     */
    private void confirmFailure() {
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_MP));
        llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_MP));
        ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_error));
        tvStatusPayment.setText(getString(R.string.finish_buy_failure));
        progressConfirm.setVisibility(View.GONE);
        ivIconConfirm.setImageResource(R.mipmap.px_badge_error);
        textConfirm.setText(mContext.getText(R.string.confirm_failure));
        ivIconConfirm.setVisibility(View.VISIBLE);
        llContinue.setVisibility(View.VISIBLE);
    }

    //endregion


    //region métodos de salto entre activities
    private void goToBuyDetails() {
        // The check blocks leaving while a confirmation is pending. The intent carries all of
        // dataExtras, including "buy" and, once set, "reserve", plus the complex configuration.
        if (progressConfirm.getVisibility() != View.VISIBLE) {
            Intent intent = new Intent(mContext, BuyDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("buy", mSell);
            intent.putExtras(dataExtras);
            intent.putExtra("complex_configuration", mComplexConfig);
            // NEW_TASK together with CLEAR_TASK clears the current task first, so back from the
            // new screen cannot return to this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void goToMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // Clears the task, like the other exits, so the main screen becomes the task root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goToTariff() {
        // A value of -1 marks a missing film or show code. Both must be present to reopen the sale
        // screen; for example, film 12 with show -1 goes to main instead.
        if(mSell.getCodigoPelicula() != -1 && mSell.getCodigoFuncion() != -1) {
            Intent intent = new Intent(mContext, VentaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("cod_pelicula", mSell.getCodigoPelicula());
            bundle.putInt("cod_funcion", mSell.getCodigoFuncion());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            goToMain();
        }
    }

    private void goToCandy() {
        // Reopens the sale screen like goToTariff, but also passes the purchase and sets
        // error_candy_reserve to true, and it does not check for -1 codes.
        Intent intent = new Intent(mContext, VentaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("buy", mSell);
        bundle.putInt("cod_pelicula", mSell.getCodigoPelicula());
        bundle.putInt("cod_funcion", mSell.getCodigoFuncion());
        bundle.putBoolean("error_candy_reserve", true);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    //endregion


// métodos para harcodear las respuestas del confirmar

    private void harcodeSuccessResponseConfirmar() {
        // Applies the same success look and flag as the successful branch of onResponseConfirm,
        // without making any request.
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_MP));
        llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green_MP));
        ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_check));
        tvStatusPayment.setText(getString(R.string.finish_buy_succes));

        progressConfirm.setVisibility(View.GONE);
        ivIconConfirm.setImageResource(R.mipmap.px_badge_check);
        textConfirm.setText(mContext.getText(R.string.text_confirmacion_exitosa));
        ivIconConfirm.setVisibility(View.VISIBLE);
        llContinue.setVisibility(View.VISIBLE);
        isConfirmResponseSuccess = true;
    }

    private void harcodeFailureResponseConfirmar() {
        // Applies the same failure look as confirmFailure and leaves isConfirmResponseSuccess
        // unchanged.
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_MP));
        llPaymentStatus.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red_MP));
        ivResultIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.px_badge_error));
        tvStatusPayment.setText(getString(R.string.finish_buy_failure));

        progressConfirm.setVisibility(View.GONE);
        ivIconConfirm.setImageResource(R.mipmap.px_badge_error);
        textConfirm.setText(mContext.getText(R.string.confirm_failure));
        ivIconConfirm.setVisibility(View.VISIBLE);
        llContinue.setVisibility(View.VISIBLE);
    }
}
