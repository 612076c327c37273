/*
 * Collects the payer's identification document type and number for a card payment, checks them and
 * hands them on to the payment details step. Arguments are read in onCreateView, then
 * onActivityCreated sets up the host toolbar and refresh indicator, requests the identification
 * types if a connection exists, and wires the views. When the types arrive, the callback fills the
 * type dropdown; picking an entry sets identificationType, and typing the number redraws a masked
 * preview on the card face. The continue button runs validateData, and on success the data is
 * added to the same argument bundle and PaymentDetailsFragment replaces this fragment on the back
 * stack.
 */
package com.lanmerix.cine.fragments.payment.mp;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.mercadopago.android.px.internal.util.IdentificationUtils;
import com.mercadopago.android.px.internal.util.MPCardMaskUtil;
import com.mercadopago.android.px.model.CardToken;
import com.mercadopago.android.px.model.exceptions.InvalidFieldException;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.Identification;
import com.mercadopago.model.IdentificationType;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.PayerActivity;
import com.lanmerix.cine.interfaces.ISyncGetIdentification;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncMercadoPago;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomAutoCompleteTextView;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumInvalidFielException;
import com.lanmerix.cine.views.adapters.TypeIdentificationSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the receiver for the identification-type request, the host's back-press dispatch and
 * touch events on the number field.
 */
public class CardIdentificationFragment extends BaseFragment implements ISyncGetIdentification, OnBackPressedListener, View.OnTouchListener {

    private Toolbar mToolbar;
    private CustomTextViewBold rlTitleToolbar;
    private LinearLayout rlTitle;
    private MaterialCardView cvFrontCard;
    private CustomTextViewBold tvName, tvNumerIdentification;
    private SwipeRefreshLayout swipeRefreshData;
    private CustomTextInputLayout tiIdentification;
    private CustomEditText etIdentification;
    private CustomTextInputLayout tiTypeIdentification;
    private CustomAutoCompleteTextView atvTypeIdentification;
    private MaterialButton mButtonConinue;

    private Bundle dataExtras;
    /**
     * Id of the chosen identification type, set only by the dropdown; empty until the user picks
     * one, and matched against each IdentificationType id in getIndetificationType.
     */
    private String identificationType = "";
    /**
     * Raw text of the number field, replaced on every edit and reset to an empty string when the
     * field is cleared.
     */
    private CharSequence identificationPayer;
    private ComplexConfiguration mComplexConfig;
    private Compra mSell;
    private Reservation mReservation;
    /**
     * Stays null until the types callback succeeds; while null, getIndetificationType finds no
     * match and the dropdown has no adapter.
     */
    private List<IdentificationType> mIdentificationTypes;

    /**
     * Copied from the matched type in getIndetificationType and 0 until a type matches, so with a
     * required identification any non-empty number fails the range check before a type is picked.
     */
    private int maxLentghIdentificationPayer, minLentghIdentificationPayer;
    /**
     * Taken from the "is_identification_request" argument; when false, validateData skips its own
     * field checks and goes straight to the SDK validation.
     */
    private boolean isIdentificationRequired = false;

    private final String TAG = "CardIdentificationFragment";

    /**
     * Card data carried from earlier steps in the arguments; month and year must parse as integers
     * when validateData builds the CardToken.
     */
    private String mCardNumber = "";
    private String mExpiresMonth = "";
    private String mExpiresYear = "";
    private String mSecurityCodeNumber = "";
    private String mPayerName = "";
    private String mSelectMethod = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflating so that mReservation and mPayerName are set before
        // onActivityCreated and setupInit use them.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }
        return inflater.inflate(R.layout.fragment_card_identification, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar and title views belong to the host activity layout, so they are looked up
        // through getActivity rather than this fragment's view.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_MP));
        rlTitleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        rlTitleToolbar.setText(getString(R.string.toolbar_card_identification));
        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        // The refresh layout serves only as a loading indicator here; showSwipeRefresh disables it
        // again once the types are loaded.
        swipeRefreshData.setDistanceToTriggerSync(300);
        // Starts the asynchronous type request; its callback later fills the dropdown that
        // setupInit looks up.
        getDataMercadoPago();
        setupInit();
    }

