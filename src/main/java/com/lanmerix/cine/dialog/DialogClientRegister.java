/*
 * Collects a DNI number and a phone for a loyalty registration in a dialog that only its three
 * buttons can close. Fields are prefilled from ApplicationData, where a DNI of 0 and a phone of a
 * single space mean no value. The later button writes those same values back. Save stores each
 * filled field on its own and closes only when both are present. Cancel closes with no writes.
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
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextInputLayout;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

public class DialogClientRegister extends Dialog {

    private Context context;
    private IDialogListener listener;

    private CustomTextViewBold tvTitle;
    private CustomTextView tvMessage;
    private CustomTextInputLayout tiDni;
    private CustomEditText etDni;
    private CustomTextInputLayout tiTelefono;
    private CustomEditText etTelefono;
    private CustomButton btSave;
    private CustomButton btCancel;
    private CustomButton btLater;


    public interface IDialogListener {
        Context getContext();

        void onClickSave();
        void onClickCancel();
        void onClickLater();

    }

    public DialogClientRegister(Activity activity, IDialogListener listener) {
        super(activity, R.style.AlertDialogCustom);

        // The application context is enough here, as it is only used for preferences, strings and
        // colors.
        this.context = activity.getApplicationContext();
        this.listener = listener;

        setContentView(R.layout.dialog_register_client);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        setupInit();
    }

    private void setupInit() {

        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        tiDni = findViewById(R.id.tiDni);
        etDni = findViewById(R.id.etDni);
        tiTelefono = findViewById(R.id.tiTelefono);
        etTelefono = findViewById(R.id.etTelefono);

        btSave = findViewById(R.id.btnSave);
        btCancel = findViewById(R.id.btnCancelar);
        btLater = findViewById(R.id.btnLater);

        btSave.setTextColor(AttrsUtils.getContrastColor(context));
        btCancel.setTextColor(AttrsUtils.getContrastColor(context));
        btLater.setTextColor(AttrsUtils.getContrastColor(context));

        long dni = ApplicationData.getUserDni(context);
        // A DNI of 0 means none is stored, so the field is left empty instead of showing "0".
        if (dni != 0){
            etDni.setText(String.valueOf(dni));
        }
        String phone = ApplicationData.getUserPhone(context);
        // A single space is the stored "no phone" value, the same one the later button writes.
        if (!phone.equals(" ")){
            etTelefono.setText(String.valueOf(phone));
        }

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                etDni.setError(null);
                etTelefono.setError(null);

                View focusView = null;

                String telefono = etTelefono.getText().toString();
                // Each field is saved as soon as it is non-empty, even if the other one fails.
                if(!telefono.isEmpty()) {

                    ApplicationData.setUserPhone(context, telefono);

                }else {
                    String error = context.getString(R.string.dialog_no_phone);
                    tiTelefono.setError(error);
                    focusView = tiTelefono;

                }
                // The DNI is checked after the phone, so when both are empty the focus ends on the
                // DNI field.
                if(!etDni.getText().toString().isEmpty()) {

                    // Non-empty text is parsed as a long, turning "30123456" into 30123456 before
                    // storing it.
                    long dni = Long.parseLong(etDni.getText().toString());

                    ApplicationData.setUserDni(context, dni);

                }else {

                    String error = context.getString(R.string.dialog_no_dni);
                    tiDni.setError(error);
                    focusView = tiDni;

                }
                // For example, phone "1122334455" with an empty DNI stores the phone, marks the
                // DNI field and keeps the dialog open.
                if (focusView == null) {
                    dismiss();
                    listener.onClickSave();
                } else {
                    focusView.requestFocus();
                }
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // No value is written, so earlier stored data is left as it was.
                listener.onClickCancel();
            }
        });

        btLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turns off the loyalty requirement and resets both fields to the no-value
                // markers, so the next dialog opens with empty fields.
                ApplicationData.setRequiresLoyalty(context, false);
                ApplicationData.setUserDni(context, 0);
                ApplicationData.setUserPhone(context, " ");

                dismiss();
                listener.onClickLater();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
