/*
 * Shows the summary for a card payment through the Decidir gateway and runs a two-step charge:
 * turn the card into a token, then process the payment. Card and payer data arrive as fragment
 * arguments. They are read in onCreateView and kept in fields that setupInit, createToken and
 * createPayment use later. Pressing confirm calls createToken. Its success callback stores the
 * token id and bin, then calls createPayment, which hands them to SyncUtils with this fragment as
 * the response listener. The IProcesarPagoResponse callbacks then either replace this fragment
 * with PaymentResultFragment or show an error toast, and a progress bar moves forward by a fixed
 * step after each successful stage.
 */
package com.lanmerix.cine.fragments.payment.decidir;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.decidir.sdk.DecidirPaymentToken;
import com.android.decidir.sdk.dto.CardHolderIdentification;
import com.android.decidir.sdk.dto.DecidirResponse;
import com.android.decidir.sdk.dto.IdentificationType;
import com.android.decidir.sdk.dto.PaymentToken;
import com.android.decidir.sdk.dto.PaymentTokenResponse;
import com.android.decidir.sdk.exceptions.DecidirException;
import com.android.decidir.sdk.services.DecidirCallback;
import com.google.android.material.button.MaterialButton;
import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.IProcesarPagoResponse;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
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
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;
import com.lanmerix.cine.utils.enums.EnumUtilsMP;

import java.util.ArrayList;
import java.util.List;

/**
 * onBackPressed shows the exit alert, the IProcesarPagoResponse methods receive the payment
 * outcome from SyncUtils, and the spinner listener methods accept installment selections without
 * acting on them.
 */
public class PaymentDetailsFragment extends BaseFragment implements OnBackPressedListener, IProcesarPagoResponse, AdapterView.OnItemSelectedListener {
    private Toolbar mToolbar;
    private CustomTextViewBold titleToolbar;
    /**
     * The arguments Bundle itself, kept so resultPayment can remove the card fields and pass the
     * rest on; it stays null when the fragment is created without arguments.
     */
    private Bundle dataExtras;
    private Compra mSell;
    /**
     * These string fields default to empty strings, and getExtrasData overwrites each one only
     * when its matching key exists in the arguments.
     */
    private String mSelectMethod = "";
    private String mCardNumber = "";
    private String mExpiresMonth = "";
    private String mExpiresYear = "";
    private String mSecurityCodeNumber = "";
    private RelativeLayout rlButton, rlProgressBar;
    private MaterialButton btnConfirmPayment;
    private ProgressBar progressBar;
    private ComplexConfiguration mComplexConfig;
    private UtilsMP mUtilsMP;
    private LinearLayout rlTitle, llPayerCostCreditCard, llPayerCostDebitCard;
    private ImageView ivCardLogo;
    private CustomTextView tvCardInfo, tvTypecard, tvDescription;
    private Spinner spinnerInstallments;
    private CustomTextViewBold tvChangePaymenthMethod;

    private SwipeRefreshLayout swipeRefreshData;

    private Reservation mReservation;

    private String mPayerName = "";
    private String mPayerIdentification = "";
    private String mIdentificationType = "";

    /**
     * Running progress value that only grows; each incrementProgress call adds INCREMENT_PROGRESS,
     * so after the token succeeds it is 100 and after the payment succeeds it is 200.
     */
    private int incrementProgress = 0;
    private final int INCREMENT_PROGRESS = 100;
    private final String TAG = "PaymentDetailsFragment";

    /**
     * Set only in the token callback when the gateway answers 201, and read by createPayment; it
     * is null before that.
     */
    private String mToken;
    private String mBinResponse;

    public PaymentDetailsFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here, before onActivityCreated, so setupInit already sees mSell,
        // mReservation and mSelectMethod when it builds the views.
        if(getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }
        return inflater.inflate(R.layout.fragment_payment_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar, title and progress container belong to the host activity's layout, not this
        // fragment's, so they are looked up through getActivity.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.decidir));

        titleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        titleToolbar.setText(getString(R.string.toolbar_payment_details));

        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        // Only stored here; createToken makes it visible while the token request runs.
        rlProgressBar = getActivity().findViewById(R.id.rl_progress);

        setupInit();
    }

