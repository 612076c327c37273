/*
 * Shows the card-payment confirmation screen and runs its payment chain. It reads the purchase,
 * reservation, payment method, issuer and card data from the fragment arguments, then fills in a
 * card summary. For credit cards it also loads installment options into a spinner. Pressing
 * confirm first creates a card token; a successful token triggers payment processing, and a
 * successful payment replaces this screen with PaymentResultFragment. Each stage reports back
 * through the callback interfaces this class implements, and the progress bar rises by 50 per
 * successful stage. getExtrasData must run in onCreateView before setupInit runs in
 * onActivityCreated, because setupInit reads the fields it fills.
 */
package com.lanmerix.cine.fragments.payment.mp;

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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.mercadopago.android.px.internal.util.MercadoPagoUtil;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Installment;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PayerCost;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.Token;
import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.payment.decidir.PaymentResultFragment;
import com.lanmerix.cine.interfaces.IProcesarPagoResponse;
import com.lanmerix.cine.interfaces.ISyncCreateTokenCard;
import com.lanmerix.cine.interfaces.ISyncPaymentDetails;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncMercadoPago;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.UtilsMP;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;
import com.lanmerix.cine.utils.enums.EnumUtilsMP;
import com.lanmerix.cine.views.adapters.InstallmentAdapter;

import java.math.BigDecimal;
import java.util.List;

/**
 * Acts as the listener for every async request it starts, so state saved by one callback is read
 * by the next step: mPayerCost is set by the spinner and mtoken by the token callback.
 */
