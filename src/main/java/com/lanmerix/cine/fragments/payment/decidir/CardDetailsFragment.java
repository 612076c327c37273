/*
 * Collects a payment card's number, expiry, security code and holder name, copies each keystroke
 * onto a preview of the card front, and hands the values to the identification step. Each field's
 * TextWatcher stores its text in a CharSequence field, clears or sets that field's error, and
 * redraws the matching preview text. validateData later re-checks those stored values in a fixed
 * order and stops at the first failure. On success, goToIdentificationPayer adds the card values
 * to the same argument Bundle this fragment received and passes it to CardIdentificationFragment.
 */
package com.lanmerix.cine.fragments.payment.decidir;

import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.mercadopago.android.px.internal.util.MPCardMaskUtil;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.PayerActivity;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

public class CardDetailsFragment extends BaseFragment implements OnBackPressedListener, View.OnTouchListener {

private final String TAG = "CardDetailsFragment";

    /**
     * Toolbar, title views and swipe layout are looked up in onActivityCreated: the first three
     * come from the host activity's layout, not from this fragment's view.
     */
    private Toolbar mToolbar;
    private SwipeRefreshLayout swipeRefreshData;
    private LinearLayout rlTitle;
    private CustomTextViewBold rlTitleToolbar;
    private CustomTextView tvCardEntityName, tvCardNumber, tvCardExpires, tvCardCVV, tvCardName, tvCvvText, tvDateText;
    private MaterialCardView cvFrontCard;
    private ImageView ivCardLogo;
    private CustomEditText etCardNumber, etCardExpire, etCVV, etName, etIssuer;
    private CustomTextInputLayout tiCardNumber, tiCardExpire, tiCVV, tiName, tiIssuer;
    private MaterialButton mButtonConinue;
    /**
     * Purchase and reservation read from the arguments under "buy" and "reserve"; either stays
     * null if the key is missing or the cast fails.
     */
    private Compra mSell;
    private Reservation mReservation;
    private String mSelectMethod;
    /**
     * The Bundle received as arguments. goToIdentificationPayer adds card keys to this same
     * instance and hands it to the next fragment, so the next fragment receives the original
     * extras plus the card data.
     */
    private Bundle dataExtras;

    /**
     * Latest text of each input, written by the TextWatchers and read by validateData and
     * goToIdentificationPayer; an empty string means nothing has been entered yet.
     */
    private CharSequence numberCard = "";
    private CharSequence dateExpires = "";
    private CharSequence month = "";
    private CharSequence year = "";
    /**
     * First six characters of the card number, stored when the text length is exactly six;
     * deleting below six hides the preview details but leaves this value unchanged.
     */
    private CharSequence binCard = "";
    private CharSequence codeSecurity = "";
    private CharSequence namePayer = "";
    private CharSequence issuerEntity = "";

    private LinearLayout layoutIssuer;

    /**
     * Digit count used to build the masked number on the card preview, not the input limit; the
     * input itself is capped at 19 by setupLengthCardNumber.
     */
    private int MAX_LENTGH_CARD_NUMBER = 15;
    /**
     * Either 3 or 4; picks which placeholder the preview shows when the security code field is
     * emptied.
     */
    private int MAX_LENTGH_SECURITY_CODE = 3;

    /**
     * Chooses the back behaviour: false shows a confirmation alert, true returns to method
     * selection directly.
     */
    private boolean isErrorCard = false;

    public CardDetailsFragment() {
    }

