/*
 * Collects the inputs for a PSE payment (bank, identification type, identification number and
 * client type) and hands them to PaymentDetailsFragment along with the arguments it received. When
 * the activity is created, two separate asynchronous loads start. Identification types come
 * through SyncMercadoPago and arrive in onResponseIdentificationTypeMP, and the bank list comes
 * through SyncUtils and arrives in successResponseBank or failureResponseBank. Dropdown listeners
 * and a text watcher copy each choice into fields. The confirm button runs validateData and then
 * validateAmount, and it only navigates once both loads have filled the dropdowns and both checks
 * pass.
 */
package com.lanmerix.cine.fragments.payment.pse;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.mercadopago.android.px.internal.util.IdentificationUtils;
import com.mercadopago.android.px.model.exceptions.InvalidFieldException;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.model.IdentificationType;
import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.ISyncBankPSE;
import com.lanmerix.cine.interfaces.ISyncGetIdentification;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.FinancialInstitution;
import com.lanmerix.cine.models.PaymentMethodPse;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncMercadoPago;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomAutoCompleteTextView;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumInvalidFielException;
import com.lanmerix.cine.views.adapters.BankSpinnerAdapter;
import com.lanmerix.cine.views.adapters.TypeIdentificationSpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own callback for the identification-type request, the bank request, back presses and
 * touches. The async responses write straight into the fields below.
 */
