/*
 * Collects the payer's identification type and number as one step of a card payment flow, then
 * hands everything on to PaymentDetailsFragment. onCreateView reads the arguments into fields
 * holding the purchase, reservation and card data. onActivityCreated restyles the host activity's
 * toolbar and calls setupInit, which wires the views, a text watcher, the type dropdown and the
 * continue button. The watcher and the dropdown listener keep identificationPayer and
 * identificationType current. validateData checks both before goToPaymenyDetails adds them to the
 * same argument Bundle and replaces the fragment in containerPayment.
 */
package com.lanmerix.cine.fragments.payment.decidir;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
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

import com.android.decidir.sdk.dto.IdentificationType;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.utils.custom_ui.CustomAutoCompleteTextView;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.adapters.TypeIdentificationSpinnerAdapter;

import java.util.ArrayList;

public class CardIdentificationFragment extends BaseFragment implements OnBackPressedListener, View.OnTouchListener {

    /**
     * Used as the back stack entry name in goToPaymenyDetails.
     */
    private final String TAG = "CardIdentificationFragment";

    /* Views */
    private Activity mActivity;
    private Toolbar mToolbar;
    private LinearLayout rlTitle;
    private CustomTextViewBold rlTitleToolbar;
    private Bundle dataExtras;
    private Compra mSell;
    private Reservation mReservation;

    private SwipeRefreshLayout swipeRefreshData;

    private MaterialCardView cvFrontCard;
    private CustomTextViewBold tvName, tvNumerIdentification;
    private CustomTextInputLayout tiIdentification, tiTypeIdentification;
    private CustomEditText etIdentification;
    private CustomAutoCompleteTextView atvTypeIdentification;
    private MaterialButton mButtonConinue;

    /* Props */
    private String identificationType = "";
    /**
     * Live text of the identification field: null until the first edit and reset to "" when the
     * field is emptied. validateData rejects both cases.
     */
    private CharSequence identificationPayer;
    private boolean isIdentificationRequired = false;

    /**
     * Card values from the arguments keep their "" default when a key is absent. The whole Bundle
     * is forwarded later, so the next fragment receives these keys regardless.
     */
    private String mCardNumber = "";
    private String mExpiresMonth = "";
    private String mExpiresYear = "";
    private String mSecurityCodeNumber = "";
    private String mPayerName = "";
    private String mSelectMethod = "";

    public CardIdentificationFragment() {
        // Required empty public constructor
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (getArguments() != null) {
            // This Bundle is later extended and passed as the next fragment's arguments, so every
            // key received here reaches PaymentDetailsFragment.
            dataExtras = getArguments();
            getExtrasData();
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_card_identification, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        // These views belong to the host activity's layout. The activity must contain
        // toolbar_method_payment, text_toolbar_method_payment and rl_title, or findViewById
        // returns null and the following calls throw.
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.decidir));
        rlTitleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        rlTitleToolbar.setText(getString(R.string.toolbar_card_identification));
        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        // The swipe layout serves only as a loading indicator toggled by showSwipeRefresh; 300 is
        // the pull distance in pixels.
        swipeRefreshData = getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshData.setDistanceToTriggerSync(300);