    /**
     *
     * OVERRIDE FUNCTIONS
     *
     **/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are read before inflation so the purchase, reservation and selected method are
        // set before setupInit runs.
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }

        return inflater.inflate(R.layout.fragment_payment_card_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar belongs to the host activity, so it is recoloured and retitled here for this
        // step, and the activity's rl_title block is hidden.
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_method_payment);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.decidir));

        rlTitleToolbar = (CustomTextViewBold) getActivity().findViewById(R.id.text_toolbar_method_payment);
        rlTitleToolbar.setVisibility(View.VISIBLE);
        rlTitleToolbar.setText(getString(R.string.toolbar_card_details));

        rlTitle = (LinearLayout) getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.GONE);

        swipeRefreshData = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshData);
        swipeRefreshData.setColorSchemeResources(R.color.colorAccent);
        // A distance of 300 makes the pull gesture need a longer drag before a refresh starts.
        swipeRefreshData.setDistanceToTriggerSync(300);

        // setupInit returns without doing anything unless getView() and getActivity() are non-null
        // and the fragment is added, so it runs here, after the view exists.
        setupInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow follows the same path as the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // For the four card inputs, the parent is told not to intercept touches while a gesture is
        // in progress, so a drag inside a field is not taken over by an enclosing scroll or
        // refresh container. ACTION_UP gives interception back. Returning false lets the field
        // still handle the touch itself.
        switch(v.getId()){
            case R.id.et_card_number:
            case R.id.et_cvv:
            case R.id.et_expire:
            case R.id.et_name:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch(event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed first so it does not stay open over the alert or the previous
        // screen.
        closeKeyboard();

        if (!isErrorCard)
            showAlertBack((PayerActivity) getActivity(), mSell, mReservation);
        else
            returnSelectMethod(mSell, mReservation);
    }

    /**
     *
     *  FUNCTIONS LAUNCH
     *
     **/

    private void setupInit() {
        if (getView() != null && getActivity() != null && isAdded()) {

            cvFrontCard = (MaterialCardView) getView().findViewById(R.id.front_card);

            ivCardLogo = (ImageView) getView().findViewById(R.id.card_logo);

            tvCardEntityName = (CustomTextView) getView().findViewById(R.id.card_entity_name);
            tvCardNumber = (CustomTextView) getView().findViewById(R.id.card_number);
            tvCardExpires = (CustomTextView) getView().findViewById(R.id.card_expire);
            tvCvvText = (CustomTextView) getView().findViewById(R.id.cvv);
            tvDateText = (CustomTextView) getView().findViewById(R.id.tvDateText);
            tvCardCVV = (CustomTextView) getView().findViewById(R.id.card_cvv);
            tvCardName = (CustomTextView) getView().findViewById(R.id.card_name);

            layoutIssuer = (LinearLayout) getView().findViewById(R.id.ll_issuer);

            tiCardNumber = (CustomTextInputLayout) getView().findViewById(R.id.ti_card_number);
            etCardNumber = (CustomEditText) getView().findViewById(R.id.et_card_number);
            // Each keystroke stores the text, updates the mask length, and redraws the preview
            // number with MPCardMaskUtil.
            etCardNumber.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiCardNumber.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    numberCard = s;
                    // Runs before the preview is redrawn, so the mask below uses the length chosen
                    // from the current text. For example, at 16 digits the mask length becomes 16,
                    // and at 17 digits it falls back to 15.
                    setupLengthCardNumber(s);

                    if (s.length() == 6){
                        binCard = s.toString();
                    }

                    // Fewer than six digits hides issuer, logo and entity name and resets the card
                    // colours through hideDetails.
                    if (s.length() < 6){
                        hideDetails();
                    }

                    if (s.length() == 16){
                    }

                    tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER, String.valueOf(numberCard)));
                    tiCardNumber.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When the field is cleared, the stored number is reset, the preview shows an
                    // empty mask, and the empty-number error is shown at once rather than waiting
                    // for the continue button.
                    if (s == null || s.length() == 0) {
                        numberCard = "";
                            tvCardNumber.setText(MPCardMaskUtil.buildNumberWithMask(MAX_LENTGH_CARD_NUMBER, ""));
                        tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.empty_card_number)));
                    }
                }
            });

            tiCardExpire = (CustomTextInputLayout) getView().findViewById(R.id.ti_expire);
            etCardExpire = (CustomEditText) getView().findViewById(R.id.et_expire);
            // Formats the expiry as MM/YY while typing and splits it into month and year.
            etCardExpire.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiCardExpire.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    dateExpires = s;

                    // Typing the second character adds the slash. For example, typing "1" then "2"
                    // gives "12", the watcher appends "/" and the text becomes "12/". The append
                    // fires this watcher again before this call finishes.
                    if (s.length() == 2 && before == 0) {
                        etCardExpire.append("/");
                    }

                    // A deletion that leaves two characters, such as backspace on "12/", also
                    // removes the second digit, so "12/" becomes "1" and the slash is not left
                    // hanging.
                    if (s.length() == 2 && before == 1){
                        etCardExpire.getText().delete(s.length() - 1,s.length());
                    }

                    // Edits within the first three positions update the month: "1" gives month
                    // "1", and "12/" gives month "12". Edits further right take everything after
                    // index 3 as the year: typing "2" then "5" after "12/" gives year "25".
                    if (start <= 2) {
                        month = s;
                        if (s.length() >= 3){
                            month = s.subSequence(0, 2);
                        }
                    }else{
                        year = s.subSequence(3,s.length());
                    }

                    tvCardExpires.setText(String.valueOf(dateExpires));
                    tiCardExpire.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reaching the full five characters, as in "12/25", closes the keyboard.
                    if (s.length() == 5){
                        closeKeyboard();

                        if (s.length() == 3){
                            year = "";
                            tvCardExpires.setText(getString(R.string.date_dafault));
                            tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_card_expires_date)));
                        }else if (s.length() == 0){
                            month = "";
                            tvCardExpires.setText(getString(R.string.date_dafault));
                            tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_card_expires_date)));
                        }
                    }
                }
            });

            tiCVV = (CustomTextInputLayout) getView().findViewById(R.id.ti_cvv);
            etCVV = (CustomEditText) getView().findViewById(R.id.et_cvv);
            // Stores the security code, updates its preview, and picks the mask length from the
            // current code.
            etCVV.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    tiCVV.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    codeSecurity = s;
                    setupLengthSecurityCode(s);

                    tvCardCVV.setText(String.valueOf(codeSecurity));
                    tiCVV.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s == null || s.length() == 0) {
                        codeSecurity = "";
                        // The placeholder shown on the emptied preview depends on whether the last
                        // code length was 3 or 4.
                        if (MAX_LENTGH_SECURITY_CODE == 3)
                            tvCardCVV.setText(getString(R.string.security_code_default_pather));
                        else
                            tvCardCVV.setText(getString(R.string.security_code_default_pather_2));
                        tiCVV.setError(setFieldError(requireContext(), getString(R.string.empty_card_security_code)));
                    }
                }
            });

            tiName = (CustomTextInputLayout) getView().findViewById(R.id.ti_name);
            etName = (CustomEditText) getView().findViewById(R.id.et_name);
            // The preview shows the name as typed; it is only upper-cased when passed on in
            // goToIdentificationPayer.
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
                    if (s == null || s.length() == 0) {
                        namePayer = "";
                        // Clearing the field puts the default name text back on the preview and
                        // shows the empty-name error.
                        tvCardName.setText(getString(R.string.name_and_surname));
                        tiName.setError(setFieldError(requireContext(), getString(R.string.empty_card_name)));
                    }
                }
            });

            mButtonConinue = (MaterialButton) getView().findViewById(R.id.btn_confirmPayment);
            mButtonConinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeKeyboard();

                    // The next screen opens only when every field passes validateData; a failure
                    // leaves focus and an error on the first bad field.
                    if (validateData())
                        goToIdentificationPayer();
                }
            });

            final Animation animation = AnimationUtils.loadAnimation(requireContext(), R.anim.move_right);
            cvFrontCard.setAnimation(animation);

            // Sets the neutral grey card style at startup, before any digits have been typed.
            hideDetails();
        }
    }

    /**
     * A length of 3 or 4 sets MAX_LENTGH_SECURITY_CODE; any other length keeps the previous value.
     * The input is limited to 4 characters, and the filter is reinstalled on every keystroke.
     */
    private void setupLengthSecurityCode(CharSequence s) {
        if (s.length() == 3)
            MAX_LENTGH_SECURITY_CODE = 3;
        else if (s.length() == 4)
            MAX_LENTGH_SECURITY_CODE = 4;

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(4);
        etCVV.setFilters(filterArray);
    }

    /**
     * A length of 16, 18 or 19 is used as the mask length, and every other length, including 17,
     * gives 15. The input is capped at 19 characters regardless.
     */
    private void setupLengthCardNumber(CharSequence s) {
        if (s.length() == 16)
            MAX_LENTGH_CARD_NUMBER = 16;
        else if (s.length() == 18)
            MAX_LENTGH_CARD_NUMBER = 18;
        else if (s.length() == 19)
            MAX_LENTGH_CARD_NUMBER = 19;
        else
            MAX_LENTGH_CARD_NUMBER = 15;

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(19);
        etCardNumber.setFilters(filterArray);
    }

    private void goToIdentificationPayer(){
        final Fragment newFragment = new CardIdentificationFragment();

        // Key names are read by CardIdentificationFragment and must match there, including
        // "segurity_code". The payer name is upper-cased here.
        dataExtras.putString("card_number", String.valueOf(numberCard));
        dataExtras.putString("expires_date", String.valueOf(dateExpires));
        dataExtras.putString("segurity_code", String.valueOf(codeSecurity));
        dataExtras.putString("expires_month", String.valueOf(month));
        dataExtras.putString("expires_year", String.valueOf(year));
        dataExtras.putString("bin_card", String.valueOf(binCard));
        dataExtras.putString("payer_name", String.valueOf(namePayer).toUpperCase());
        newFragment.setArguments(dataExtras);

        // The transaction is added to the back stack under this fragment's tag, so pressing back
        // on the identification screen returns here.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.containerPayment, newFragment)
                .addToBackStack("CardDetailsFragment")
                .commit();

    }

    /**
     * Checks run in the order number, month, year, name, security code, and only the first failure
     * is reported. Accepted ranges: number length 15 to 19, month 1 to 12, year 1 to 98 as written
     * after the slash, code length 3 or 4. Example: "13/25" fails on the month.
     */
    private boolean validateData(){
        int monthI, yearI;

        if (numberCard == null || numberCard.length() == 0){
            etCardNumber.requestFocus();
            tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.empty_card_number)));
            return false;
        }else if (numberCard.length() < 15 || numberCard.length() > 19){
            etCardNumber.requestFocus();
            tiCardNumber.setError(setFieldError(requireContext(), getString(R.string.card_number_length)));
            return false;
        }

        if (month == null || month.length() == 0){
            etCardExpire.requestFocus();
            tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_card_expires_date)));
            return false;
        }else{
            try {
                // A month or year that is not a number returns false here without setting an error
                // or moving focus.
                monthI = Integer.valueOf(String.valueOf(month));
            } catch (NumberFormatException e) {
                return false;
            }

            if (monthI < 1 || monthI > 12){
                etCardExpire.requestFocus();
                tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_month_expires_date)));
                return false;
            }
        }

        if (year == null || year.length() == 0){
            etCardExpire.requestFocus();
            tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_card_expires_date)));
            return false;
        }else{
            try {
                yearI = Integer.valueOf(String.valueOf(year));
            } catch (NumberFormatException e) {
                return false;
            }

            if (yearI <= 0 || yearI >= 99){
                etCardExpire.requestFocus();
                tiCardExpire.setError(setFieldError(requireContext(), getString(R.string.empty_year_expires_date)));
                return false;
            }
        }

        if (namePayer == null || namePayer.length() == 0){
            etName.requestFocus();
            tiName.setError(setFieldError(requireContext(), getString(R.string.empty_card_name)));
            return false;
        }

        if (codeSecurity == null || codeSecurity.length() == 0){
            etCVV.requestFocus();
            tiCVV.setError(setFieldError(requireContext(), getString(R.string.empty_card_security_code)));
            return false;
        }else if (codeSecurity.length() < 3 || codeSecurity.length() > 4){
            etCVV.requestFocus();
            tiCVV.setError(setFieldError(requireContext(), getString(R.string.security_code_length)));
            return false;
        }

        return true;
    }

    /**
     * Replaces the card's background with a rounded shape using the spacing_middle dimension as
     * corner radius. The tint and shadow use the given colour with elevation 3, and invalidate
     * forces a redraw.
     */
    private void setupStyleFronCard(int color){
        float cornerSize = getContext().getResources().getDimension(R.dimen.spacing_middle);

        ShapeAppearanceModel.Builder mBuilder = new ShapeAppearanceModel.Builder();
        mBuilder.setAllCornerSizes(cornerSize);
        ShapeAppearanceModel mShapeModel = mBuilder.build();
        MaterialShapeDrawable mMaterialShapeDrawable = new MaterialShapeDrawable(mShapeModel);
        mMaterialShapeDrawable.setElevation(3f);
        mMaterialShapeDrawable.setShadowColor(color);
        mMaterialShapeDrawable.setTint(color);
        cvFrontCard.setBackground(mMaterialShapeDrawable);
        cvFrontCard.invalidate();
    }

    /**
     * Puts the preview back into its neutral state: brand details hidden, grey background, white
     * text, and the default security-code caption.
     */
    private void hideDetails(){
        layoutIssuer.setVisibility(View.GONE);
        ivCardLogo.setVisibility(View.GONE);
        tvCardEntityName.setVisibility(View.GONE);

        int mVibrantColor = ContextCompat.getColor(requireContext(), R.color.dark_ligth_grey_MP);
        setupStyleFronCard(mVibrantColor);
        setTextColorFrondCard(Color.WHITE);

        tvCvvText.setText(R.string.security_code_default);

    }

    /**
     * Enabling and showing the spinner go together, and so do disabling and hiding it, so the pull
     * gesture only works while a refresh is shown.
     */
    private void showSwipeRefresh(boolean showSwipeRefresh) {

        if (showSwipeRefresh) {
            swipeRefreshData.setEnabled(true);
            swipeRefreshData.setRefreshing(true);
        } else {
            swipeRefreshData.setEnabled(false);
            swipeRefreshData.setRefreshing(false);
        }
    }

    /**
     * The card values take the given colour. The caption labels next to them get light grey when
     * the text is white, and dark grey for any other colour, so they stay lighter or darker than
     * the values.
     */
    private void setTextColorFrondCard(int color){
        tvCardEntityName.setTextColor(color);
        tvCardNumber.setTextColor(color);
        tvCardCVV.setTextColor(color);
        tvCardExpires.setTextColor(color);
        tvCardName.setTextColor(color);

        if (color == Color.WHITE){
            final int colorText = ContextCompat.getColor(requireContext(), R.color.md_grey_100);
            tvCvvText.setTextColor(colorText);
            tvDateText.setTextColor(colorText);
        }else{
            final int colorText = ContextCompat.getColor(requireContext(), R.color.md_grey_900);
            tvCvvText.setTextColor(colorText);
            tvDateText.setTextColor(colorText);
        }
    }

    /**
     * Weighted brightness of the colour, with red 0.299, green 0.587 and blue 0.114, is inverted
     * so that y near 0 means light. Below 0.3 gives black text, otherwise white. White
     * (255,255,255) gives y = 0, so black; pure blue (0,0,255) gives y = 0.886, so white.
     */
    public static int getContrastColor(int colorIntense) {
        double y = 1.0 - (Color.red(colorIntense) * 0.299 + Color.green(colorIntense) * 0.587 +
                Color.blue(colorIntense) * 0.114) / 255.0;
        return y < 0.3 ? Color.BLACK : Color.WHITE;
    }

    private void getExtrasData() {

        // Missing keys or wrong types are caught and ignored, leaving the field null instead of
        // stopping the fragment from opening.
        try {
            mSell = (Compra) dataExtras.getSerializable("buy");
        } catch (Exception e) {
        }

        try {
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception e) {
        }

        if (dataExtras.containsKey("select"))
            mSelectMethod = dataExtras.getString("select");

    }
}