public class PsePaymentFragment extends BaseFragment implements ISyncGetIdentification, OnBackPressedListener, View.OnTouchListener, ISyncBankPSE {
    /**
     * Stays null until onResponseIdentificationTypeMP succeeds, and getIndetificationType iterates
     * it.
     */
    private List<IdentificationType> mIdentificationTypes;
    private SwipeRefreshLayout swipeRefreshData;
    /**
     * Only assigned in successResponseBank. setupBank and validateAmount dereference it.
     */
    private PaymentMethodPse paymentMethodPse;
    /**
     * Holds the same Bundle that getArguments returned. goToPaymentDetails adds keys to it and
     * passes it on as the next fragment's arguments.
     */
    private Bundle dataExtras;
    private Compra mSell;
    private Reservation mReservation;
    private ComplexConfiguration mComplexConfig;
    private FinancialInstitution financialInstitution;
    /**
     * An empty string means no type is chosen, and validateData rejects it.
     */
    private String identificationType = "";
    /**
     * Holds the entry from clientTypesValues at the chosen position, not the text the user sees.
     */
    private String selectedClientType;
    /**
     * The CharSequence most recently reported by the text watcher, or "" after the field is
     * cleared.
     */
    private CharSequence identificationPayer;
    /**
     * Stays 0 until getIndetificationType finds a matching type. With both bounds at 0, any
     * non-empty number fails the range check in validateData.
     */
    private int maxLentghIdentificationPayer;
    private int minLentghIdentificationPayer;
    private SyncUtils syncUtils;
    private final String TAG = "PsePaymentFragment";
    private Toolbar mToolbar;
    private LinearLayout rlTitle;
    private CustomTextViewBold rlTitleToolbar;
    private CustomAutoCompleteTextView atvTypeIdentification;
    private CustomAutoCompleteTextView atvBank;
    private CustomEditText etIdentification;
    private MaterialButton btnConfirmPayment;
    private CustomTextInputLayout tiTypeIdentification;
    private CustomTextInputLayout tiBank;
    private CustomTextInputLayout tiClientType;
    private CustomTextInputLayout tiIdentification;

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation so that mReservation, mSell and mComplexConfig are
        // set when onActivityCreated starts both requests, which read mReservation.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }
        return inflater.inflate(R.layout.fragment_pse_payment, container, false);
    }

    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views belong to the host activity's layout, so the toolbar colour, title and
        // hidden rl_title persist after this fragment is replaced.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_MP));

        rlTitleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        rlTitleToolbar.setVisibility(View.VISIBLE);
        rlTitleToolbar.setText(getString(R.string.toolbar_payment_pse));

        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        // The refresh layout serves only as a loading indicator for the bank request;
        // showSwipeRefresh toggles it.
        swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshData.setDistanceToTriggerSync(300);

        // setupInit must run first because it binds tiClientType, atvBank and
        // atvTypeIdentification, which setupClientTypes and the two request callbacks use.
        setupInit();
        // Both requests run concurrently, and their callbacks may arrive in either order.
        getIdentityByMercadoPago();
        getBankByDalbe();
        setupClientTypes();
    }

    private void setupInit() {
        // When this guard fails, none of the view fields are assigned.
        if (getView() != null && getActivity() != null && isAdded()) {
            tiIdentification = getView().findViewById(R.id.tiIdentification);
            etIdentification = getView().findViewById(R.id.etIdentification);
            etIdentification.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Any edit clears a previous validation error, both before and after the
                    // change.
                    tiIdentification.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    identificationPayer = charSequence;
                    tiIdentification.setError(null);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Clearing the field resets identificationPayer to "" and shows the
                    // empty-number error at once, without waiting for confirm.
                    if (editable == null || editable.length() == 0) {
                        identificationPayer = "";
                        tiIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_identification_payer)));
                    }
                    // maxLentghIdentificationPayer matches the LengthFilter set for the chosen
                    // type. For example, with a maximum of 10, typing the tenth digit closes the
                    // keyboard.
                    if (editable.length() == maxLentghIdentificationPayer) {
                        closeKeyboard();
                    }
                }
            });
            tiBank = getView().findViewById(R.id.tiBank);
            atvBank = getView().findViewById(R.id.atvBank);
            tiClientType = getView().findViewById(R.id.tiClientType);
            tiTypeIdentification = getView().findViewById(R.id.tiTypeIdentification);
            atvTypeIdentification = getView().findViewById(R.id.atvTypeIdentification);
            btnConfirmPayment = getView().findViewById(R.id.btnConfirmPayment);
            btnConfirmPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The && short-circuits, so the amount dialog can only appear after every
                    // field is valid.
                    if (validateData() && validateAmount()) {
                        closeKeyboard();
                        goToPaymentDetails();
                    }
                }
            });
        }
    }

    /**
     * Shows the loading indicator, which successResponseBank or failureResponseBank hides again.
     * The request takes the reservation and its steps.
     */
    private void getBankByDalbe() {
        if (InternetUtils.connected(requireContext())) {
            showSwipeRefresh(true);
            syncUtils = new SyncUtils(requireContext());
            syncUtils.getBank(this, mReservation.getSteps(), mReservation);
        } else {
            // When offline, the indicator never shows and the bank dropdown gets no adapter.
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }


    private void getIdentityByMercadoPago() {
        if (InternetUtils.connected(requireContext())) {
            // The request is authenticated with the public key from the reservation's payment
            // gateway. Results come back through onResponseIdentificationTypeMP or
            // onResponseFailureMP.
            SyncMercadoPago syncMercadoPago = new SyncMercadoPago(requireContext(), mReservation.getMercadoPagoGateway().getPublicKey());
            syncMercadoPago.getIdentificationTypesMercadoPagoSync(this);
        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    /**
     * Returning false leaves every touch event to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Converts the entry whose id equals identificationType into the SDK's px model. As a side
     * effect it sets the min/max fields and the input filter. It runs on each type selection and
     * again during validation. If no entry matches, the result is built from a freshly created
     * IdentificationType and the length state is left as it was.
     */
    private com.mercadopago.android.px.model.IdentificationType getIndetificationType() {
        IdentificationType type = new IdentificationType();
        for (IdentificationType t : mIdentificationTypes) {
            if (t.getId().equals(identificationType)) {
                type.setId(t.getId());
                type.setName(t.getName());
                type.setType(t.getType());
                type.setMaxLength(t.getMaxLength());
                type.setMinLength(t.getMinLength());
                maxLentghIdentificationPayer = t.getMaxLength();
                minLentghIdentificationPayer = t.getMinLength();
                // This filter replaces any earlier filters on the field. With a maximum of 11, a
                // twelfth typed or pasted character is dropped.
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(t.getMaxLength());
                etIdentification.setFilters(filterArray);
            }
        }
        return new com.mercadopago.android.px.model.IdentificationType(type.getId(), type.getName(), type.getType(), type.getMinLength(), type.getMaxLength());
    }

    /**
     * Checks the fields in a fixed order: bank, type, number, client type, length range, then SDK
     * rules. The first failure focuses its field, shows its error and returns false, so only one
     * error appears at a time.
     */
    private boolean validateData() {
        // financialInstitution can only be set after the bank list has loaded. Because of that,
        // passing this check also means paymentMethodPse is non-null for validateAmount.
        if (financialInstitution == null) {
            atvBank.requestFocus();
            tiBank.setError(setFieldError(requireContext(), getString(R.string.selected_financial_institution)));
            return false;
        } else if (identificationType == null || identificationType.length() == 0 || identificationType.isEmpty()) {
            atvTypeIdentification.requestFocus();
            tiTypeIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_type_identification)));
            return false;
        } else if (identificationPayer == null || identificationPayer.length() == 0) {
            etIdentification.requestFocus();
            tiIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_identification_payer)));
            return false;
        } else if (Objects.requireNonNull(tiClientType.getEditText()).getText().toString().isEmpty()) {
            tiClientType.requestFocus();
            tiClientType.setError(setFieldError(requireContext(), getString(R.string.selected_client_type)));
            return false;
        } else if (!(identificationPayer.length() >= minLentghIdentificationPayer && identificationPayer.length() <= maxLentghIdentificationPayer)) {
            etIdentification.requestFocus();
            tiIdentification.setError(setFieldError(requireContext(), getString(R.string.identification_number_length)));
            return false;
        } else {
            try {
                // The SDK checks the number against the type's rules and throws
                // InvalidFieldException with an error code when they are broken.
                IdentificationUtils.validateTicketIdentification(getIndetificationPx(), getIndetificationType());
                return true;
            } catch (InvalidFieldException invalidFieldException) {
                // The SDK error code is mapped to a local enum. A length code shows the length
                // message, and CPF/CNPJ codes show the wrong-number message.
                EnumInvalidFielException enumInvalidFielException = EnumInvalidFielException.getEnumInvalidFielException(invalidFieldException.getErrorCode());
                switch (enumInvalidFielException) {
                    case INVALID_IDENTIFICATION_LENGHT:
                        etIdentification.requestFocus();
                        tiIdentification.setError(setFieldError(requireContext(), getString(R.string.identification_number_length)));
                        return false;
                    case INVALID_CPF:
                    case INVALID_CNPJ:
                        etIdentification.requestFocus();
                        tiIdentification.setError(setFieldError(requireContext(), getString(R.string.wrong_identification_number)));
                        return false;
                }
            }
            // Error codes not listed in the switch reach this line and return false without
            // setting any field error.
            return false;
        }
    }

    /**
     * The dropdown items are the type ids themselves, so the chosen item's string is stored as
     * identificationType.
     */
    private void setupSpinnerIdentification() {
        ArrayList<String> data = new ArrayList<>();
        for (IdentificationType identificationType : mIdentificationTypes) {
            data.add(identificationType.getId());
        }
        TypeIdentificationSpinnerAdapter typeIdentificationSpinnerAdapter = new TypeIdentificationSpinnerAdapter(requireContext(), R.layout.item_type_identification_spinner, data);
        typeIdentificationSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        atvTypeIdentification.setAdapter(typeIdentificationSpinnerAdapter);
        atvTypeIdentification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                identificationType = parent.getItemAtPosition(position).toString();
                // The two-argument setText with false, available from API 17, sets the text
                // without filtering or reopening the dropdown.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atvTypeIdentification.setText(identificationType, false);
                } else {
                    atvTypeIdentification.setText(identificationType);
                }
                tiTypeIdentification.setError(null);
                // Called only for its side effects: it updates the length bounds and the input
                // filter for the new type, and the return value is discarded.
                getIndetificationType();
            }
        });
    }

    /**
     * Builds the px-model Identification that is used only for SDK validation in validateData.
     */
    private com.mercadopago.android.px.model.Identification getIndetificationPx() {
        com.mercadopago.android.px.model.Identification px = new com.mercadopago.android.px.model.Identification();
        px.setNumber(String.valueOf(identificationPayer));
        px.setType(identificationType);
        return px;
    }

    /**
     * The display texts and values come from two parallel string arrays. A position in the first
     * indexes the second, so the arrays must have the same length and order.
     */
    private void setupClientTypes() {
        final ArrayList<String> clientTypesTexts = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.clientTypes)));
        final ArrayList<String> clientTypesValues = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.clientTypesValues)));
        ArrayAdapter<String> adapter = new ArrayAdapter(requireContext(), R.layout.item_client_type, R.id.tvClientType, clientTypesTexts);
        ((CustomAutoCompleteTextView) Objects.requireNonNull(tiClientType.getEditText())).setAdapter(adapter);
        ((CustomAutoCompleteTextView) Objects.requireNonNull(tiClientType.getEditText())).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // paymentMethodPse is only assigned in successResponseBank, so the chosen value is
                // kept and applied there when the banks have not loaded yet.
                selectedClientType = clientTypesValues.get(position);
                if (paymentMethodPse != null) {
                    paymentMethodPse.setClientType(selectedClientType);
                }
                tiClientType.setError(null);
            }
        });
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private void setupBank() {
        // The adapter items are FinancialInstitution objects taken from the loaded payment method.
        BankSpinnerAdapter customAdapterObject = new BankSpinnerAdapter(requireContext(), R.layout.item_bank_spinner, paymentMethodPse.getFinancialInstitutions());
        customAdapterObject.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        atvBank.setAdapter(customAdapterObject);
        atvBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast depends on the adapter holding FinancialInstitution items, as set just
                // above.
                financialInstitution = (FinancialInstitution) parent.getItemAtPosition(position);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atvBank.setText(financialInstitution.getName(), false);
                } else {
                    atvBank.setText(financialInstitution.getName());
                }
                tiBank.setError(null);
            }
        });
    }

    /**
     * The layout is enabled only while loading, so it cannot be pulled at any other time.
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
     * Builds the lite-model Identification that goes to the next fragment; validation uses the px
     * version.
     */
    private com.mercadopago.model.Identification getIdentification() {
        com.mercadopago.model.Identification identification = new com.mercadopago.model.Identification();
        identification.setNumber(String.valueOf(identificationPayer));
        identification.setType(identificationType);
        return identification;
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private boolean validateAmount() {
        boolean correct = true;
        if ((paymentMethodPse.getMinAmount() > mReservation.getTransactionAmount()) || (mReservation.getTransactionAmount()
                > paymentMethodPse.getMaxAmount())) {
            correct = false;
            // The dialog cannot be cancelled, so only OK dismisses it. The method returns false
            // immediately without waiting for it.
            final Dialog myDialog = new Dialog(getContext(), R.style.AlertDialogCustom);
            myDialog.setContentView(R.layout.dialog_buy_amount_card_details);
            myDialog.setCancelable(false);
            CustomTextView tvBuyAmount = myDialog.findViewById(R.id.tv_buy_amount);
            CustomTextView tvMinAmount = myDialog.findViewById(R.id.tv_min_amount);
            CustomTextView tvMaxAmount = myDialog.findViewById(R.id.tv_max_amount);
            final CustomButton btOk = myDialog.findViewById(R.id.btOk);
            btOk.setTextColor(AttrsUtils.getContrastColor(requireContext()));
            // Shows the rejected amount in red next to the allowed minimum and maximum.
            tvBuyAmount.setText("$" + MathTools.format2f(mReservation.getTransactionAmount()));
            tvBuyAmount.setTextColor(Color.RED);
            tvMinAmount.setText("$" + MathTools.format2f(paymentMethodPse.getMinAmount()));
            tvMaxAmount.setText("$" + MathTools.format2f(paymentMethodPse.getMaxAmount()));
            // A transparent window background lets the dialog layout's own shape show.
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            myDialog.show();
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        }
        return correct;
    }

    private void goToPaymentDetails() {
        // The next fragment receives the incoming arguments plus the five keys below. Because the
        // same Bundle is reused, these keys also stay in this fragment's arguments.
        Fragment fragment = new PaymentDetailsFragment();
        dataExtras.putSerializable("payment_method_PSE", paymentMethodPse);
        dataExtras.putSerializable("financial_institution", financialInstitution);
        // The identification is passed both as a lite-model object and, below, as separate number
        // and type strings.
        dataExtras.putSerializable("payer_identification_object", getIdentification());
        dataExtras.putString("payer_identification", String.valueOf(identificationPayer));
        dataExtras.putString("identification_type", String.valueOf(identificationType));
        fragment.setArguments(dataExtras);
        // Uses replace with a back-stack entry, so going back from the details screen pops back to
        // this form.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.containerPayment, fragment)
                .addToBackStack("PsePaymentFragment")
                .commit();
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();
        // Closes the keyboard and goes back to method selection with the sale and reservation
        // received at start-up.
        returnSelectMethod(mSell, mReservation);
    }

    @Override
    public void onResponseIdentificationTypeMP(boolean success, List<IdentificationType> mIdentificationTypes) {
        // On success the list is stored before the dropdown is built from it. On failure the type
        // dropdown stays empty, so validateData cannot get past the type check.
        if (success) {
            this.mIdentificationTypes = mIdentificationTypes;
            setupSpinnerIdentification();
        } else {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    @Override
    public void onResponseFailureMP(boolean show, ApiException exception) {
        // The show flag decides whether this failure produces an error toast.
        if (show) {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button is handled like a back press, and the event still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getExtrasData() {
        // Each read is wrapped separately, so a key holding the wrong type leaves only that field
        // null and does not affect the others.
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception e) {
        }
        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception e) {
        }
        // The configuration is read only when its key is present, and otherwise stays null.
        if (dataExtras.containsKey("complex_configuration")) {
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }
    }

    @Override
    public void successResponseBank(PaymentMethodPse paymentMethodPse) {
        showSwipeRefresh(false);
        // paymentMethodPse must be assigned before setupBank, which reads its financial
        // institutions.
        this.paymentMethodPse = paymentMethodPse;
        if (selectedClientType != null) {
            this.paymentMethodPse.setClientType(selectedClientType);
        }
        setupBank();
    }

    @Override
    public void failureResponseBank(Throwable error) {
        // After a failure the bank dropdown has no adapter, so financialInstitution stays null and
        // validateData stops at the bank check.
        showSwipeRefresh(false);
        showToasError(requireContext(), mSell, mReservation);
    }
}