    private void setupInit() {
        // Skips all wiring if the fragment has no view or is detached, since every lookup below
        // needs both.
        if (getView() != null && getActivity() != null && isAdded()) {
            cvFrontCard = getView().findViewById(R.id.front_card);
            tvName = getView().findViewById(R.id.tvName);
            tvNumerIdentification = getView().findViewById(R.id.tvNumberIdentification);

            if (mPayerName != null && !mPayerName.isEmpty()) {
                tvName.setText(mPayerName);
            }
            tiIdentification = getView().findViewById(R.id.ti_identification);
            etIdentification = getView().findViewById(R.id.et_identification);
            // Keeps identificationPayer and the card preview in step with each edit of the number
            // field.
            etIdentification.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiIdentification.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Stored as the live CharSequence; later reads convert it with String.valueOf.
                    identificationPayer = s;
                    if (identificationType == null || identificationType.isEmpty()) {
                        tiIdentification.setError(getString(R.string.text_select_identification_type));
                    } else {
                        // getIndetificationType also refreshes the length bounds and the field's
                        // length filter as a side effect of building the mask.
                        tvNumerIdentification.setText(MPCardMaskUtil.buildIdentificationNumberWithMask(identificationPayer, getIndetificationType()));
                    }
                    tiIdentification.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the field resets the stored number and the preview and shows the
                    // empty-field error.
                    if (s == null || s.length() == 0) {
                        identificationPayer = "";
                        tvNumerIdentification.setText("");
                        tiIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_identification_payer)));
                    }
                    // Hides the keyboard once the input reaches the selected type's maximum, for
                    // example at the 8th character when the type allows 8.
                    if ((s.length() == maxLentghIdentificationPayer)) {
                        closeKeyboard();
                    }
                }
            });

            tiTypeIdentification = getView().findViewById(R.id.tiTypeIdentification);
            atvTypeIdentification = getView().findViewById(R.id.atvTypeIdentification);
            mButtonConinue = getView().findViewById(R.id.btn_confirmPayment);
            // Navigation happens only after validateData passes; on failure the error stays on the
            // offending field.
            mButtonConinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateData()) {
                        closeKeyboard();
                        goToPaymenyDetails();
                    }
                }
            });

            // Slides the card preview in as the screen appears.
            Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.move_right);
            cvFrontCard.setAnimation(anim);
        }
    }

    /**
     * While a finger is down on the number field, the parent is told not to intercept touches, so
     * its own scrolling works; ACTION_UP releases that hold. Returning false lets normal touch
     * handling continue.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.et_identification) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking with ACTION_MASK drops the pointer-index bits so multi-touch actions compare
            // correctly.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    private void getDataMercadoPago() {
        // Offline, only a toast is shown and no request is made, so the dropdown stays without
        // items.
        if (InternetUtils.connected(requireContext())) {
            showSwipeRefresh(true);
            // The request is authorised with the public key of the reservation's payment gateway,
            // so mReservation must have been read from the arguments.
            SyncMercadoPago sync = new SyncMercadoPago(requireContext(), mReservation.getMercadoPagoGateway().getPublicKey());
            sync.getIdentificationTypesMercadoPagoSync(this);
        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    /**
     * Finds the fetched type whose id equals the current selection, copies it into a local model
     * and converts it to the SDK's own IdentificationType. As a side effect it stores the min and
     * max lengths and caps the number field's input at the max. With no match, the returned object
     * is built from an IdentificationType whose fields were never set.
     */
    private com.mercadopago.android.px.model.IdentificationType getIndetificationType() {
        IdentificationType identificationType = new IdentificationType();
        if (mIdentificationTypes != null) for (IdentificationType type : mIdentificationTypes) {
            if (type.getId().equals(this.identificationType)) {
                identificationType.setId(type.getId());
                identificationType.setName(type.getName());
                identificationType.setType(type.getType());
                identificationType.setMaxLength(type.getMaxLength());
                identificationType.setMinLength(type.getMinLength());

                maxLentghIdentificationPayer = type.getMaxLength();
                minLentghIdentificationPayer = type.getMinLength();
                // A one-element array replaces any filters already on the field, so only the
                // latest maximum applies.
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(type.getMaxLength());
                etIdentification.setFilters(FilterArray);
            }
        }
        return new com.mercadopago.android.px.model.IdentificationType(identificationType.getId(), identificationType.getName(),
                identificationType.getType(), identificationType.getMinLength(), identificationType.getMaxLength());
    }

    /**
     * Turning refreshing off also disables the layout so a pull gesture cannot start another
     * refresh.
     */
    private void showSwipeRefresh(boolean active) {
        if (active) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(active);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(active);
        }
    }

    private boolean validateData() {
        // Refreshes the length bounds for the type selected right now.
        getIndetificationType();
        // Checks run in order: type chosen, number present, number length; the first failure
        // focuses its field, shows an error and returns false.
        if (isIdentificationRequired) {
            if (identificationType == null || identificationType.length() == 0 || identificationType.isEmpty()) {
                atvTypeIdentification.requestFocus();
                tiTypeIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_type_identification)));
                return false;
            } else if (identificationPayer == null || identificationPayer.length() == 0) {
                etIdentification.requestFocus();
                tiIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_identification_payer)));
                return false;
            } else if (identificationPayer.length() < minLentghIdentificationPayer || identificationPayer.length() > maxLentghIdentificationPayer) {
                etIdentification.requestFocus();
                tiIdentification.setError(setFieldError(requireContext(), getString(R.string.identification_number_length)));
                return false;
            }
        }
        // Combines card data from earlier steps with the entered identification; a non-numeric
        // month or year makes Integer.parseInt throw here.
        CardToken cardToken = new CardToken(String.valueOf(mCardNumber), Integer.parseInt(String.valueOf(mExpiresMonth)),
                Integer.parseInt(String.valueOf(mExpiresYear)), String.valueOf(mSecurityCodeNumber), String.valueOf(mPayerName),
                identificationType, String.valueOf(identificationPayer));
        try {
            // Delegates document-specific rules to the SDK, passing the entered identification and
            // the selected type.
            IdentificationUtils.validateCardIdentification(cardToken, getIndetificationPx(), getIndetificationType());
            return true;
        } catch (InvalidFieldException e) {
            // The error code is mapped to a local enum; only CPF, CNPJ and length codes set a
            // message, while any other code still returns false with no message shown.
            final EnumInvalidFielException enumInvalidFielException = EnumInvalidFielException.getEnumInvalidFielException(e.getErrorCode());
            switch (enumInvalidFielException) {
                case INVALID_CPF:
                case INVALID_CNPJ:
                    etIdentification.requestFocus();
                    tiIdentification.setError(setFieldError(requireContext(), getString(R.string.wrong_identification_number)));
                    break;
                case INVALID_IDENTIFICATION_LENGHT:
                    etIdentification.requestFocus();
                    tiIdentification.setError(setFieldError(requireContext(), getString(R.string.identification_number_length)));
                    break;
            }
            return false;
        }
    }

    /**
     * Lists the type ids, not their names, as dropdown items, so the chosen item's string is the
     * id used everywhere else.
     */
    private void setupSpinnerIdentification() {
        ArrayList<String> listItemNames = new ArrayList<>();
        for (IdentificationType type : mIdentificationTypes) {
            listItemNames.add(type.getId());
        }

        TypeIdentificationSpinnerAdapter dataAdapter = new TypeIdentificationSpinnerAdapter(requireContext(), R.layout.item_type_identification_spinner, listItemNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        atvTypeIdentification.setAdapter(dataAdapter);

        atvTypeIdentification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                identificationType = adapterView.getItemAtPosition(position).toString();
                // The two-argument setText with a false filter flag, available from API 17, sets
                // the text without triggering dropdown filtering; older devices use the plain
                // setter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atvTypeIdentification.setText(identificationType, false);
                } else {
                    atvTypeIdentification.setText(identificationType);
                }
                tiTypeIdentification.setError(null);
            }
        });
    }

    /**
     * Builds the identification in the model passed serialised to the next step.
     */
    private Identification getIndetification() {
        Identification emailIdentification = new Identification();
        emailIdentification.setNumber(String.valueOf(identificationPayer));
        emailIdentification.setType(identificationType);
        return emailIdentification;
    }

    /**
     * Builds the same identification in the SDK model that validateCardIdentification expects.
     */
    private com.mercadopago.android.px.model.Identification getIndetificationPx() {
        com.mercadopago.android.px.model.Identification emailIdentification = new com.mercadopago.android.px.model.Identification();
        emailIdentification.setNumber(String.valueOf(identificationPayer));
        emailIdentification.setType(identificationType);
        return emailIdentification;
    }

    /**
     * Reuses the incoming argument bundle, so the card data and purchase objects travel on to
     * PaymentDetailsFragment with the three identification keys added.
     */
    private void goToPaymenyDetails() {
        Fragment paymentDetails = new PaymentDetailsFragment();
        dataExtras.putString("payer_identification", String.valueOf(identificationPayer));
        dataExtras.putString("identification_type", String.valueOf(identificationType));
        dataExtras.putSerializable("payer_identification_object", getIndetification());
        paymentDetails.setArguments(dataExtras);
        // Adding to the back stack lets back navigation return to this screen.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, paymentDetails).addToBackStack("CardIdentificationFragment").commit();
    }

    @Override
    public void onResponseIdentificationTypeMP(boolean isResponseComplete, List<IdentificationType> oTypes) {
        // On success the indicator stops, the list is kept and the dropdown is built; otherwise an
        // error toast appears.
        if (isResponseComplete) {
            showSwipeRefresh(false);
            this.mIdentificationTypes = oTypes;
            setupSpinnerIdentification();
        } else {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    @Override
    public void onResponseFailureMP(boolean isResponseComplete, ApiException exception) {
        // An error toast appears only when the failure callback reports a complete response.
        if (isResponseComplete) {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();
        showAlertBack((PayerActivity) getActivity(), mSell, mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button follows the same confirmation path as the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The serialised purchase and reservation are cast inside try blocks, so a missing or
     * wrong-typed value leaves the field null; the other keys are read only if present, so absent
     * ones keep their defaults.
     */
    private void getExtrasData() {
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception e) {
        }
        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception e) {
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
        if (dataExtras.containsKey("is_identification_request")) {
            isIdentificationRequired = dataExtras.getBoolean("is_identification_request");
        }
        if (dataExtras.containsKey("payer_name")) {
            mPayerName = dataExtras.getString("payer_name");
        }
    }
}
