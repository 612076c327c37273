/*
 * Shows the outcome of a card payment and then confirms the purchase with the server. onCreateView
 * reads the purchase, reservation and payment result from the fragment arguments.
 * onActivityCreated uses them to paint an approved (green) or rejected (red) screen, then calls
 * confirmCompra, which starts SyncUtils.confirmBuy with this fragment as the IConfirmResponse
 * listener. The three callbacks replace the spinner with a result icon and message and reveal the
 * continue button. While the confirm spinner is visible, the back, continue and change-method
 * actions do nothing, so the user cannot leave mid-confirmation. The Firebase pre-sale record is
 * deleted only after the server reports success.
 */
package com.lanmerix.cine.fragments.payment.decidir;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.MainActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.interfaces.IConfirmResponse;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.PaymentResult;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.remote.pojos.base.InfoResponse;
import com.lanmerix.cine.support.BaseFragment;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.UtilsMP;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;
import com.lanmerix.cine.utils.enums.EnumPaymentStatusDetails;

public class PaymentResultFragment extends BaseFragment implements OnBackPressedListener, IConfirmResponse {

    private LinearLayout mLlPaymentStatus;
    private ImageView mIvIconConfirm, mIvResultIcon, mIvCardLogo;
    private CustomTextViewBold mTvChangePaymentMethod, mTitleToolbar, mTvStatusPayment;
    private Compra mSell;
    private Reservation mReservation;
    private PaymentResult mPayment;
    private ComplexConfiguration mComplexConfig;
    /**
     * Holds the arguments bundle so getExtrasData can read every extra from one place.
     */
    private Bundle dataExtras;
    private Toolbar mToolbar;
    private CustomTextView mTvDate, mTvIdPago, mTvTotalBuy, mTvCardInfo, mTvDescriptionSummary,mTvError, mTextConfirm;
    private LinearLayout mLlApproved, mLlRejected, mRlTitle, mLlContinue,mLlConfirmResult;
    private UtilsMP mUtilsMP;
    private ProgressBar mProgressConfirm;
    /**
     * Both default to an empty string and keep it when the matching argument key is absent.
     */
    private String mCardNumber = "", mSelectMethod = "";
    //MemoryBoss
    private MemoryBoss mMemoryBoss;
    //CINEXO
    private CinexoCorpActivity mCinexoCorpActivity;
    //firebase
    private DBFirebaseUtil mFirebaseUtil;
    /**
     * Label passed to the analytics transaction event when goToMain leaves this screen.
     */
    private final String TAG_TRANSITIONS = "PaymentResult a Main";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MemoryBoss gets the application context, not the activity, and is registered on the
        // activity for component callbacks.
        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(requireContext().getApplicationContext());
        requireActivity().registerComponentCallbacks(mMemoryBoss);

        // The Application object is cast to CinexoCorpActivity, so the app must run with that
        // Application class. Each view creation records a payment-start event.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventStartPayment();
        //ACTUALIZA EL ESTADO DE LA PREVENTA
        mFirebaseUtil = new DBFirebaseUtil(requireContext());
        if (mSell != null) mFirebaseUtil.updatePreventa(EnumEstadoWizar.PAGAR.getValor(),mSell);

        // Arguments are read here, before inflation, so mSell, mReservation and mPayment are set
        // by the time onActivityCreated and setupInit use them.
        if (getArguments() != null){
            dataExtras = getArguments();
            getExtrasData();
        }
        return inflater.inflate(R.layout.fragment_payment_result, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // UtilsMP is built from the purchase and reservation already read from arguments, and
        // later supplies the summary text for the approved case.
        mUtilsMP = new UtilsMP(requireContext(),mSell,mReservation); //obtener utils
        // Toolbar, title and title row belong to the host activity's layout, not to this
        // fragment's view, so they are looked up on getActivity().
        mToolbar = getActivity().findViewById(R.id.toolbar_method_payment);
        mTitleToolbar = getActivity().findViewById(R.id.text_toolbar_method_payment);
        mTitleToolbar.setText(getString(R.string.toolbar_payment_result));
        mRlTitle = getActivity().findViewById(R.id.rl_title);
        mRlTitle.setVisibility(View.GONE);

        setupInit();
    }


