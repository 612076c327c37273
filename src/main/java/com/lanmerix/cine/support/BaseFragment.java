/*
 * Gives the payment fragments shared helpers: hiding the keyboard, two custom alerts, failure
 * toasts, styled error text, and navigation either back to method selection in the same activity
 * or out to the buy details in a fresh task. Both alerts come from buildAlert, which fills the
 * title and message, colours the buttons and hides the neutral one. Callers then label and wire
 * the buttons that remain. Only the card alert is kept in mAlert, so dismissAlert can close it
 * from the listener the caller passed.
 */
package com.lanmerix.cine.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.fragments.PaymentSelectMethodFragment;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.custom_ui.FontSpan;

/**
 * Base of the payment screens hosted in PayerActivity's containerPayment: keyboard, field errors,
 * toasts, the leave and unsupported-card alerts, and the ways back out of the payment.
 */
public class BaseFragment extends Fragment {

    /**
     * Holds only the latest card alert. showAlertBack uses a local dialog and never sets this
     * field, so dismissAlert does not close that dialog.
     */
    private Dialog mAlert;

    protected void closeKeyboard() {
        // requireActivity throws IllegalStateException if the fragment is detached. The focused
        // view supplies the window token; with no focus there is nothing to hide, so the call is
        // skipped.
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Asks before leaving the payment in progress. Yes goes back to the method selection with the
     * same buy and reservation; no keeps the user on this screen.
     */
    protected void showAlertBack(Activity activity, final Compra sell, final Reservation reservation) {
        final Dialog dialog = buildAlert(activity, "¿Desea salir del pago? Volverá a la selección del medio de pago.");
        CustomButton btOk = dialog.findViewById(R.id.btOk);
        CustomButton btCancel = dialog.findViewById(R.id.btCancel);
        btOk.setText(activity.getString(R.string.action_yes));
        btCancel.setText(activity.getString(R.string.action_no));
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first because the dialog belongs to the activity and would otherwise
                // stay on screen over the new fragment.
                dialog.dismiss();
                returnSelectMethod(sell, reservation);
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Tells that the card is not accepted. The only button runs the given listener, which is
     * expected to close the alert with dismissAlert.
     */
    protected void showAlertCard(Activity activity, View.OnClickListener listener) {
        // Each call builds a new dialog and overwrites mAlert, so dismissAlert can close only the
        // most recent one.
        mAlert = buildAlert(activity, "La tarjeta ingresada no es aceptada para este medio de pago. Ingrese otra tarjeta.");
        CustomButton btOk = mAlert.findViewById(R.id.btOk);
        btOk.setText(activity.getString(R.string.action_ok));
        btOk.setOnClickListener(listener);
        // With cancel hidden, OK is the only way out, because buildAlert makes every alert
        // non-cancelable.
        mAlert.findViewById(R.id.btCancel).setVisibility(View.GONE);
        mAlert.show();
    }

    protected void dismissAlert() {
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

    private Dialog buildAlert(Activity activity, String message) {
        Dialog dialog = new Dialog(activity, R.style.AlertDialogCustom);
        dialog.setContentView(R.layout.dialog_general);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and taps outside do nothing, so the alert closes only through its buttons'
        // listeners.
        dialog.setCancelable(false);

        CustomTextViewBold tvTitle = dialog.findViewById(R.id.tvTitle);
        CustomTextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvTitle.setText(activity.getString(R.string.app_title));
        tvMessage.setText(message);

        CustomButton btOk = dialog.findViewById(R.id.btOk);
        CustomButton btCancel = dialog.findViewById(R.id.btCancel);
        btOk.setTextColor(AttrsUtils.getContrastColor(activity));
        btCancel.setTextColor(AttrsUtils.getContrastColor(activity));
        // The shared layout has a neutral button that neither alert uses.
        dialog.findViewById(R.id.btNeutral).setVisibility(View.GONE);
        return dialog;
    }

    /**
     * Back to the payment method selection, starting again from the given buy and reservation.
     * The complex configuration, when this screen got one, goes along for the return to the buy
     * details.
     */
    protected void returnSelectMethod(Compra sell, Reservation reservation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("buy", sell);
        bundle.putSerializable("reserve", reservation);
        // The configuration is copied only when this fragment's arguments carry it, so the next
        // screen gets it under the same key or not at all.
        if (getArguments() != null && getArguments().containsKey("complex_configuration")) {
            bundle.putParcelable("complex_configuration", getArguments().getParcelable("complex_configuration"));
        }
        Fragment fragment = new PaymentSelectMethodFragment();
        fragment.setArguments(bundle);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerPayment, fragment).addToBackStack(null).commit();
    }

    /**
     * Leaves the payment for the buy summary, clearing the task like PayerActivity does.
     */
    protected void returnBuyDetails(Context context, Compra sell, ComplexConfiguration complexConfig) {
        Intent intent = new Intent(context, BuyDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("buy", sell);
        intent.putExtras(bundle);
        // The configuration is added as its own extra, beside the bundle holding the buy; both end
        // up in the same intent extras.
        intent.putExtra("complex_configuration", complexConfig);
        // CLEAR_TASK with NEW_TASK finishes every activity in the task, the payment included, so
        // back from the buy details does not return here. NEW_TASK also allows a non-activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Only informs; the screen stays as it is.
     */
    protected void showToasError(Context context, Compra sell, Reservation reservation) {
        Toast.makeText(context, context.getString(R.string.error_response_service_MP), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only informs; nothing was sent, and the screen stays as it is.
     */
    protected void showToasWithoutConnection(Context context, Compra sell, ComplexConfiguration complexConfig) {
        Toast.makeText(context, R.string.msg_sin_conexion_largo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Error text for a TextInputLayout, in the app font.
     */
    protected SpannableString setFieldError(Context context, String error) {
        SpannableString errorString = new SpannableString(error);
        // The font is loaded from assets on every call, and createFromAsset throws if the asset
        // file is missing.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Product Sans Regular.ttf");
        // The span covers the whole text; for a 9-character error it runs from 0 to 9.
        errorString.setSpan(new FontSpan(font), 0, errorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return errorString;
    }

    protected SpannableString getSpannedItalicAndBold(@StringRes int text) {
        // getString needs the fragment to be attached to a context, otherwise it throws
        // IllegalStateException.
        SpannableString spanned = new SpannableString(getString(text));
        spanned.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }
}
