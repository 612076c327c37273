/*
 * Asks for an email address in a dialog that can only be closed by its buttons. Accept validates
 * the text with Utils.isEmailValid. A valid address is stored through ApplicationData before the
 * dialog closes and the listener is told. An invalid one leaves the dialog open with an error on
 * the input layout. Cancel closes it without storing anything.
 */
package com.lanmerix.cine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

public class DialogClientEmailRegister extends Dialog {

    private Context context;
    private IDialogListener listener;

    private CustomTextViewBold tvTitle;
    private CustomTextView tvMessage;
    private CustomTextInputLayout tiEmail;
    private CustomEditText etEmail;
    private CustomButton btAceptar;
    private CustomButton btCancel;


    public interface IDialogListener {
        Context getContext();

        void onClickSaveClientEmail();
        void onClickCancelClientEmail();
    }

    public DialogClientEmailRegister(Activity activity, IDialogListener listener) {
        super(activity, R.style.AlertDialogCustom);

        // The application context is used, so this field does not hold the activity alive.
        this.context = activity.getApplicationContext();
        this.listener = listener;

        setContentView(R.layout.dialog_client_email_register);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The user must choose one of the two buttons, so exactly one listener callback follows
        // every close.
        setCancelable(false);

        setupInit();
    }

    private void setupInit() {

        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        tiEmail = findViewById(R.id.tiEmail);
        etEmail = findViewById(R.id.etEmail);

        btAceptar = findViewById(R.id.btAceptar);
        btCancel = findViewById(R.id.btCancel);

        btAceptar.setTextColor(AttrsUtils.getContrastColor(context));
        btCancel.setTextColor(AttrsUtils.getContrastColor(context));

        btAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears a previous error so a corrected address is not left marked invalid.
                etEmail.setError(null);

                // Stays null only when validation passes, and that decides below between closing
                // and keeping the dialog open.
                View focusView = null;

                String email = etEmail.getText().toString();
                if(Utils.isEmailValid(email)) {
                    // The email is persisted here, before the listener is notified, so the
                    // listener can read it from ApplicationData.
                    ApplicationData.setRegistrationEmail(context, email);

                }else {
                    String error = context.getString(R.string.dialog_no_email);
                    tiEmail.setError(error);
                    focusView = tiEmail;

                }
                if (focusView == null) {
                    dismiss();
                    listener.onClickSaveClientEmail();
                } else {
                    // Focus on the input layout brings the error into view, and the dialog stays
                    // open for another attempt.
                    focusView.requestFocus();
                }
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Nothing is written here, so a previously stored email is kept as it was.
                listener.onClickCancelClientEmail();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
