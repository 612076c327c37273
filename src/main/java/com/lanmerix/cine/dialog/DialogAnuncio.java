/*
 * Shows one announcement as a dialog, filling the title, body, image and action button from an
 * Anuncio and falling back to string resources when a text is missing or too short. Its image is
 * fetched asynchronously with Picasso and sized to the banner dimensions. The action button
 * dismisses the dialog, then passes the announcement's action code to the listener. The cancel
 * button only dismisses.
 */
package com.lanmerix.cine.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Anuncio;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Picasso;

public class DialogAnuncio extends Dialog {

    private Context context;
    private IDialogListener listener;

    private CustomTextViewBold tvTitle;
    private CustomTextViewBold tvBody;
    private ImageView ivAnuncio;
    private CustomTextView btOk;
    private CustomTextView btCancel;
    private Anuncio anuncio;

    public interface IDialogListener {
        Context getContext();

        void onClickAction(int accion);
    }

    public DialogAnuncio(Activity activity, IDialogListener listener, Anuncio anuncio) {
        super(activity, R.style.AlertDialogCustom);

        // Only resources and the contrast color are read through this context.
        this.context = activity.getBaseContext();
        this.anuncio = anuncio;
        this.listener = listener;

        setContentView(R.layout.dialog_anuncio);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back or an outside touch closes the dialog without any listener callback, as the cancel
        // button does.
        setCancelable(true);
        setupInit();
    }

    private void setupInit() {


        tvTitle = findViewById(R.id.tvTitle);
        tvBody = findViewById(R.id.tvBody);
        btOk = findViewById(R.id.btOk);
        btCancel = findViewById(R.id.btCancel);
        ivAnuncio = findViewById(R.id.iv_anuncio);

        String titulo = anuncio.getTitulo();
        String mensaje = anuncio.getDescripcion();
        // The announcement, its action text and its image URL are dereferenced directly, so they
        // must be non-null when the dialog is built.
        String btn = anuncio.getTextoAccion().toUpperCase();

        // An empty URL hides the image view entirely instead of leaving blank space.
        if(!anuncio.getUrlImagen().isEmpty()){
            try {
                int height = (int) context.getResources().getDimension(R.dimen.banner_height);
                int width = (int) context.getResources().getDimension(R.dimen.banner_width);

                // If the download fails, the nav_header drawable is shown instead of an empty
                // view.
                Picasso.get().load(anuncio.getUrlImagen())
                        .resize(width, height)
                        .error(R.drawable.nav_header)
                        .centerInside()
                        .into(ivAnuncio);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        else{
            ivAnuncio.setVisibility(View.GONE);
        }

        if(titulo != null && !titulo.isEmpty()){
            // A title of four characters or fewer, such as "Hola", is replaced by the generic
            // announcement string.
            if(titulo.length() > 4){
                tvTitle.setText(titulo);
            }else{
                tvTitle.setText(context.getResources().getString(R.string.anuncio));
            }
        }else{
            tvTitle.setText(context.getResources().getString(R.string.anuncio));
        }

        if(mensaje != null && !mensaje.isEmpty()){
            // Unlike the title, a short or missing body has no fallback text, so the view is
            // hidden.
            if (mensaje.length() > 4){
                tvBody.setText(mensaje);
            }else {
                tvBody.setVisibility(View.GONE);
            }
        }else {
            tvBody.setVisibility(View.GONE);
        }

        if(btn != null && !btn.isEmpty()){
            // Only 5 to 11 characters are kept, so "VER MAS" (7) stays, while "MAS INFORMACION"
            // (15) falls back to the default accept label.
            if (btn.length() > 4 && btn.length() < 12){
                btOk.setText(btn);
            }else {
                btOk.setText(context.getResources().getString(R.string.btn_pref_aceptar));
            }
        }else {
            btOk.setText(context.getResources().getString(R.string.btn_pref_aceptar));
        }

        btOk.setTextColor(AttrsUtils.getContrastColor(context));
        btCancel.setTextColor(AttrsUtils.getContrastColor(context));

        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed before the callback, so the listener can open other
                // screens without this dialog still showing.
                listener.onClickAction(anuncio.getCodigoAccion());
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
