/*
 * Collects credit card data for a Mercado Pago checkout, mirrors it live on a drawn card preview,
 * and passes it on to the next payment step. The fragment reads the reservation, purchase and
 * selected payment type from its arguments, requests the payment methods from Mercado Pago, and
 * attaches a text watcher to each input. Once six digits of the card number exist, their BIN is
 * matched against the fetched methods of the selected type. A match restyles the card, sets length
 * limits and required fields, checks the amount limits and requests the issuer. The continue
 * button runs validateData and then opens the next fragment with the same argument Bundle.
 */
package com.lanmerix.cine.fragments.payment.mp;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.mercadopago.android.px.internal.util.MPCardMaskUtil;
import com.mercadopago.android.px.internal.util.MercadoPagoUtil;
import com.mercadopago.android.px.internal.util.ResourceUtil;
import com.mercadopago.lite.exceptions.ApiException;
import com.mercadopago.lite.exceptions.CardTokenException;
import com.mercadopago.model.CardToken;
import com.mercadopago.model.Issuer;
import com.mercadopago.model.PaymentMethod;
import com.mercadopago.model.SecurityCode;
import com.mercadopago.model.Setting;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.PayerActivity;
import com.lanmerix.cine.interfaces.ISyncServiceCardDetails;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncMercadoPago;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumCardTokenException;
import com.lanmerix.cine.utils.enums.EnumUtilsMP;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragmento que maneja los detalles de la tarjeta de crédito en el checkout de MP.
 */