        // Runs here rather than in onCreateView because setupInit reads views through getView(),
        // which is only set after onCreateView returns.
        setupInit();
    }

    private void setupInit() {
        // Skips all wiring when the fragment has no view or is detached, leaving the view fields
        // null.
        if (getView() != null && getActivity() != null && isAdded()) {

            cvFrontCard = getView().findViewById(R.id.front_card);
            tvName = getView().findViewById(R.id.tvName);
            tvNumerIdentification = getView().findViewById(R.id.tvNumberIdentification);

            // Shows the name from the arguments on the card preview; null or empty leaves the
            // layout's default text.
            if (mPayerName != null && !mPayerName.isEmpty()) {
                tvName.setText(mPayerName);
            }

            tiIdentification = getView().findViewById(R.id.ti_identification);
            etIdentification = getView().findViewById(R.id.et_identification);
            etIdentification.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Clears any earlier error as soon as the user starts editing.
                    tiIdentification.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the CharSequence passed in and mirrors it onto the card preview's
                    // number line.
                    identificationPayer = s;
                    if (identificationType == null && identificationType.isEmpty()) {
                        tiIdentification.setError(getString(R.string.text_select_identification_type));
                    } else {
                        tvNumerIdentification.setText(s);
                    }
                    tiIdentification.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Deleting the last character resets the stored value and the preview to ""
                    // and shows the empty-field error, so preview and field stay in agreement.
                    if (s == null || s.length() == 0) {
                        identificationPayer = "";
                        tvNumerIdentification.setText("");
                        tiIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_identification_payer)));
                    }
                }
            });

            tiTypeIdentification = getView().findViewById(R.id.tiTypeIdentification);
            atvTypeIdentification = getView().findViewById(R.id.atvTypeIdentification);

            mButtonConinue = getView().findViewById(R.id.btn_confirmPayment);
            mButtonConinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On failure validateData has already focused the offending field and set its
                    // error, so nothing more is done here.
                    if (validateData()) {
                        closeKeyboard();
                        goToPaymenyDetails();
                    }
                }
            });

            // Attaches the move_right animation to the card preview.
            Animation card = AnimationUtils.loadAnimation(requireContext(), R.anim.move_right);
            cvFrontCard.setAnimation(card);

            setupSpinnerIdentification();
        }
    }

    /**
     * While a finger is down on et_identification, the parent is told not to intercept touches so
     * the field can scroll itself. The request is lifted on ACTION_UP; masking with ACTION_MASK
     * removes the pointer index bits before comparing. Returning false lets the view still handle
     * the event normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {

        // Disables scrolling of the outer scroll view, when a touch
        // occurs on the inner scrolling view
        if (view.getId() == R.id.et_identification) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return false;
    }

    /* Show or hide refresh */
    private void showSwipeRefresh(boolean isLoading) {
        // Enabled is toggled together with refreshing, so the user cannot trigger a
        // pull-to-refresh while nothing is loading.
        if (isLoading) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
        }
    }

    /* Validation Fields */
    private boolean validateData() {
        // Identidication type
        if (identificationType == null || identificationType.length() == 0 || identificationType.isEmpty()) {
            // The type is checked before the number, so only one error shows at a time and focus
            // goes to the first missing field.
            atvTypeIdentification.requestFocus();
            tiTypeIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_type_identification)));
            return false;
        }

        // Identification payer
        if (identificationPayer == null || identificationPayer.length() == 0) {
            // Reached only once a type is chosen; an empty or never-edited number field fails
            // here.
            etIdentification.requestFocus();
            tiIdentification.setError(setFieldError(requireContext(), getString(R.string.empty_card_identification_payer)));
            return false;
        }

        return true;
    }

    private void setupSpinnerIdentification() {
        ArrayList<String> identification = new ArrayList<>();
        // Four fixed options in this order, taken from the decidir SDK enum constant names. The
        // chosen string is what goes out as identification_type.
        identification.add(IdentificationType.DNI.name());
        identification.add(IdentificationType.CI.name());
        identification.add(IdentificationType.LC.name());
        identification.add(IdentificationType.LE.name());

        TypeIdentificationSpinnerAdapter identificationAdapter = new TypeIdentificationSpinnerAdapter(requireContext(),
                R.layout.item_type_identification_spinner, identification);

        // Specify the layout to use when the list of choices appears
        identificationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        atvTypeIdentification.setAdapter(identificationAdapter);
        atvTypeIdentification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's toString() is stored; for example, picking the second row sets
                // identificationType to "CI".
                identificationType = adapterView.getItemAtPosition(position).toString();
                // From API 17, setText(text, false) skips filtering, so the dropdown does not
                // reopen with a list narrowed to the chosen value. Older versions use plain
                // setText.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atvTypeIdentification.setText(identificationType, false);
                } else {
                    atvTypeIdentification.setText(identificationType);
                }
                tiTypeIdentification.setError(null);
            }
        });
    }

    private void goToPaymenyDetails() {
        Fragment fragment = new PaymentDetailsFragment();
        // Adds the two values under "payer_identification" and "identification_type". validateData
        // has run first, so identificationPayer is non-empty here and String.valueOf never yields
        // "null".
        dataExtras.putString("payer_identification", String.valueOf(identificationPayer));
        dataExtras.putString("identification_type", String.valueOf(identificationType));
        fragment.setArguments(dataExtras);

        // replace plus addToBackStack(TAG) lets the back stack return to this step from the
        // details screen.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id
                .containerPayment, fragment).addToBackStack(TAG).commit();
    }

    /* Interfaces Impl */
    @Override
    public void onBackPressed() {
        // Closes the keyboard, then shows the leave-confirmation alert with the purchase and
        // reservation. Either may be null if its extra was missing or of the wrong type.
        closeKeyboard();
        showAlertBack(getActivity(), mSell, mReservation);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button follows the same path as the back key. super's result is still
        // returned.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /* Extract extras data */
    private void getExtrasData() {

        // Each cast sits in its own try block, so a missing or wrong-typed "buy" does not stop
        // "reserve" from loading. A failure leaves that field null.
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception e) {}

        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception e) {}

        // containsKey keeps the "" default when a key is missing. A key that is present but mapped
        // to null stores null, which is why setupInit checks mPayerName for null.
        if (dataExtras.containsKey("select")) {
            mSelectMethod = dataExtras.getString("select");
        }

        if (dataExtras.containsKey("card_number")) {
            mCardNumber = dataExtras.getString("card_number");
        }

        // The key is spelled "segurity_code" and must match what the sender put in the Bundle.
        if (dataExtras.containsKey("segurity_code")) {
            mSecurityCodeNumber = dataExtras.getString("segurity_code");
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
    }

}
