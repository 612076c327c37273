/*
 * Shows the summary of a PSE bank-transfer payment and sends it when the user confirms. Purchase,
 * reservation, chosen financial institution, client type and payer identification come from the
 * argument bundle, which is read in onCreateView. setupInit then fills the summary views after the
 * host activity's toolbar views are bound. The confirm button calls SyncUtils.processPaymentPse
 * with this fragment as the callback. On success the fragment is replaced by
 * PaymentResultFragment, which gets the same bundle plus the result; every failure path re-enables
 * the button and shows an error toast.
 */
package com.lanmerix.cine.fragments.payment.pse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.mercadopago.model.Identification;
import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.payment.decidir.PaymentResultFragment;
import com.lanmerix.cine.interfaces.IProcesarPagoResponse;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.FinancialInstitution;
import com.lanmerix.cine.models.PaymentMethodPse;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.UtilsMP;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

/**
 * Implements IProcesarPagoResponse so the payment request started in createPayment reports its
 * outcome back through onResponseProcesarPago, onResponseFailure or onFailure.
 */
public class PaymentDetailsFragment extends BaseFragment implements OnBackPressedListener, AdapterView.OnItemSelectedListener,
        IProcesarPagoResponse {

    private ComplexConfiguration mComplexConfig;
    /**
     * These strings are passed unchanged to processPaymentPse and stay as set by the constructor
     * unless the bundle carries their key.
     */
    private String mSelectMethod, mPayerIdentification, mIdentificationType, mClientType;
    private Reservation mReservation;
    private PaymentMethodPse paymentMethodPse;
    private Identification identification;
    private FinancialInstitution financialInstitution;
    private Toolbar mToolbar;
    private UtilsMP mUtilsMP;
    private CustomTextView tvDescription, tvTypecard, tvCardInfo;
    private CustomTextViewBold titleToolbar, tvChangePaymenthMethod;
    private LinearLayout rlTitle, llPayerCostCreditCard, llPayerCostDebitCard;
    private RelativeLayout rlButton, rlProgressBar;
    private Spinner spinnerInstallments;
    private MaterialButton btnComfirmPayment;
    private Bundle dataExtras;
    private ImageView ivCardLogo;
    private ProgressBar progressBar;
    private Compra mSell;
    private final String TAG = "PaymentDetailsFragment";
    private SyncUtils syncUtils;
    private SwipeRefreshLayout swipeRefreshData;

    /**
     * Starting with empty strings means createPayment sends empty values, not null, when the
     * bundle lacks a key.
     */
    public PaymentDetailsFragment() {
        this.mPayerIdentification = "";
        this.mIdentificationType = "";
        this.mSelectMethod = "";
        this.mClientType = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation so that setupInit, which runs later from
        // onActivityCreated, already has mSell and mReservation.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }

        return inflater.inflate(R.layout.fragment_payment_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar, its title, the title row and the progress row belong to the host activity's
        // layout, so they are looked up through getActivity rather than the fragment view.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_MP));

        titleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        titleToolbar.setText(getString(R.string.toolbar_payment_details));

        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);
        rlProgressBar = getActivity().findViewById(R.id.rl_progress);

        setupInit();
    }

    private void setupInit() {

        // setupInit needs both the fragment view and the host activity, so it does nothing if
        // either is missing or the fragment is detached.
        if (getView() == null || getActivity() == null || !isAdded())
            return;

        // UtilsMP is built from the purchase and reservation and supplies the item description
        // text.
        mUtilsMP = new UtilsMP(requireContext(), mSell, mReservation);

        // Inicia los detalles del RESUMEN
        tvDescription = getView().findViewById(R.id.tv_description);
        tvDescription.setText(mUtilsMP.getDescriptionItemView());

        llPayerCostCreditCard = getView().findViewById(R.id.llPayerCostCreditCard);
        llPayerCostDebitCard = getView().findViewById(R.id.llPayerCostDebitCard);


        //Totals
        ivCardLogo = getView().findViewById(R.id.iv_card_logo);
        ivCardLogo.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_pse));
        tvTypecard = getView().findViewById(R.id.tv_type_card);
        tvTypecard.setText(getString(R.string.pse));
        tvCardInfo = getView().findViewById(R.id.tv_card_info);
        // The bank name is shown only when the bundle carried a financial institution; otherwise
        // its row is hidden.
        if (financialInstitution != null){
            tvCardInfo.setText(financialInstitution.getName());
            tvCardInfo.setVisibility(View.VISIBLE);
        }else{
            tvCardInfo.setVisibility(View.GONE);
        }

        // The amount field lives in the activity layout, and the reservation's transaction amount
        // is formatted by MathTools.format2f.
        CustomTextViewBold tvBuyAmount = getActivity().findViewById(R.id.tvBuyAmount);
        tvBuyAmount.setText(MathTools.format2f(mReservation.getTransactionAmount()));

        spinnerInstallments = getView().findViewById(R.id.spinner_installments);

        ImageView ivDrop = getView().findViewById(R.id.ivDrop);
        ivDrop.setColorFilter(AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor));

        tvChangePaymenthMethod = getView().findViewById(R.id.tv_change_payment_method);
        tvChangePaymenthMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectMethod(mSell,mReservation);
            }
        });

        rlButton = getView().findViewById(R.id.rl_button);
        btnComfirmPayment = getView().findViewById(R.id.btn_confirmPayment);
        // Showing the busy state disables the button before the request is sent, so a second tap
        // cannot send a second payment while one is pending.
        btnComfirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSwipeRefresh(true);
                createPayment();
            }
        });

        progressBar = getView().findViewById(R.id.progress_bar_payment);

        swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshData.setDistanceToTriggerSync(300);
    }

    /**
     * The swipe layout is enabled and spinning only while a payment is pending, and the confirm
     * button is always set to the opposite state.
     */
    private void showSwipeRefresh(boolean state) {
        if (state) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
            btnComfirmPayment.setEnabled(false);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
            btnComfirmPayment.setEnabled(true);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The request is made only when InternetUtils reports a connection. Its result arrives
     * asynchronously through the callback methods below.
     */
    private void createPayment() {
        if (InternetUtils.connected(requireContext())) {
            syncUtils = new SyncUtils(requireContext());
            syncUtils.processPaymentPse(this,
                    mSelectMethod,
                    mReservation,
                    mSell.getEmail(),
                    mIdentificationType,
                    mPayerIdentification,
                    mClientType,
                    financialInstitution
            );
        } else {
            // With no connection the request is never sent, so no callback arrives; the refresh
            // indicator started by the button is cleared here.
            showSwipeRefresh(false);
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    /**
     * The existing argument bundle is reused and extended with the result, so the result screen
     * also receives "buy", "reserve" and the other entries. commitAllowingStateLoss lets the
     * switch happen even if the callback arrives after the activity saved its state.
     */
    private void resultPayment(PaymentResult paymentResult) {
        if (getActivity() == null) return;
        Fragment frg = new PaymentResultFragment();

        dataExtras.putSerializable("payment_result_object",paymentResult);
        frg.setArguments(dataExtras);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, frg).addToBackStack("PaymentDetailsFragment").commitAllowingStateLoss();
    }

    // BARRA DE CARGA
    private void incrementProgress() {
        // The bar is filled to 100 only on success, just before moving to the result screen.
        progressBar.setProgress(100);
    }

    @Override
    public void onBackPressed() {
        // Back handling is delegated to showAlertBack, which receives the purchase and
        // reservation.
        showAlertBack(getActivity(),mSell,mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's Home button goes through the same back confirmation. The
                // superclass is still called and its return value is used.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //Respuesta del pago
    @Override
    public void onResponseProcesarPago(boolean success, PaymentResult paymentResult) {
        // A response with success false is handled like a transport failure: the busy state is
        // cleared and the error toast is shown.
        if (success) {
            incrementProgress();
            //Mandar la información al siguiente fragment
            resultPayment(paymentResult);
        } else {
            showSwipeRefresh(false);
            showToasError(requireContext(),mSell, mReservation);
        }
    }

    @Override
    public void onResponseFailure(boolean responseFailure, InfoResponse errorResponse) {
        // The flag and error body are not inspected; any failure response only restores the button
        // and shows the generic error.
        showSwipeRefresh(false);
        showToasError(requireContext(),mSell, mReservation);
    }

    @Override
    public void onFailure(boolean failure, Throwable t) {
        // A thrown failure gets the same handling as a failure response.
        showSwipeRefresh(false);
        showToasError(requireContext(),mSell, mReservation);
    }

    /**
     * Each serializable entry is read in its own try block. A wrong type therefore leaves only
     * that field unset and does not stop the others from loading. A missing key simply yields
     * null.
     */
    private void getExtrasData() {
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception ignored) {
        }
        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception ignored) {
        }
        try {
            financialInstitution = (FinancialInstitution) dataExtras.getSerializable("financial_institution");
        } catch (Exception ignored) {
        }
        try {
            paymentMethodPse = (PaymentMethodPse) dataExtras.getSerializable("payment_method_PSE");
            try {
                // The client type is kept empty if the PSE method is missing or has no client
                // type; the inner catch covers a null method object.
                if (paymentMethodPse.getClientType() != null) {
                    mClientType = paymentMethodPse.getClientType();
                }
            } catch (NullPointerException nullPointer) {
            }
        } catch (Exception ignored) {
        }
        try {
            identification = (Identification) dataExtras.getSerializable("payer_identification_object");
        } catch (Exception ignored) {
        }
        // The plain string and parcelable entries overwrite their defaults only when their key is
        // present.
        if (dataExtras.containsKey("complex_configuration")) {
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }
        if (dataExtras.containsKey("select")) {
            mSelectMethod = dataExtras.getString("select");
        }
        if (dataExtras.containsKey("payer_identification")) {
            mPayerIdentification = dataExtras.getString("payer_identification");
        }
        if (dataExtras.containsKey("identification_type")) {
            mIdentificationType = dataExtras.getString("identification_type");
        }
    }
}