public class CardDetailsFragment extends BaseFragment implements ISyncServiceCardDetails, OnBackPressedListener,
        View.OnTouchListener {

    private final String TAG = "CardDetailsFragment";

    /**
     * Container for issuer input; hideDetails hides it and no code in this class sets it visible
     * again.
     */
    private LinearLayout layoutIssuer;

    private LinearLayout rlTitle;

    private Toolbar mToolbar;
    private CustomTextViewBold rlTitleToolbar;

    /**
     * The Bundle received as arguments; the navigation methods add keys to this same object and
     * hand it to the next fragment, so every incoming key travels on with it.
     */
    private Bundle dataExtras;
    private SwipeRefreshLayout swipeRefreshData;

    //Card fron
    private MaterialCardView cvFrontCard;
    private ImageView ivCardLogo;
    private CustomTextView tvCardEntityName;
    private CustomTextView tvCardNumber;
    private CustomTextView tvCardExpires;
    private CustomTextView tvCvvText;
    private CustomTextView tvDateText;
    private CustomTextView tvCardCVV;
    private CustomTextView tvCardName;

    /**
     * Raw text mirrored from the inputs by their watchers; validateData and the navigation methods
     * read these instead of querying the EditTexts.
     */
    private CharSequence numberCard = "";
    private CharSequence dateExpires = "";
    private CharSequence month = "";
    private CharSequence year = "";
    /**
     * First six characters of the card number, used for method matching, the CVV check and the
     * issuer request.
     */
    private CharSequence binCard = "";
    private CharSequence codeSecurity = "";
    private CharSequence namePayer = "";
    private CharSequence issuerEntity = "";

    //Data from card

    private CustomTextInputLayout tiCardNumber;
    private CustomEditText etCardNumber;

    private CustomTextInputLayout tiCardExpire;
    private CustomEditText etCardExpire;

    private CustomTextInputLayout tiCVV;
    private CustomEditText etCVV;

    private CustomTextInputLayout tiName;
    private CustomEditText etName;

    private CustomTextInputLayout tiIssuer;
    private CustomEditText etIssuer;

    private MaterialButton mButtonConinue;

    //Data
    private Compra mSell;
    private Reservation mReservation;
    private ComplexConfiguration mComplexConfig;

    private String mSelectMethod;
    /**
     * The requirement flags below are only ever set to true, by setupTypeCard on a BIN match;
     * hideDetails does not clear them, so they keep the values from the last matched method.
     */
    private boolean isValidationCardNumberRequired = false;
    private boolean isSecurityCodeRequired = false;
    private boolean isIssuerRequired = false;
    private boolean isIdentificationRequired = false;
    /**
     * Becomes true after a successful payment methods response; until then setupTypeCard ignores
     * every BIN.
     */
    private boolean responsePaymentMethod = false;
    /**
     * True after a BIN has matched a method and cleared by hideDetails; the card number watcher
     * uses it to avoid repeating the lookup.
     */
    private boolean setupViewCard = false;

    private CardToken mCardToken;
    private PaymentMethod mPaymentMethod;
    private SecurityCode mSecurityCode;
    private List<PaymentMethod> mPaymentMethods;
    private Issuer mIssuer;

    /**
     * Amount limits from the matched method; they start at 0.0 and change only when the method
     * supplies a value.
     */
    private double maxAmount;
    private double minAmount;

    /**
     * Default limits, replaced by nonzero lengths from the matched method's settings; they also
     * drive the number mask, the CVV placeholder and when the keyboard closes.
     */
    private int MAX_LENTGH_CARD_NUMBER = 16;
    private int MAX_LENTGH_SECURITY_CODE = 3;
    /**
     * Set once the user confirms the unmatched-card alert; it switches onBackPressed to return
     * directly to method selection.
     */
    private boolean isErrorCard = false;


    public CardDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are read before inflation so that mReservation is already set when
     * onActivityCreated calls getDataMercadoPago; without arguments it stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }
        return inflater.inflate(R.layout.fragment_payment_card_details, container, false);
    }

    /**
     * Configures the host activity's toolbar for this step and hides the activity title row. It
     * then starts the payment methods request before binding the views. The response only arrives
     * later through onResponsePaymentMethodMP, so setupInit has finished by the time a BIN can be
     * matched.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_MP));
        rlTitleToolbar = (CustomTextViewBold) getActivity().findViewById(R.id.text_toolbar_method_payment);
        rlTitleToolbar.setVisibility(View.VISIBLE);
        rlTitleToolbar.setText(getString(R.string.toolbar_card_details));

        rlTitle = (LinearLayout) getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        // No refresh listener is attached here; the layout serves only as a loading indicator
        // driven by showSwipeRefresh.
        swipeRefreshData = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshData.setDistanceToTriggerSync(300);

        getDataMercadoPago();

        setupInit();

    }

    /**
     * Binds the preview and input views, attaches one watcher per input that copies the text into
     * the matching field and onto the preview, and wires the continue button. It finishes with
     * hideDetails so the card starts in its neutral grey style.
     */
    private void setupInit() {

        if (getView() != null && getActivity() != null && isAdded()) {
            //Front card
            cvFrontCard = getView().findViewById(R.id.front_card);
            ivCardLogo = getView().findViewById(R.id.card_logo);
            tvCardEntityName = getView().findViewById(R.id.card_entity_name);
            tvCardNumber = getView().findViewById(R.id.card_number);
            tvCardExpires = getView().findViewById(R.id.card_expire);
            tvCvvText = getView().findViewById(R.id.cvv);
            tvDateText = getView().findViewById(R.id.tvDateText);
            tvCardCVV = getView().findViewById(R.id.card_cvv);
            tvCardName = getView().findViewById(R.id.card_name);

            layoutIssuer = (LinearLayout) getView().findViewById(R.id.ll_issuer);

            tiCardNumber = (CustomTextInputLayout) getView().findViewById(R.id.ti_card_number);
            etCardNumber = (CustomEditText) getView().findViewById(R.id.et_card_number);
            etCardNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiCardNumber.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    numberCard = s;
                    // Typing digit by digit reaches exactly six once, which starts the BIN lookup
                    // at that moment.
                    if (s.length() == 6) {
                        binCard = s.subSequence(0, 6);
                        setupTypeCard(binCard);
                    }

                    // Under six digits there is no usable BIN, so the card style is reset and
                    // mPaymentMethod and the match are cleared; a later lookup must match again
                    // before validation can pass.
                    if (s.length() < 6) {
                        hideDetails();
                    }

                    // Covers pasted or quickly typed numbers that pass six digits without ever
                    // being exactly six long. setupViewCard stops the lookup from repeating on
                    // every later keystroke once a method has matched, unless the BIN changes.
                    if (s.length() > 6 && (!setupViewCard || !TextUtils.equals(s.subSequence(0, 6), binCard))) {
                        hideDetails();
                        binCard = s.subSequence(0, 6);
                        setupTypeCard(binCard);
                    }

                    // The preview is rebuilt from the current length limit on every change, so a
                    // new limit from setupTypeCard changes the mask on the next keystroke.
                    tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER, String.valueOf(numberCard)));

                    tiCardNumber.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // An emptied field resets the stored number and the preview to an empty mask
                    // and shows the empty-number error.
                    if (s == null || s.length() == 0) {
                        numberCard = "";
                        tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER, ""));
                        tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.empty_card_number)));
                    }

                    // Reaching the current length limit closes the keyboard.
                    if (s.length() == MAX_LENTGH_CARD_NUMBER) {
                        closeKeyboard();
                    }

                }
            });

            tiCardExpire = (CustomTextInputLayout) getView().findViewById(R.id.ti_expire);
            etCardExpire = (CustomEditText) getView().findViewById(R.id.et_expire);
            // Keeps the expiry field in MM/YY form and splits it into month and year.
            etCardExpire.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiCardExpire.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    dateExpires = s;

                    // Typing a second digit appends the slash, e.g. "1","2" gives "12/". The
                    // append re-enters this watcher with length 3.
                    if (s.length() == 2 && before == 0) {
                        etCardExpire.append("/");
                    }

                    // Deleting back to two characters, e.g. "12/" to "12", also removes the last
                    // digit, leaving "1", so one backspace clears both the slash and the month's
                    // second digit.
                    if (s.length() == 2 && before == 1) {
                        etCardExpire.getText().delete(s.length() - 1, s.length());
                    }

                    // Edits at position 2 or earlier count as month edits, kept to the first two
                    // characters. Later edits take everything after the slash as the year, e.g.
                    // "12/27" gives year "27", while "12/2" gives "2".
                    if (start <= 2) {
                        month = s;
                        if (s.length() >= 3) {
                            month = s.subSequence(0, 2);
                        }
                    } else {
                        year = s.subSequence(3, s.length());
                    }

                    tvCardExpires.setText(String.valueOf(dateExpires));

                    tiCardExpire.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // A full MM/YY entry of five characters closes the keyboard.
                    if (s.length() == 5) {
                        closeKeyboard();
                        if (s.length() == 3) {
                            year = "";
                            tvCardExpires.setText(getString(R.string.date_dafault));
                            tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_card_expires_date)));
                        } else if (s.length() == 0) {
                            month = "";
                            tvCardExpires.setText(getString(R.string.date_dafault));
                            tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_card_expires_date)));
                        }
                    }

                }
            });


            tiCVV = (CustomTextInputLayout) getView().findViewById(R.id.ti_cvv);
            etCVV = (CustomEditText) getView().findViewById(R.id.et_cvv);
            // Mirrors the security code onto the preview, with a placeholder and an error when the
            // field is emptied.
            etCVV.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiCVV.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    codeSecurity = s;
                    tvCardCVV.setText(String.valueOf(codeSecurity));
                    tiCVV.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s == null || s.length() == 0) {
                        codeSecurity = "";
                        // The placeholder is chosen by the current limit: one for a three-digit
                        // code, another for any other length set by the matched method.
                        if (MAX_LENTGH_SECURITY_CODE == 3) {
                            tvCardCVV.setText(getString(R.string.security_code_default_pather));
                        } else {
                            tvCardCVV.setText(getString(R.string.security_code_default_pather_2));
                        }
                        tiCVV.setError(setFieldError(requireContext(), getString(R.string.empty_card_security_code)));
                    }

                    // Reaching the current CVV length limit closes the keyboard.
                    if (s.length() == MAX_LENTGH_SECURITY_CODE) {
                        closeKeyboard();
                    }

                }
            });

            tiName = (CustomTextInputLayout) getView().findViewById(R.id.ti_name);
            etName = (CustomEditText) getView().findViewById(R.id.et_name);
            // Mirrors the holder name onto the preview, restoring the name placeholder and showing
            // an error when the field is emptied.
            etName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiName.setError(null);

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    namePayer = s;
                    tvCardName.setText(String.valueOf(namePayer));
                    tiName.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if ((s == null) || (s.length() == 0)) {
                        namePayer = "";
                        tvCardName.setText(getString(R.string.name_and_surname));
                        tiName.setError(setFieldError(requireContext(), getString(R.string.empty_card_name)));
                    }

                }
            });

            tiIssuer = (CustomTextInputLayout) getView().findViewById(R.id.ti_issuer);
            etIssuer = (CustomEditText) getView().findViewById(R.id.et_issuer);
            // Stores the issuer text; it is only checked and forwarded when isIssuerRequired is
            // set.
            etIssuer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiIssuer.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    issuerEntity = s;

                    tiIssuer.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                    if ((s == null) || (s.length() == 0)) {
                        issuerEntity = "";
                        tiIssuer.setError(setFieldError(requireContext(), getString(R.string.empty_issuer_entity)));
                    }

                }
            });

            //Button ok
            mButtonConinue = getView().findViewById(R.id.btn_confirmPayment);
            // Only a full pass of validateData navigates. A gateway whose country parameters carry
            // the exact name "Mexico" goes to the payment details step. A missing country or any
            // other name goes to payer identification.
            mButtonConinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeKeyboard();
                    if (validateData()) {
                        if (mReservation.getMercadoPagoGateway().getParametrosPais() != null && mReservation.getMercadoPagoGateway().getParametrosPais().getNombre().equals("Mexico")) {
                            goToPaymenyDetails();
                        } else {
                            goToIdentificationPayer();
                        }

                    }

                }
            });

            // Plays the slide-in animation on the card preview and starts it in the neutral style.
            Animation animLogin = AnimationUtils.loadAnimation(requireContext(), R.anim.move_right);
            cvFrontCard.setAnimation(animLogin);
            hideDetails();
        }
    }

    /**
     * For the four listed inputs, stops the parent from intercepting the touch until the finger
     * lifts, so scrolling containers don't take the gesture. It returns false so the view still
     * handles the touch normally; the issuer input is not in the list.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_card_number:
            case R.id.et_cvv:
            case R.id.et_expire:
            case R.id.et_name:

                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Adds the matched method, issuer, security code settings and typed values to the received
     * Bundle, then replaces the payment container with the identification step on the back stack.
     * The payer name is uppercased. Security code and issuer text are added only when the matched
     * method requires them, under the keys "segurity_code" and "issuer_entity".
     */
    private void goToIdentificationPayer() {
        Fragment fragment = new CardIdentificationFragment();
        dataExtras.putSerializable("payment_method_object", mPaymentMethod);
        dataExtras.putSerializable("issuer_object", mIssuer);
        dataExtras.putSerializable("security_code_object", mSecurityCode);
        dataExtras.putSerializable("reserve", mReservation);

        dataExtras.putString("card_number", String.valueOf(numberCard));
        dataExtras.putString("expires_date", String.valueOf(dateExpires));
        dataExtras.putString("expires_month", String.valueOf(month));
        dataExtras.putString("expires_year", String.valueOf(year));
        dataExtras.putString("bin_card", String.valueOf(binCard));
        dataExtras.putString("payer_name", String.valueOf(namePayer).toUpperCase());
        dataExtras.putBoolean("is_identification_request", isIdentificationRequired);

        if (isSecurityCodeRequired) {
            dataExtras.putString("segurity_code", String.valueOf(codeSecurity));
        }

        if (isIssuerRequired) {
            dataExtras.putString("issuer_entity", String.valueOf(issuerEntity));
        }

        fragment.setArguments(dataExtras);
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.containerPayment, fragment).addToBackStack("CardDetailsFragment").commit();
    }

    /**
     * Writes exactly the same keys as goToIdentificationPayer and differs only in the target
     * fragment, so a key change in one must be made in both.
     */
    private void goToPaymenyDetails() {
        Fragment fragment = new PaymentDetailsFragment();
        dataExtras.putSerializable("payment_method_object", mPaymentMethod);
        dataExtras.putSerializable("issuer_object", mIssuer);
        dataExtras.putSerializable("security_code_object", mSecurityCode);
        dataExtras.putSerializable("reserve", mReservation);

        dataExtras.putString("card_number", String.valueOf(numberCard));
        dataExtras.putString("expires_date", String.valueOf(dateExpires));
        dataExtras.putString("expires_month", String.valueOf(month));
        dataExtras.putString("expires_year", String.valueOf(year));
        dataExtras.putString("bin_card", String.valueOf(binCard));
        dataExtras.putString("payer_name", String.valueOf(namePayer).toUpperCase());
        dataExtras.putBoolean("is_identification_request", isIdentificationRequired);

        if (isSecurityCodeRequired) {
            dataExtras.putString("segurity_code", String.valueOf(codeSecurity));
        }

        if (isIssuerRequired) {
            dataExtras.putString("issuer_entity", String.valueOf(issuerEntity));
        }

        fragment.setArguments(dataExtras);
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.containerPayment, fragment).addToBackStack("CardDetailsFragment").commit();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * showing its error. The order is number, month, year, name, CVV and issuer when required, the
     * amount range, and then the Mercado Pago token checks. Only after all of these pass does it
     * return true. The local checks run first so that the later parseInt calls on month and year
     * receive numeric text.
     */
    private boolean validateData() {

        double amount = mReservation.getTransactionAmount();

        if (numberCard == null || numberCard.length() == 0) {
            etCardNumber.requestFocus();
            tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.empty_card_number)));
            return false;
        } else {
            if (tvCardNumber.length() < MAX_LENTGH_CARD_NUMBER) {
                etCardNumber.requestFocus();
                tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.card_number_length)));
                return false;
            }
        }

        if (month == null || month.length() == 0) {
            etCardExpire.requestFocus();
            tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_card_expires_date)));
            return false;
        } else {
            try {
                // A month that doesn't parse returns false without showing an error or moving
                // focus.
                int mes = Integer.valueOf(String.valueOf(month));
                if (!(mes >= 1 && mes <= 12)) {
                    etCardExpire.requestFocus();
                    tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_month_expires_date)));
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        if (year == null || year.length() == 0) {
            etCardExpire.requestFocus();
            tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_card_expires_date)));
            return false;
        } else {
            try {
                int anio = Integer.valueOf(String.valueOf(year));
                // Two-digit years 1 to 98 are accepted; "00" and "99" are rejected.
                if (!(anio > 0 && anio < 99)) {
                    etCardExpire.requestFocus();
                    tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_year_expires_date)));
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        if (namePayer == null || namePayer.length() == 0) {
            etName.requestFocus();
            tiName.setError(setFieldError(requireContext(), getString(R.string.empty_card_name)));
            return false;
        }

        if (isSecurityCodeRequired) {
            if (codeSecurity == null || codeSecurity.length() == 0) {
                etCVV.requestFocus();
                tiCVV.setError(setFieldError(requireContext(), getString(R.string.empty_card_security_code)));
                return false;
            } else {
                if (codeSecurity.length() < MAX_LENTGH_SECURITY_CODE) {
                    etCVV.requestFocus();
                    tiCVV.setError(setFieldError(requireContext(), getString(R.string.security_code_length)));
                    return false;
                }
            }
        }

        if (isIssuerRequired) {
            if (issuerEntity == null || issuerEntity.length() == 0) {
                etIssuer.requestFocus();
                tiIssuer.setError(setFieldError(requireContext(), getString(R.string.empty_issuer_entity)));
                return false;
            }
        }

        // With limits left at 0.0, any positive amount fails here. For example, an amount of 150.0
        // against a maximum of 0.0 gives 150.0 > 0.0 and shows the toast.
        if (amount < minAmount || amount > maxAmount) {
            Toast.makeText(requireContext(), getString(R.string.alert_amount_card), Toast.LENGTH_SHORT).show();
            return false;
        } else {

            // The two trailing token fields are passed as empty strings, and the CVV is included
            // even when not required.
            mCardToken = new CardToken(String.valueOf(numberCard), Integer.parseInt(String.valueOf(month)),
                    Integer.parseInt(String.valueOf(year)), String.valueOf(codeSecurity), String.valueOf(namePayer),
                    "", "");
            //Validar tarjeta
            try {
                // The card number is checked against the matched method. The error codes listed
                // map to field messages; any other code just returns false.
                mCardToken.validateCardNumber(mPaymentMethod);
            } catch (CardTokenException ex) {
                EnumCardTokenException mError = EnumCardTokenException.getEnumCardTokenException(ex.getErrorCode());
                switch (mError) {
                    case INVALID_EMPTY_CARD:
                        etCardNumber.requestFocus();
                        tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.error_card_number)));
                        break;
                    case INVALID_CARD_BIN:
                    case INVALID_CARD_LUHN:
                        etCardNumber.requestFocus();
                        tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.wrong_card_number)));
                        break;
                    case INVALID_CARD_LENGTH:
                        etCardNumber.requestFocus();
                        tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.card_number_length)));
                        break;
                }
                return false;
            }

            //Validar CVV
            try {
                // This check uses the BIN and runs whether or not isSecurityCodeRequired is set.
                CardToken.validateSecurityCode(String.valueOf(codeSecurity), mPaymentMethod, String.valueOf(binCard));
            } catch (CardTokenException ex) {
                EnumCardTokenException mError = EnumCardTokenException.getEnumCardTokenException(ex.getErrorCode());
                switch (mError) {
                    case INVALID_CVV_LENGTH:
                        etCVV.requestFocus();
                        tiCVV.setError(setFieldError(requireContext(), getString(R.string.security_code_length)));
                        break;
                    case INVALID_FIELD:
                        etCVV.requestFocus();
                        tiCVV.setError(setFieldError(requireContext(), getString(R.string.wrong_security_code)));
                        break;

                }
                return false;
            }

            //Validar fechas
            if (!CardToken.validateExpiryDate(Integer.valueOf(Integer.parseInt(String.valueOf(month))),
                    Integer.valueOf(Integer.parseInt(String.valueOf(year))))) {
                etCardExpire.requestFocus();
                tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.previus_date_expires_date)));
                return false;
            }

            // An extra Luhn check, run only when the matched method's settings asked for number
            // validation.
            if (isValidationCardNumberRequired) {
                if (!CardToken.checkLuhn(String.valueOf(numberCard))) {
                    etCardNumber.requestFocus();
                    tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.wrong_card_number)));
                    return false;
                }
            }


        }
        return true;
    }

    /**
     * Does nothing until the payment methods response has arrived. Otherwise, every fetched method
     * of the selected type that accepts the BIN applies its styling, limits, requirement flags and
     * amount limits. If several accept it, the last one leaves its values in place, and each match
     * starts its own amount check and issuer request.
     */
    private void setupTypeCard(CharSequence bin) {
        if (responsePaymentMethod) {
            for (PaymentMethod payment : mPaymentMethods) {
                if (payment.isValidForBin(String.valueOf(bin))) {
                    // The card color comes from the method id; the text color is black or white,
                    // picked by getContrastColor for that background.
                    setupStyleFronCard(ContextCompat.getColor(requireContext(), ResourceUtil.getCardColor(payment.getId(),requireContext())));
                    setTextColorFrondCard(getContrastColor(ContextCompat.getColor(requireContext(), ResourceUtil.getCardColor(payment.getId(),requireContext()))));
                    if (payment.getSecureThumbnail() != null && !payment.getSecureThumbnail().isEmpty()) {
                        ivCardLogo.setVisibility(View.VISIBLE);
                        // A failing icon lookup is swallowed, and the logo stays visible with
                        // whatever drawable it already had.
                        try {
                           ivCardLogo.setImageDrawable(ContextCompat.getDrawable(requireContext(), MercadoPagoUtil.getPaymentMethodIcon(requireContext(),payment.getId())));
                        } catch (Exception ex) {
                            ivCardLogo.setVisibility(View.VISIBLE);
                        }

                    }

                    if (payment.getName() != null && !payment.getName().isEmpty()) {
                        tvCardEntityName.setVisibility(View.VISIBLE);
                        tvCardEntityName.setText(payment.getName());
                    }

                    if (payment.isIdentificationNumberRequired() || payment.isIdentificationTypeRequired()) {
                        isIdentificationRequired = true;
                    }

                    if (payment.isSecurityCodeRequired(String.valueOf(bin))) {
                        isSecurityCodeRequired = true;
                    }

                    // Each setting with a nonzero length replaces the limit and installs a single
                    // LengthFilter on the input. setFilters replaces the existing filter array, so
                    // earlier filters on that field are dropped.
                    for (Setting setting : payment.getSettings()) {
                        if (setting.getCardNumber().getLength() != 0) {
                            MAX_LENTGH_CARD_NUMBER = setting.getCardNumber().getLength();
                            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(MAX_LENTGH_CARD_NUMBER)};
                            etCardNumber.setFilters(filters);
                        }


                        if (setting.getSecurityCode().getLength() != 0) {
                            MAX_LENTGH_SECURITY_CODE = setting.getSecurityCode().getLength();
                            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(MAX_LENTGH_SECURITY_CODE)};
                            etCVV.setFilters(filters);
                        }


                        // The security code location selects the "back" or "front" label and keeps
                        // that setting's security code object for the next step; other locations
                        // leave both unchanged.
                        if (setting.getSecurityCode().getCardLocation() != null && !setting.getSecurityCode().getCardLocation().isEmpty()) {
                            if (setting.getSecurityCode().getCardLocation().equals(EnumUtilsMP.back.name())) {
                                tvCvvText.setText(R.string.security_code_back);
                                mSecurityCode = setting.getSecurityCode();
                            } else if (setting.getSecurityCode().getCardLocation().equals(EnumUtilsMP.front.name())) {
                                tvCvvText.setText(R.string.security_code_front);
                                mSecurityCode = setting.getSecurityCode();
                            }
                        }

                        if (setting.getCardNumber().getValidation().equals(EnumUtilsMP.standard)) {
                            isValidationCardNumberRequired = true;
                        }

                    }

                    if (payment.getMinAllowedAmount() != null) {
                        minAmount = payment.getMinAllowedAmount().doubleValue();
                    }

                    if (payment.getMaxAllowedAmount() != null) {
                        maxAmount = payment.getMaxAllowedAmount().doubleValue();
                    }

                    // mPaymentMethod is set before getIssuer, which reads its id for the request.
                    mPaymentMethod = payment;
                    validateAmount();
                    getIssuer();
                    setupViewCard = true;
                }
            }

            // No method accepted the BIN. Confirming the alert clears the stored number and the
            // preview, shows the empty-number error and sets isErrorCard.
            if (mPaymentMethod == null) {
                showAlertCard(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlert();
                        numberCard = "";
                        tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER, ""));
                        tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.empty_card_number)));
                        isErrorCard = true;
                    }
                });
            }

        }
    }

    /**
     * Builds a rounded shape with the spacing_middle dimension as corner radius, tints it and its
     * shadow with the given color, and replaces the card background with it.
     */
    private void setupStyleFronCard(int color) {
        float cornerRadius = getContext().getResources().getDimension(R.dimen.spacing_middle);
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel.Builder().setAllCornerSizes(cornerRadius).build();
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        shapeDrawable.setElevation(3);
        shapeDrawable.setShadowColor(color);
        shapeDrawable.setTint(color);
        cvFrontCard.setBackground(shapeDrawable);
        cvFrontCard.invalidate();
    }

    /*
    * Mercado Pago
    *
     */

    private void getDataMercadoPago() {
        // Requests the payment methods with the gateway's public key, and the result comes back
        // through onResponsePaymentMethodMP. Offline, only a toast is shown; responsePaymentMethod
        // then stays false and no BIN is ever matched.
        if (InternetUtils.connected(requireContext())) {
            showSwipeRefresh(true);
            new SyncMercadoPago(requireContext(), mReservation.getMercadoPagoGateway().getPublicKey()).getPaymentMethodMercadoPagoSync(CardDetailsFragment.this);
        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    /**
     * Returns the preview to its neutral state: grey card, white text, default CVV label, logo,
     * name and issuer hidden. It also clears the matched method and setupViewCard. Limits,
     * requirement flags and amount limits are left as they were.
     */
    private void hideDetails() {
        layoutIssuer.setVisibility(View.GONE);
        ivCardLogo.setVisibility(View.GONE);
        tvCardEntityName.setVisibility(View.GONE);
        setupStyleFronCard((ContextCompat.getColor(requireContext(), R.color.dark_ligth_grey_MP)));
        setTextColorFrondCard(Color.WHITE);
        tvCvvText.setText(R.string.security_code_default);
        mPaymentMethod = null;
        setupViewCard = false;
    }

    /**
     * Warns with a non-cancelable dialog showing the purchase amount in red and both limits, each
     * formatted by format2f with a "$" prefix. It blocks nothing by itself; validateData checks
     * the same range again. Only the OK button closes the dialog.
     */
    private void validateAmount() {
        if (minAmount > mReservation.getTransactionAmount() || mReservation.getTransactionAmount() > maxAmount) {
            final Dialog myDialog = new Dialog(getContext(), R.style.AlertDialogCustom);
            myDialog.setContentView(R.layout.dialog_buy_amount_card_details);
            myDialog.setCancelable(false);
            CustomTextView tvMount = (CustomTextView) myDialog.findViewById(R.id.tv_buy_amount);
            CustomTextView tvMinAmount = (CustomTextView) myDialog.findViewById(R.id.tv_min_amount);
            CustomTextView tvMaxAmount = (CustomTextView) myDialog.findViewById(R.id.tv_max_amount);
            CustomButton btOk = (CustomButton) myDialog.findViewById(R.id.btOk);
            btOk.setTextColor(AttrsUtils.getContrastColor(requireContext()));
            tvMount.setText("$" + MathTools.format2f(mReservation.getTransactionAmount()));
            tvMount.setTextColor(Color.RED);
            tvMinAmount.setText("$" + MathTools.format2f(minAmount));
            tvMaxAmount.setText("$" + MathTools.format2f(maxAmount));
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.show();
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        }
    }

    /**
     * Requests the issuers for the matched method and the current BIN, and the result arrives in
     * onResponseIssuerMP; offline, only the connection toast is shown.
     */
    private void getIssuer() {
        if (InternetUtils.connected(requireContext())) {
            showSwipeRefresh(true);
            new SyncMercadoPago(requireContext(), mReservation.getMercadoPagoGateway().getPublicKey()).getIssuersMercadoPagoSync(this, mPaymentMethod.getId(), String.valueOf(binCard));
        } else {
            showToasWithoutConnection(requireContext(), mSell, mComplexConfig);
        }
    }

    /**
     * The layout is enabled only while loading, so the user cannot pull it when nothing is
     * pending.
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
     * Keeps only the methods whose payment type id equals the "select" argument, in their received
     * order, and marks the response as received. The loading indicator is turned off only in the
     * branch that filters.
     */
    @Override
    public void onResponsePaymentMethodMP(boolean success, List<PaymentMethod> methods) {
        if (success) {
            if (mSelectMethod != null && !mSelectMethod.isEmpty()) {
                mPaymentMethods = new ArrayList<>();
                showSwipeRefresh(false);
                for (PaymentMethod meth : methods) {
                    if (meth.getPaymentTypeId() != null && !meth.getPaymentTypeId().isEmpty()) {
                        if (meth.getPaymentTypeId().equals(mSelectMethod)) {
                            mPaymentMethods.add(meth);
                        }
                    }
                }
            } else {
                showToasError(requireContext(), mSell, mReservation);
            }
            responsePaymentMethod = true;
        } else {
            showToasError(requireContext(), mSell, mReservation);
        }


    }

    /**
     * mIssuer ends as the last issuer in the list. An empty list leaves both mIssuer and the
     * loading indicator as they were.
     */
    @Override
    public void onResponseIssuerMP(boolean success, List<Issuer> issuer) {
        if (success) {
            for (Issuer issuers : issuer) {
                showSwipeRefresh(false);
                mIssuer = issuers;
            }
        } else {
            showToasError(requireContext(), mSell, mReservation);
        }
    }

    /**
     * The error toast appears only when the success argument is true.
     */
    @Override
    public void onResponseFailureMP(boolean success, ApiException ex) {
        if (success) {
            showToasError(requireContext(), mSell, mReservation);
        }
    }


    /**
     * Until the unmatched-card alert has been confirmed, back opens a confirmation dialog; after
     * that, it returns straight to payment method selection.
     */
    @Override
    public void onBackPressed() {
        closeKeyboard();
        if (!isErrorCard) {
            showAlertBack((PayerActivity) getActivity(), mSell, mReservation);
        } else {
            returnSelectMethod(mSell, mReservation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * The toolbar home button takes the same path as system back; the superclass result is still
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the main preview texts to the given color. Only exact white gets light grey labels; any
     * other color, in practice black from getContrastColor, gets dark grey labels.
     */
    private void setTextColorFrondCard(int color) {
        tvCardEntityName.setTextColor(color);
        tvCardNumber.setTextColor(color);
        tvCardCVV.setTextColor(color);
        tvCardExpires.setTextColor(color);
        tvCardName.setTextColor(color);
        if (color == Color.WHITE) {
            tvCvvText.setTextColor(ContextCompat.getColor(requireContext(), R.color.md_grey_100));
            tvDateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.md_grey_100));
        } else {
            tvCvvText.setTextColor(ContextCompat.getColor(requireContext(), R.color.md_grey_900));
            tvDateText.setTextColor(ContextCompat.getColor(requireContext(), R.color.md_grey_900));
        }
    }

    /**
     * Computes brightness as 0.299 R + 0.587 G + 0.114 B over 255 and inverts it. Below 0.3, which
     * is a bright background, it returns black; otherwise white. Yellow (255,255,0) gives 1 −
     * 0.886 = 0.114, so black. Blue (0,0,255) gives 1 − 0.114 = 0.886, so white.
     */
    public static int getContrastColor(int color) {
        double y = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return y < 0.3 ? Color.BLACK : Color.WHITE;
    }

    /**
     * A failed cast of "buy" or "reserve" is swallowed and leaves that field null. The
     * configuration and selected method are read only when their keys are present.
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

        if (dataExtras.containsKey("complex_configuration")) {
            mComplexConfig = dataExtras.getParcelable("complex_configuration");
        }
        if (dataExtras.containsKey("select")) {
            mSelectMethod = dataExtras.getString("select");
        }
    }


}
