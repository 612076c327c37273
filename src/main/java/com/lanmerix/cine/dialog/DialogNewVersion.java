/*
 * Tells the user that a new app version exists, with the text given by the layout. The dialog
 * cannot be cancelled, so it stays until one of its two buttons is pressed. Each button dismisses
 * it first, then calls onClickUpdateApp or onClickCancelUpdate on the listener, so exactly one
 * callback follows every close.
 */
package com.lanmerix.cine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;

public class DialogNewVersion extends Dialog {

    private Context context;
    private IDialogListener listener;

    private CustomButton btAccept;
    private CustomButton btCancel;


    public interface IDialogListener {
        Context getContext();

        void onClickUpdateApp();
        void onClickCancelUpdate();
    }

    public DialogNewVersion(Activity activity, IDialogListener listener) {
        super(activity, R.style.AlertDialogCustom);

        // The application context is enough, as it is only used for the contrast color.
        this.context = activity.getApplicationContext();
        this.listener = listener;

        setContentView(R.layout.dialog_version_app);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        setupInit();
    }

    private void setupInit() {

        // The layout's btOk id is bound to the update action.
        btAccept = findViewById(R.id.btOk);
        btCancel = findViewById(R.id.btCancel);

        btAccept.setTextColor(AttrsUtils.getContrastColor(context));
        btCancel.setTextColor(AttrsUtils.getContrastColor(context));

        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClickUpdateApp();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClickCancelUpdate();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