    private void setupInit(){
        // Guards against running before the view exists or after the fragment is detached; if any
        // check fails, no listeners are set and the confirm button does nothing.
        if (getView() != null && getActivity() != null && isAdded()) {
            mUtilsMP = new UtilsMP(requireContext(), mSell);

            tvDescription = getView().findViewById(R.id.tv_description);
            tvDescription.setText(mUtilsMP.getDescriptionItemView());

            llPayerCostCreditCard = getView().findViewById(R.id.llPayerCostCreditCard);
            llPayerCostDebitCard = getView().findViewById(R.id.llPayerCostDebitCard);

            ivCardLogo = getView().findViewById(R.id.iv_card_logo);
            ivCardLogo.setVisibility(View.GONE);

            tvTypecard = getView().findViewById(R.id.tv_type_card);
            // Any value other than the credit_card enum name, including the empty default, is
            // labelled as a debit card.
            if (mSelectMethod.equals(EnumUtilsMP.credit_card.name())){
                tvTypecard.setText(getString(R.string.credit_card));
            } else {
                tvTypecard.setText(getString(R.string.debit_card));
            }

            tvCardInfo = getView().findViewById(R.id.tv_card_info);
            tvCardInfo.setVisibility(View.GONE);

            spinnerInstallments = getView().findViewById(R.id.spinner_installments);
            ImageView ivDrop = getView().findViewById(R.id.ivDrop);
            ivDrop.setColorFilter(AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor));
            tvChangePaymenthMethod = getView().findViewById(R.id.tv_change_payment_method);
            tvChangePaymenthMethod.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnSelectMethod(mSell, mReservation);
                }
            });

            rlButton = getView().findViewById(R.id.rl_button);
            btnConfirmPayment = getView().findViewById(R.id.btn_confirmPayment);
            btnConfirmPayment.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only starts tokenization; the payment request itself is sent later, from
                    // createToken's success callback.
                    createToken();
                }
            });

            progressBar = getView().findViewById(R.id.progress_bar_payment);

            swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
            swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
            swipeRefreshData.setDistanceToTriggerSync(300);

            // The credit-card installment row is hidden and the debit row is shown whatever
            // mSelectMethod holds.
            llPayerCostCreditCard.setVisibility(View.GONE);
            llPayerCostDebitCard.setVisibility(View.VISIBLE);

            CustomTextViewBold tvBuyAmount = getActivity().findViewById(R.id.tvBuyAmount);
            // Needs mReservation from the reserve extra; the amount comes from MathTools.format2f
            // with a dollar sign in front.
            tvBuyAmount.setText("$" + MathTools.format2f(mReservation.getTransactionAmount()));
        }
    }

    private void showSwipeRefresh(boolean show){
        if (show){
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
        }
    }

    private void setupSpinnerInstallments(){
        List<String> listInstallments = new ArrayList<String>();
        listInstallments.add(0, "");
        listInstallments.add(1, "1");
        listInstallments.add(2, "3");
        listInstallments.add(2, "6");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, listInstallments) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Position 0 holds an empty string used as a placeholder; it is drawn with the
                // text_type hint in metaTextColor, while real entries use normalTextColor.
                if(position==0){
                    ((TextView) v.findViewById(android.R.id.text1)).setText(getString(R.string.text_type));
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(AttrsUtils.getColorAttr(getContext(), R.attr.metaTextColor));
                } else {
                    String item = listInstallments.get(position);
                    ((TextView) v.findViewById(android.R.id.text1)).setText(item);
                    ((TextView) v.findViewById(android.R.id.text1)).setTextColor(AttrsUtils.getColorAttr(getContext(), R.attr.normalTextColor));
                }
                return v;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerInstallments.setAdapter(adapter);
        // Selections go to this fragment's onItemSelected.
        spinnerInstallments.setOnItemSelectedListener(this);
    }

    private void createToken(){
        // Without connectivity nothing is sent, and the no-connection toast is shown with the
        // purchase and complex configuration.
        if (InternetUtils.connected(requireContext())){
            // Making the button invisible while the request runs stops a second confirm click from
            // starting another token request.
            rlButton.setVisibility(View.INVISIBLE);
            rlProgressBar.setVisibility(View.VISIBLE);

            // The token client is built from the reservation's Decidir public key and the gateway
            // base URL.
            DecidirPaymentToken decidirPaymentToken = new DecidirPaymentToken(
                    mReservation.getDecidirGateway().getPublicKey(),
                    "https://live.decidir.com/api/v2/"
            );
            PaymentToken paymentToken = new PaymentToken();
            paymentToken.setCard_number(mCardNumber);
            paymentToken.setSecurity_code(mSecurityCodeNumber);
            paymentToken.setCard_expiration_month(mExpiresMonth);
            paymentToken.setCard_expiration_year(mExpiresYear);
            paymentToken.setCard_holder_name(mPayerName);

            CardHolderIdentification cardHolderIdentification = new CardHolderIdentification();
            // The stored identification type string is converted with IdentificationType.forValue
            // before it is attached to the card holder.
            cardHolderIdentification.setType(IdentificationType.forValue(mIdentificationType));
            cardHolderIdentification.setNumber(mPayerIdentification);

            paymentToken.setCard_holder_identification(cardHolderIdentification);

            decidirPaymentToken.createPaymentToken(paymentToken, requireContext(), false, 2, new DecidirCallback<DecidirResponse<PaymentTokenResponse>>() {
                @Override
                public void onSuccess(DecidirResponse<PaymentTokenResponse> baseDecidirResponse) {
                    // Progress moves forward on every success callback, before the status is
                    // checked, so a non-201 answer still advances the bar.
                    incrementProgress();
                    // Only status 201 counts as a created token; its id becomes mToken and its bin
                    // becomes mBinResponse, and createPayment needs both.
                    if(baseDecidirResponse.getStatus() == 201){
                        mToken = baseDecidirResponse.getResult().getId();
                        mBinResponse = baseDecidirResponse.getResult().getBin();
                        createPayment();
                    } else {
                        showToasError(requireContext(), mSell, mReservation);
                    }
                }

                @Override
                public void onFailure(DecidirException e) {
                    showToasError(requireContext(), mSell, mReservation);
                }
            });

        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    private void incrementProgress(){
        // The compound assignment updates the field and passes the new value to the bar; for
        // example, 0 becomes 100 on the first call and 200 on the second.
        progressBar.setProgress(incrementProgress+=INCREMENT_PROGRESS);
    }

    /**
     * The same argument Bundle is reused, so the result fragment receives every original extra
     * except the card data, plus payment_result_object. The transaction is added to the back stack
     * under this fragment's name.
     */
    private void resultPayment(PaymentResult paymentResult){
        Fragment fragment = new PaymentResultFragment();
        dataExtras.remove("card_number");
        dataExtras.remove("segurity_code");
        dataExtras.remove("expires_month");
        dataExtras.remove("expires_year");
        dataExtras.remove("expires_date");
        dataExtras.putSerializable("payment_result_object", paymentResult);
        fragment.setArguments(dataExtras);
        // Calls getActivity without a null check, so this must only run while the fragment is
        // attached.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerPayment, fragment)
                .addToBackStack("PaymentDetailsFragment")
                .commit();
    }

    private void createPayment(){
        // Connectivity is checked again because the token request may have taken time.
        if (InternetUtils.connected(requireContext())){
            SyncUtils syncUtils = new SyncUtils(requireContext());
            if (mSelectMethod.equals("credit_card")){
                // This fragment is passed as the listener, so the outcome arrives through
                // onResponseProcesarPago, onResponseFailure or onFailure.
                syncUtils.processPayment(this, mToken, 1, null, null, mReservation, mReservation.getSteps(), mBinResponse, EnumPasarelaPago.decidir, mReservation.getPayerEmail(), mPayerName, mPayerIdentification);
            } else {
                syncUtils.processPayment(this, mToken, 1, null, null, mReservation, mReservation.getSteps(), mBinResponse, EnumPasarelaPago.decidir, mReservation.getPayerEmail(), mPayerName, mPayerIdentification);
            }
        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    @Override
    public void onBackPressed() {
        // Back, whether from the hardware button or from the toolbar home item, opens the exit
        // alert with the purchase and reservation.
        showAlertBack(getActivity(), mSell, mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home triggers onBackPressed, but the result of super is still returned, so this method
        // does not mark the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getExtrasData(){
        // A failed cast is swallowed and leaves the field null; setupInit then reads mReservation
        // and mSell, so the buy and reserve extras must hold those types.
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception ignored){}
        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception ignored){}
        // Each optional key is read only when present, so absent keys keep their defaults; a key
        // that is present with a null value sets the field to null.
        if (dataExtras.containsKey("complex_configuration")){
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }
        if (dataExtras.containsKey("select")){
            mSelectMethod = dataExtras.getString("select");
        }
        if (dataExtras.containsKey("card_number")){
            mCardNumber = dataExtras.getString("card_number");
        }
        if (dataExtras.containsKey("expires_month")){
            mExpiresMonth = dataExtras.getString("expires_month");
        }
        if (dataExtras.containsKey("expires_year")){
            mExpiresYear = dataExtras.getString("expires_year");
        }
        if (dataExtras.containsKey("payer_name")){
            mPayerName = dataExtras.getString("payer_name");
        }
        if (dataExtras.containsKey("payer_identification")){
            mPayerIdentification = dataExtras.getString("payer_identification");
        }
        if (dataExtras.containsKey("identification_type")){
            mIdentificationType = dataExtras.getString("identification_type");
        }
        // The key is spelled segurity_code here and in resultPayment, which removes it, so the two
        // must change together.
        if (dataExtras.containsKey("segurity_code")){
            mSecurityCodeNumber = dataExtras.getString("segurity_code");
        }

    }

    /**
     * The selected position is ignored, so no installment count is stored or sent with the
     * payment.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onResponseProcesarPago(boolean success, PaymentResult paymentResult) {
        // Progress moves forward only on success, and the result object travels to
        // PaymentResultFragment in the reused arguments.
        if (success){
            incrementProgress();
            resultPayment(paymentResult);
        } else {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    @Override
    public void onResponseFailure(boolean success, InfoResponse infoResponse) {
        showToasError(requireContext(), mSell, mReservation);
    }

    @Override
    public void onFailure(boolean success, Throwable t) {
        showToasError(requireContext(), mSell, mReservation);
    }

}