    /**
     * Binds the fragment views, fills the result section for approved or rejected, wires the two
     * buttons, and finally starts confirmation. It returns early when the view or activity is
     * gone, so no view it binds is touched while detached.
     */
    private void setupInit() {
        if (getView() == null || getActivity() == null || !isAdded()) return;
        mLlPaymentStatus = (LinearLayout) getView().findViewById(R.id.llPaymentStatus);
        mIvResultIcon = (ImageView) getView().findViewById(R.id.ivResultIcon);
        mTvStatusPayment = (CustomTextViewBold) getView().findViewById(R.id.tvStatusPayment);
        mTvDate = (CustomTextView) getView().findViewById(R.id.tvDate);
        mTvIdPago = (CustomTextView) getView().findViewById(R.id.tvIdPago);
        mLlApproved = (LinearLayout) getView().findViewById(R.id.llApproved);
        mIvCardLogo = (ImageView) getView().findViewById(R.id.ivCardLogo);
        mTvTotalBuy = (CustomTextView) getView().findViewById(R.id.tvTotalBuy);
        mTvCardInfo = (CustomTextView) getView().findViewById(R.id.tvCardInfo);
        mTvDescriptionSummary = (CustomTextView) getView().findViewById(R.id.tvDescriptionSummary);
        mLlRejected = (LinearLayout) getView().findViewById(R.id.llRejected);
        mTvError = getView().findViewById(R.id.tvError);
        mLlContinue = getView().findViewById(R.id.llContinue);
        // The change-payment-method button is in the activity layout, unlike the other views bound
        // here.
        mTvChangePaymentMethod = getActivity().findViewById(R.id.tvChangePaymentMethod);
        mLlConfirmResult = getView().findViewById(R.id.llConfirmResult);
        // The confirmation block stays hidden until confirmCompra shows it with the spinner.
        mLlConfirmResult.setVisibility(View.GONE);
        mTextConfirm = getView().findViewById(R.id.textConfirm);
        mIvIconConfirm = getView().findViewById(R.id.ivIconConfirm);
        mProgressConfirm = getView().findViewById(R.id.progressConfirm);
        // mPayment must be non-null here; the branch depends only on isApproved().
        if (mPayment.isApproved()) { //--buisness rule de success
            mLlApproved.setVisibility(View.VISIBLE);
            mLlRejected.setVisibility(View.GONE);
            mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green_MP));
            mLlPaymentStatus.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green_MP));
            mIvResultIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.mipmap.px_badge_check));
            mTvStatusPayment.setText(getString(R.string.payment_status_aproved));
            // The amount shown is the reservation's transaction amount passed through
            // MathTools.format2f and appended to the total label.
            mTvTotalBuy.setText(getString(R.string.text_buy_total)+ MathTools.format2f(mReservation.getTransactionAmount()));
            mIvCardLogo.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_credit_card_color)); //*** drawable de tarjeta
            mTvCardInfo.setVisibility(View.GONE);
            mTvDescriptionSummary.setText(getSpannedItalicAndBold(R.string.text_resumen_tarjeta)+" "+mUtilsMP.getDescriptionItemView());
            mLlRejected.setVisibility(View.GONE);
            mTvIdPago.setText(mPayment.getId()+"");
        } else {
            /*---buisness rule es de failure---*/
            mLlApproved.setVisibility(View.GONE);
            mLlRejected.setVisibility(View.VISIBLE);
            mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_MP));
            mLlPaymentStatus.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_MP));
            mIvResultIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.mipmap.px_badge_error));
            mTvStatusPayment.setText(getString(R.string.payment_status_rejected));
            //--en caso de failure
            mLlApproved.setVisibility(View.GONE);
            // The rejected branch always shows the detail text for the fixed key
            // "cc_rejected_other_reason", whatever the payment's own status detail.
            mTvError.setText(EnumPaymentStatusDetails.getPaymentStatusDetails("cc_rejected_other_reason"));
            mLlRejected.setVisibility(View.VISIBLE);
            // A rejected payment shows a dash instead of a payment id.
            mTvIdPago.setText(" - ");
        }
        //--buisness rule de date
        mTvDate.setText(DateUtils.getDateStringDescriptionPayment());

        // Every click is ignored while the confirm spinner is visible. Otherwise it returns to the
        // purchase details with the purchase and complex configuration.
        mTvChangePaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mProgressConfirm.getVisibility() != View.VISIBLE)
                    returnBuyDetails(requireContext(), mSell,mComplexConfig);
            }
        });
        // Continue is likewise blocked during confirmation; it becomes visible only after one of
        // the confirm callbacks runs.
        mLlContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgressConfirm.getVisibility() != View.VISIBLE)
                    goToMain();
            }
        });

        // Confirmation starts last, because its callbacks update views that must already be bound
        // above.
        confirmCompra();
    }

    /**
     * With a connection, shows the confirmation block and spinner and sends confirmBuy with the
     * reservation's complex id, reference id, payment gateway and steps. The result comes back
     * through onResponseConfirm, onResponseFailure or onFailure. Without a connection, only the
     * base-class no-connection message runs, and no request is sent.
     */
    private void confirmCompra(){
        if (InternetUtils.connected(requireContext())){
            mLlConfirmResult.setVisibility(View.VISIBLE);
            mProgressConfirm.setVisibility(View.VISIBLE);
            mTextConfirm.setText(getString(R.string.text_confirmando_compra));
            SyncUtils mSync = new SyncUtils(getActivity());
            mSync.confirmBuy(this,mReservation.getComplejoId(),mReservation.getReferenceId(),
                    mReservation.getPasarelaPago(),mReservation.getSteps());
        }else{
            showToasWithoutConnection(requireContext(),mSell,mComplexConfig);
        }
    }

    /**
     * Back is swallowed while the spinner shows; otherwise it goes to the main screen, never to
     * the previous payment step.
     */
    @Override
    public void onBackPressed() {
        if (mProgressConfirm.getVisibility() != View.VISIBLE)
            goToMain();
    }

    /**
     * Each serializable extra is read in its own try, so a missing or wrongly typed "buy",
     * "reserve" or "payment_result_object" leaves only that field null and the others are still
     * read. The optional extras are read only when their key exists.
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
            mPayment = (PaymentResult) dataExtras.getSerializable("payment_result_object");
        } catch (Exception ex) {
        }
        if (dataExtras.containsKey("complex_configuration"))
            mComplexConfig = (ComplexConfiguration) dataExtras.getParcelable("complex_configuration");
        if (dataExtras.containsKey("select"))
            mSelectMethod = dataExtras.getString("select");
        if (dataExtras.containsKey("card_number"))
            mCardNumber = dataExtras.getString("card_number");

    }

    /**
     * The branch follows info.isExito(), not the isSucces argument, so info must be non-null.
     */
    @Override
    public void onResponseConfirm(boolean isSucces, InfoResponse info) {
        mProgressConfirm.setVisibility(View.GONE);
        // On server success the pre-sale record is deleted and a success event is sent. The
        // message and icon then depend on whether the payment itself was approved: a check for
        // approved, a warning for rejected.
        if (info.isExito()){
            //ELIMINAR PREVENTA EN CASO DE ÉXITO
            mFirebaseUtil.deletePreventa();
            mCinexoCorpActivity.eventFinishSuccessPayment();
            mProgressConfirm.setVisibility(View.GONE);
            if (mPayment.isApproved()){
                mTextConfirm.setText(getText(R.string.text_confirmacion_exitosa));
                mIvIconConfirm.setImageResource(R.mipmap.px_badge_check);
            }else{
                mTextConfirm.setText(getText(R.string.text_confirmation_payment_failure));
                mIvIconConfirm.setImageResource(R.mipmap.px_badge_warning);
            }
            mIvIconConfirm.setVisibility(View.VISIBLE);
            mLlContinue.setVisibility(View.VISIBLE);

        } else {
            // A non-success answer is recorded as a failure event and shown through
            // confirmFailure.
            mCinexoCorpActivity.eventFinishFailurePayment();
          confirmFailure();
        }
    }

    /**
     * A failure reply from the server goes straight to confirmFailure, with no analytics event.
     */
    @Override
    public void onResponseFailure(boolean isSucces, InfoResponse info) {
        mProgressConfirm.setVisibility(View.GONE);
        confirmFailure();

    }

    /**
     * Network or parse errors (the Throwable) are handled the same way as a failure reply.
     */
    @Override
    public void onFailure(boolean isSucces, Throwable t) {
        mProgressConfirm.setVisibility(View.GONE);
        confirmFailure();
    }


    /**
     * Sends the transaction event and clears the stored deep link before leaving. NEW_TASK |
     * CLEAR_TASK starts MainActivity in a fresh task, so the payment screens are removed from the
     * back stack.
     */
    private void goToMain() {
        mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS);
        ApplicationData.setDeepLink(requireContext(),null);
        final Intent i = new Intent(requireContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Shows the error icon and unlocks continue. The text depends on the payment:
     * text_devolviendo_dinero when the payment was approved, and text_fail_confimar when it was
     * not.
     */
    private void confirmFailure(){
        mProgressConfirm.setVisibility(View.GONE);
        mIvIconConfirm.setImageResource(R.mipmap.px_badge_error);
        if (mPayment.isApproved()){
            mTextConfirm.setText(getText(R.string.text_devolviendo_dinero));
        }else{
            mTextConfirm.setText(getText(R.string.text_fail_confimar));
        }
        mIvIconConfirm.setVisibility(View.VISIBLE);
        mLlContinue.setVisibility(View.VISIBLE);
    }

    /*----DETALLE DE PAGOS HARCODEADO----*/

    private void harcodeResultSuccess() {
        mTvIdPago.setText("12312312321321323");
        mLlApproved.setVisibility(View.VISIBLE);
        mLlRejected.setVisibility(View.GONE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green_MP));
        mLlPaymentStatus.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.green_MP));
        mIvResultIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.mipmap.px_badge_check));
        mTvStatusPayment.setText(getString(R.string.payment_status_aproved));
        mTvTotalBuy.setText("$"+ MathTools.format2f(12312.0));

        mTvCardInfo.setText(getSpannedItalicAndBold(R.string.text_terminada_en)+ " "+mCardNumber.substring(mCardNumber.length()-4,mCardNumber.length()),TextView.BufferType.SPANNABLE);
        mTvDescriptionSummary.setText(getSpannedItalicAndBold(R.string.text_resumen_tarjeta) + " "+mUtilsMP.getDescriptionItemView(),TextView.BufferType.SPANNABLE);
        mLlRejected.setVisibility(View.GONE);
        confirmCompra();
    }

    private void harcodeResultFailure() {
        mTvIdPago.setText("12312312321321323");
        mLlApproved.setVisibility(View.GONE);
        mLlRejected.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_MP));
        mLlPaymentStatus.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_MP));
        mIvResultIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.mipmap.px_badge_error));
        mTvStatusPayment.setText(getString(R.string.payment_status_rejected));
        mLlApproved.setVisibility(View.GONE);
        mTvError.setText(EnumPaymentStatusDetails.getPaymentStatusDetails("cc_rejected_other_reason"));
        mLlRejected.setVisibility(View.VISIBLE);
    }

    private void harcodeSuccessResponseConfirmar() {
        mProgressConfirm.setVisibility(View.GONE);
        mIvIconConfirm.setImageResource(R.mipmap.px_badge_check);
        mTextConfirm.setText(getText(R.string.text_confirmacion_exitosa));
        mIvIconConfirm.setVisibility(View.VISIBLE);
        mLlContinue.setVisibility(View.VISIBLE);
    }

    private void harcodeFailureResponseConfirmar() {
        mProgressConfirm.setVisibility(View.GONE);
        mIvIconConfirm.setImageResource(R.mipmap.px_badge_error);
        mTextConfirm.setText(getText(R.string.text_devolviendo_dinero));
        mIvIconConfirm.setVisibility(View.VISIBLE);
        mLlContinue.setVisibility(View.VISIBLE);
    }

}