public class PaymentDetailsFragment extends BaseFragment implements
        OnBackPressedListener, ISyncPaymentDetails, AdapterView.OnItemSelectedListener, IProcesarPagoResponse, ISyncCreateTokenCard {

    private Compra mSell;
    private Reservation mReservation;
    private PaymentMethod mPaymentMethod;
    private Issuer mIssuer;
    private Bundle dataExtras;
    private ComplexConfiguration mComplexConfig;
    /**
     * The card and payer strings default to empty and are overwritten only when the matching
     * argument key exists, so a missing key leaves "" rather than null.
     */
    private String mCardNumber = "";
    private String mExpiresMonth = "";
    private String mExpiresYear = "";
    private String mSecurityCodeNumber = "";
    private String mPayerName = "";
    private String mPayerIdentification = "";
    private String mIdentificationType = "";
    /**
     * Only the exact value "credit_card" selects the installment path; any other value, including
     * the empty default, takes the debit path in setupInit, createToken and createPayment.
     */
    private String mSelectMethod = "";

    //Datos de views del fragment
    private CustomTextViewBold titleToolbar;
    private CustomTextView tvTypecard, tvDescription, tvCardInfo;
    private ImageView ivCardLogo;
    private CustomTextViewBold tvChangePaymenthMethod;
    private LinearLayout rlTitle, llPayerCostCreditCard, llPayerCostDebitCard;
    private Toolbar mToolbar;
    private Spinner spinnerInstallments;
    private MaterialButton btnComfirmPayment;
    private SwipeRefreshLayout swipeRefreshData;
    private RelativeLayout rlProgressBar, rlButton;
    private ProgressBar progressBar;

    //Datos de instancia del fragment
    private SyncUtils syncUtils;
    private UtilsMP mUtilsMP;
    private SyncMercadoPago mSyncMercadoPago;
    /**
     * After the installment response this holds the last non-null entry of the list, and its payer
     * costs back the spinner.
     */
    private Installment mInstallment;
    /**
     * Stays null until a real spinner row is picked; createToken refuses to continue on the credit
     * path while it is null.
     */
    private PayerCost mPayerCost;
    /**
     * Set only by onResponseTokenMercadoPago just before createPayment runs, so createPayment can
     * read its id.
     */
    private Token mtoken;

    /**
     * Progress adds up across stages: 0, then 50 after the token succeeds, then 100 after the
     * payment succeeds.
     */
    private int incrementProgress = 0;
    private final int INCREMENT_PROGRESS = 50;
    private final String TAG = PaymentDetailsFragment.class.getSimpleName();

    public PaymentDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are read before inflation, so the fields are filled by the time onActivityCreated
     * calls setupInit; with no arguments every field keeps its default.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.dataExtras = getArguments();
            getExtrasData();
        }

        return inflater.inflate(R.layout.fragment_payment_details, container, false);
    }

    /**
     * The toolbar, its title, the title row and the progress overlay belong to the host activity's
     * layout, which is why they are looked up through getActivity rather than getView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //obteniendo el view del toolbar generico
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_MP));
        titleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        titleToolbar.setText(getString(R.string.toolbar_payment_details));
        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);
        rlProgressBar = getActivity().findViewById(R.id.rl_progress);

        setupInit();
    }

    /**
     * The guard skips all setup unless the view exists and the fragment is attached. UtilsMP is
     * built from the purchase and reservation here because createToken later uses it to build the
     * card token.
     */
    private void setupInit() {
        if (getView() != null && getActivity() != null && isAdded()) {

            mUtilsMP = new UtilsMP(requireContext(), mSell, mReservation);

            tvDescription = getView().findViewById(R.id.tv_description);
            tvDescription.setText(mUtilsMP.getDescriptionItemView());

            //comprobanco el metedo de pago si es crédito o débito para mostrar layout que corresponde
            llPayerCostCreditCard = getView().findViewById(R.id.llPayerCostCreditCard);
            llPayerCostDebitCard = getView().findViewById(R.id.llPayerCostDebitCard);
            ivCardLogo = getView().findViewById(R.id.iv_card_logo);

            // A logo is tried only when the secure thumbnail is non-empty, but the icon itself is
            // looked up by payment method id; any exception while resolving it hides the logo
            // instead of failing setup.
            if (mPaymentMethod.getSecureThumbnail() != null
                    && !mPaymentMethod.getSecureThumbnail().isEmpty()) {
                try {
                    ivCardLogo.setImageDrawable(ContextCompat
                            .getDrawable(requireContext(), MercadoPagoUtil
                                    .getPaymentMethodIcon(requireContext(), mPaymentMethod.getId())));
                } catch (Exception ex) {
                    ivCardLogo.setVisibility(View.GONE);
                }

            }

            tvTypecard = getView().findViewById(R.id.tv_type_card);
            // The card-type label comes from the payment method's type id, while the layout choice
            // further down comes from mSelectMethod.
            if (mPaymentMethod.getPaymentTypeId().equals(EnumUtilsMP.credit_card.name())) {
                tvTypecard.setText(getString(R.string.credit_card));
            } else {
                tvTypecard.setText(getString(R.string.debit_card));
            }

            tvCardInfo = getView().findViewById(R.id.tv_card_info);
            // Shows the method name, the italic-bold label and the last four digits, e.g.
            // "4509953566233704" yields "3704".
            tvCardInfo.setText(mPaymentMethod.getName() + " " + getSpannedItalicAndBold(R.string.text_terminada_en) + " "
                    + mCardNumber.substring(mCardNumber.length() - 4, mCardNumber.length()));
            spinnerInstallments = getView().findViewById(R.id.spinner_installments);
            ImageView ivDrop = getView().findViewById(R.id.ivDrop);
            ivDrop.setColorFilter(AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor));

            tvChangePaymenthMethod = getView().findViewById(R.id.tv_change_payment_method);
            tvChangePaymenthMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnSelectMethod(mSell, mReservation);
                }
            });
            rlButton = getView().findViewById(R.id.rl_button);
            btnComfirmPayment = getView().findViewById(R.id.btn_confirmPayment);
            btnComfirmPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createToken();
                }
            });

            progressBar = getView().findViewById(R.id.progress_bar_payment);
            swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
            swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
            swipeRefreshData.setDistanceToTriggerSync(300);

            // The credit path shows the installment spinner and starts the fetch. The debit path
            // hides it and writes the reservation amount, formatted by MathTools.format2f, into
            // the activity's amount view.
            if (mSelectMethod.equals("credit_card")) {
                llPayerCostCreditCard.setVisibility(View.VISIBLE);
                llPayerCostDebitCard.setVisibility(View.GONE);
                getInstallments();
            } else {

                llPayerCostCreditCard.setVisibility(View.GONE);
                llPayerCostDebitCard.setVisibility(View.VISIBLE);

                ((CustomTextViewBold) getActivity().findViewById(R.id.tvBuyAmount)).setText(MathTools.format2f(mReservation.getTransactionAmount()));
            }
        }
    }

    /**
     * Sends the card number, the transaction amount as a BigDecimal, the issuer id and the payment
     * method id. The answer arrives in onResponseInstallmentMP or onResponseFailureMP; when
     * offline, only the no-connection toast is shown and the spinner stays empty.
     */
    private void getInstallments() {
        if (InternetUtils.connected(requireContext())) {
            showSwipeRefresh(true);

            //crear instancia y consultar los installments
            new SyncMercadoPago(requireContext(), mReservation.getMercadoPagoGateway().getPublicKey())
                    .getInstallmentsMercadoPagoSync(this,
                    mCardNumber, BigDecimal.valueOf(mReservation.getTransactionAmount()),
                    mIssuer.getId(), mPaymentMethod.getId());
        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    /**
     * The enabled state and the refreshing indicator are always switched together, so the hidden
     * state also disables the pull gesture.
     */
    private void showSwipeRefresh(boolean show) {
        if (show) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
        }
    }

    /**
     * Only a success result hides the refresh indicator. Every installment in the list rebuilds
     * the adapter, so the last non-null one ends up shown. A blank PayerCost is inserted at index
     * 0 of that installment's own list, which makes it the placeholder row onItemSelected treats
     * as no choice.
     */
    @Override
    public void onResponseInstallmentMP(boolean success, List<Installment> response) {
        if (success) {
            showSwipeRefresh(false);

            //seteando los installmen
            for (Installment installment : response) {
                mInstallment = installment;

                if (mInstallment != null) {
                    //para mostrar que se puede deseleccionar
                    mInstallment.getPayerCosts().add(0,new PayerCost());
                    InstallmentAdapter adapter = new InstallmentAdapter(getContext(), R.layout.item_spinner_installment, mInstallment.getPayerCosts());
                    adapter.setDropDownViewResource(R.layout.item_checked_spinner);
                    spinnerInstallments.setAdapter(adapter);
                    spinnerInstallments.setOnItemSelectedListener(this);
                }
            }
        }
    }

    /**
     * The error toast appears only when the flag is true; a false flag leaves the screen
     * unchanged.
     */
    @Override
    public void onResponseFailureMP(boolean success, ApiException response) {
        if (success) {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the blank placeholder row, so only real rows are stored. Picking the
        // placeholder again clears the earlier mPayerCost.
        if (position > 0) {
            mPayerCost = (PayerCost) parent.getItemAtPosition(position);
        } else {
            mPayerCost = null;
        }
    }

    /**
     * Adds the fixed step of 50 to the running total and pushes it to the bar, e.g. 50 becomes
     * 100.
     */
    private void incrementProgress() {
        incrementProgress += INCREMENT_PROGRESS;
        progressBar.setProgress(incrementProgress);
    }

    /**
     * On the credit path with no real installment row picked, the method shows a toast and returns
     * before any view changes. Otherwise it hides the confirm button, shows the overlay and
     * requests a token built from the card fields, with the payer name upper-cased.
     */
    private void createToken() {
        if (mSelectMethod.equals("credit_card") && mPayerCost == null) {
            Toast.makeText(getContext(), getString(R.string.empty_number_installment), Toast.LENGTH_SHORT).show();
            return;
        }

        rlButton.setVisibility(View.INVISIBLE);
        rlProgressBar.setVisibility(View.VISIBLE);

        if (InternetUtils.connected(requireContext())) {
            mSyncMercadoPago = new SyncMercadoPago(requireContext(), mReservation.getMercadoPagoGateway().getPublicKey());

            //armar el token
            mSyncMercadoPago.createTokenMercadoPagoSync(this, mUtilsMP.getCardToken(mCardNumber, mExpiresMonth, mExpiresYear, mSecurityCodeNumber, mPayerName.toUpperCase(),
                    mIdentificationType, mPayerIdentification));

        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    /**
     * Runs only from the token success callback, so mtoken is set. Credit payments pass the chosen
     * installments count and debit payments a fixed 1. The issuer id is passed as a string, or
     * null when there is no issuer, and the bin is the first six digits, e.g. "450995".
     */
    private void createPayment() {
        if (InternetUtils.connected(requireContext())) {
            syncUtils = new SyncUtils(requireContext());
            if (mSelectMethod.equals("credit_card")) {
                syncUtils.processPayment(this, mtoken.getId(), mPayerCost.getInstallments(),
                        mIssuer != null ? String.valueOf(mIssuer.getId()) : null,
                        mPaymentMethod.getId(), mReservation, mReservation.getSteps(),mCardNumber.substring(0, 6), EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago()), mReservation.getPayerEmail(), mPayerName, mPayerIdentification);
            } else {
                syncUtils.processPayment(this, mtoken.getId(), 1, mIssuer != null ? String.valueOf(mIssuer.getId()) : null, mPaymentMethod.getId(), mReservation, mReservation.getSteps(),mCardNumber.substring(0, 6), EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago()), mReservation.getPayerEmail(), mPayerName, mPayerIdentification);
            }
        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    /**
     * The result screen is added to the back stack under this class's simple name, so going back
     * from it returns here.
     */
    private void resultPayment(PaymentResult paymentResul) {
        Fragment fragment = new PaymentResultFragment();
        // The incoming arguments bundle is reused, so the result fragment gets every original
        // extra except the card data, plus the payment result.
        dataExtras.remove("card_number");
        dataExtras.remove("segurity_code");
        dataExtras.remove("expires_month");
        dataExtras.remove("expires_year");
        dataExtras.remove("expires_date");
        dataExtras.putSerializable("payment_result_object", paymentResul);
        fragment.setArguments(dataExtras);

        getActivity().getSupportFragmentManager()
                .beginTransaction().replace(R.id.containerPayment, fragment).addToBackStack(PaymentDetailsFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A successful token is stored, the progress advances to 50 and the payment request starts at
     * once; a failure shows the error toast.
     */
    @Override
    public void onResponseTokenMercadoPago(boolean success, Token response) {
        if (success) {
            this.mtoken = response;
            incrementProgress();
            createPayment();
        } else {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    @Override
    public void onFailureTokenMercadoPago(boolean success, ApiException e) {
        if (success) {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    /**
     * Back does not pop directly: showAlertBack handles it with the purchase and reservation.
     */
    @Override
    public void onBackPressed() {
        showAlertBack(getActivity(), mSell, mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The toolbar home arrow goes through the same back handling, and the item is still passed on
     * to super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    //response y error de procesar payment
    @Override
    public void onResponseProcesarPago(boolean success, PaymentResult response) {
        // A successful payment brings the progress to 100 and opens the result screen with the
        // returned PaymentResult.
        if (success) {
            incrementProgress();
            resultPayment(response);
        } else {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    /**
     * Shows the error toast whatever the flag says.
     */
    @Override
    public void onResponseFailure(boolean success, InfoResponse message) {
        showToasError(requireContext(), mSell, mReservation);
    }

    /**
     * Transport errors also show the error toast, ignoring the flag.
     */
    @Override
    public void onFailure(boolean success, Throwable e) {
        showToasError(requireContext(), mSell, mReservation);
    }

    /**
     * Each Serializable read sits in its own try/catch, so a value of the wrong type leaves only
     * that field null and the other reads still run. The string extras replace their empty
     * defaults only when their key is present.
     */
    private void getExtrasData() {
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception ex) {
        }

        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception ex) {
        }

        try {
            mPaymentMethod = (PaymentMethod) dataExtras.getSerializable("payment_method_object");
        } catch (Exception ex) {
        }

        try {
            mIssuer = (Issuer) dataExtras.getSerializable("issuer_object");
        } catch (Exception ex) {
        }

        if (dataExtras.containsKey("complex_configuration")) {
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }

        if (dataExtras.containsKey("select")) {
            mSelectMethod = dataExtras.getString("select");
        }

        if (dataExtras.containsKey("card_number")) {
            mCardNumber = dataExtras.getString("card_number");
        }

        if (dataExtras.containsKey("expires_month")) {
            mExpiresMonth = dataExtras.getString("expires_month");
        }

        if (dataExtras.containsKey("expires_year")) {
            mExpiresYear = dataExtras.getString("expires_year");
        }

        if (dataExtras.containsKey("payer_name")) {
            mPayerName = dataExtras.getString("payer_name");
        }

        if (dataExtras.containsKey("payer_identification")) {
            mPayerIdentification = dataExtras.getString("payer_identification");
        }

        if (dataExtras.containsKey("identification_type")) {
            mIdentificationType = dataExtras.getString("identification_type");
        }

        if (dataExtras.containsKey("segurity_code")) {
            mSecurityCodeNumber = dataExtras.getString("segurity_code");
        }
    }
}
