/*
 * Asks in a dialog whether a given Complejo should be used. It reuses the general dialog layout,
 * with the complex's name as title and a fixed message. Yes and No each dismiss the dialog and
 * hand the same Complejo back through onClickOk or onClickNo. Cancel only dismisses, and as the
 * dialog is not cancelable, that button is the only way to close it without a callback.
 */
package com.lanmerix.cine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

public class DialogComplejo extends Dialog {

    private Context context;
    private IDialogListener listener;
    private CustomTextViewBold tvTitle;
    private CustomTextView tvMessage;
    private CustomButton btOk;
    private CustomButton btCancel;
    private CustomButton btNeutro;
    private Complejo complejo;

    public interface IDialogListener {
        Context getContext();

        void onClickOk(Complejo complejo);
        void onClickNo(Complejo complejo);

    }

    public DialogComplejo(Activity activity, IDialogListener listener, Complejo complejo) {
        super(activity, R.style.AlertDialogCustom);

        // Only used to read strings and the contrast color.
        this.context = activity.getBaseContext();
        this.listener = listener;
        this.complejo = complejo;

        // The general layout has no fixed labels for this use, so every button label is set below.
        setContentView(R.layout.dialog_general);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        setupInit();
    }

    private void setupInit() {

        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        btOk = findViewById(R.id.btOk);
        btCancel = findViewById(R.id.btCancel);
        btNeutro = findViewById(R.id.btNeutral);

        tvTitle.setText(complejo.getNombre());
        tvMessage.setText(context.getResources().getString(R.string.msg_complejo_default));

        // The button ids do not match their labels: btOk reads yes, btCancel reads cancel and
        // btNeutral reads no.
        btOk.setText(context.getResources().getString(R.string.action_yes));
        btCancel.setText(context.getResources().getString(R.string.action_cancel));
        btNeutro.setText(context.getResources().getString(R.string.action_no));

        btOk.setTextColor(AttrsUtils.getContrastColor(context));
        btCancel.setTextColor(AttrsUtils.getContrastColor(context));
        btNeutro.setTextColor(AttrsUtils.getContrastColor(context));

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The stored Complejo is passed back so the listener needs no state of its own to
                // know which complex was answered.
                listener.onClickOk(complejo);
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback here, so the caller gets no notice that the question was closed
                // without an answer.
                dismiss();
            }
        });

        btNeutro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClickNo(complejo);
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
