/*
 * Lets the user pick a payment method for a reservation passed in the arguments, then opens the
 * card or PSE payment screen in the host activity's payment container. The reservation's payment
 * gateway sets the look: decidir gets its own toolbar color and title background, and any other
 * gateway gets the Mercado Pago styling, which also chooses the method panel from the
 * reservation's steps. Toolbar, title, amount and method panels are looked up in the host
 * activity's layout, while the card frames come from this fragment's own view. Each choice writes
 * a "select" value into the same arguments Bundle and hands that Bundle, together with the
 * reservation, to the next screen.
 */
package com.lanmerix.cine.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.PayerActivity;
import com.lanmerix.cine.fragments.payment.decidir.CardDetailsFragment;
import com.lanmerix.cine.fragments.payment.pse.PsePaymentFragment;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Muestra las diferentes formas de pago que se pueden realizar
 */
public class PaymentSelectMethodFragment extends Fragment implements OnBackPressedListener {
    private Toolbar mToolbar;
    private FrameLayout mFrameDebitCard, mframeCreditCard, viewPSE, viewMercadoPago;
    private CustomTextViewBold titleToolbar, tvBuyAmount;

    /**
     * Built in onActivityCreated with pattern "#0.00", so 12.5 shows as "12.50" and 0.5 as "0.50".
     */
    private NumberFormat formatDouble = null;

    /**
     * Read from the "reserve" argument in onCreateView; the view setup, the displayed amount and
     * the gateway choice all depend on it.
     */
    private Reservation mReservation;
    /**
     * Holds the fragment's own arguments Bundle; the values added later are written into it and it
     * is then reused as the next screen's arguments.
     */
    private Bundle dataExtras;

    private RelativeLayout rlMethodPayment, rlMethodPaymentMP;
    private LinearLayout rlTitle;
    private final String TAG = PaymentSelectMethodFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            dataExtras = getArguments();
            getExtrasData();
        }
        return inflater.inflate(R.layout.fragment_select_method_payment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        formatDouble = new DecimalFormat("#0.00");
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        titleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        titleToolbar.setVisibility(View.INVISIBLE);
        rlTitle = getActivity().findViewById(R.id.rl_title);
        rlTitle.setVisibility(View.VISIBLE);

        // These panels are looked up before the gateway switch because setupViewMercadoPAgo
        // toggles their visibility.
        rlMethodPayment = (RelativeLayout) getActivity().findViewById(R.id.rlMethodPayment);
        rlMethodPaymentMP = (RelativeLayout) getActivity().findViewById(R.id.rlMethodPaymentMP);

        viewMercadoPago = (FrameLayout) getActivity().findViewById(R.id.viewMercadoPago);
        viewPSE = getActivity().findViewById(R.id.viewPSE);


        // Only decidir gets its own styling; every other gateway value goes through the default
        // branch and gets the Mercado Pago layout.
        switch (EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago())) {
            case decidir:
                mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.decidir));
                rlTitle.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_title_decidir));
                break;
            default:
                setupViewMercadoPAgo();
                break;
        }

        mFrameDebitCard = getView().findViewById(R.id.frame_debitCard);
        mframeCreditCard = getView().findViewById(R.id.frame_creditCard);
        tvBuyAmount = getActivity().findViewById(R.id.tv_buy_amount);

        // Shows the amount with a "$ " prefix, so an amount of 12.5 is displayed as "$ 12.50".
        tvBuyAmount.setText("$ " + formatDouble.format(mReservation.getTransactionAmount()));
        mFrameDebitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataExtras.putString("select", "debit_card");
                goToCardDetails();
            }
        });
        mframeCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataExtras.putString("select", "credit_card");
                goToCardDetails();
            }
        });
        // Tapping Mercado Pago swaps the general method panel for the Mercado Pago panel.
        viewMercadoPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlMethodPayment.setVisibility(View.GONE);
                rlMethodPaymentMP.setVisibility(View.VISIBLE);
            }
        });

        viewPSE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PSE is recorded as "mppse" and always opens the PSE screen, whatever the
                // gateway.
                dataExtras.putString("select", "mppse");
                goToPSE();
            }
        });
    }

    private void setupViewMercadoPAgo(){
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_MP));
        rlTitle.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.background_title_mp));
        // When the reservation's steps include "pse", the general method panel is shown first;
        // otherwise the Mercado Pago panel is shown right away.
        if(Utils.stepMethodContains(mReservation.getSteps(), "pse")){
            rlMethodPayment.setVisibility(View.VISIBLE);
            rlMethodPaymentMP.setVisibility(View.GONE);
        } else {
            rlMethodPayment.setVisibility(View.GONE);
            rlMethodPaymentMP.setVisibility(View.VISIBLE);
        }
    }

    private void goToPSE() {

        Fragment fragment = new PsePaymentFragment();
        dataExtras.putSerializable("reserve", mReservation);
        fragment.setArguments(dataExtras);

        // The payment screen replaces this one in the activity's containerPayment and is added to
        // the back stack, so going back returns to the method choice.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, fragment).addToBackStack(null).commit();
    }

    private void goToCardDetails() {

        // The card screen depends on the gateway: decidir opens its own card details screen, and
        // any other gateway opens the Mercado Pago card details screen. Both receive the same
        // Bundle with "select" and "reserve" set.
        switch (EnumPasarelaPago.getEnumPasarela(mReservation.getPasarelaPago())){
            case decidir:
                Fragment fragmentDecidir = new CardDetailsFragment();
                dataExtras.putSerializable("reserve", mReservation);
                fragmentDecidir.setArguments(dataExtras);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, fragmentDecidir).addToBackStack(null).commit();
                break;
            default:
                Fragment fragmentDefault = new com.lanmerix.cine.fragments.payment.mp.CardDetailsFragment();
                dataExtras.putSerializable("reserve", mReservation);
                fragmentDefault.setArguments(dataExtras);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.containerPayment, fragmentDefault).addToBackStack(null).commit();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button is consumed here without doing anything, so it neither leaves nor
            // navigates.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getExtrasData() {
        try {
            // Any exception while reading the argument is swallowed and mReservation keeps its
            // previous value.
            mReservation = (Reservation) dataExtras.getSerializable("reserve");
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        ((PayerActivity)getActivity()).onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
