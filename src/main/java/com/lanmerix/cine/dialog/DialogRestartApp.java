/*
 * Shows the shared general dialog layout with the app title, a caller-chosen message and yes and
 * cancel buttons, with the neutral button hidden. Yes dismisses the dialog and then calls the
 * listener with the eTheme given at construction; cancel only dismisses it.
 */
package com.lanmerix.cine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.StringRes;

import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

/**
 * Asks to restart the app so the chosen theme applies. Only accepting reports back, with the
 * theme the dialog was opened for; cancelling just closes it.
 */
public class DialogRestartApp extends Dialog {

    public enum ETheme {
        DARK, LIGTH
    }

    private Context context;
    private IDialogListener listener;
    private ETheme eTheme;
    private int message;

    private CustomTextViewBold tvTitle;
    private CustomTextView tvMessage;
    private CustomButton btOk;
    private CustomButton btCancel;
    private CustomButton btNeutro;

    public interface IDialogListener {
        void onClickRestart(ETheme eTheme);
    }

    public DialogRestartApp(Activity activity, IDialogListener listener, @StringRes int message, ETheme eTheme) {
        super(activity, R.style.AlertDialogCustom);

        // Strings and colors are read from the activity's base context, not from the dialog's own
        // themed context.
        this.context = activity.getBaseContext();
        this.listener = listener;
        this.message = message;
        this.eTheme = eTheme;

        setContentView(R.layout.dialog_general);
        // With a transparent window, only the background drawn by the layout itself is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches do not close the dialog, so yes and cancel are its only exits.
        setCancelable(false);

        setupInit();
    }

    private void setupInit() {

        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        btOk = findViewById(R.id.btOk);
        btCancel = findViewById(R.id.btCancel);
        btNeutro = findViewById(R.id.btNeutral);

        tvTitle.setText(context.getResources().getString(R.string.app_title));
        // message must be a string resource id; any other int makes getString throw.
        tvMessage.setText(context.getResources().getString(message));

        btOk.setText(context.getResources().getString(R.string.action_yes));
        btCancel.setText(context.getResources().getString(R.string.action_cancel));
        // Only two choices are offered, so the neutral button is removed from the layout flow.
        btNeutro.setVisibility(View.GONE);

        btOk.setTextColor(AttrsUtils.getContrastColor(context));
        btCancel.setTextColor(AttrsUtils.getContrastColor(context));

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so the listener can restart the app without
                // the dialog still on screen.
                dismiss();
                listener.onClickRestart(eTheme);
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
