/*
 * Shows a dialog with a movie title, an optional showtime line and a redemption code, drawn both
 * as a Code 39 barcode and as a QR code that the user switches between. setData stores the texts,
 * and onCreateView binds them and starts the first background task. The bitmaps are built in a
 * chain: the barcode task's onPostExecute starts the QR task, and mCurrentTask always holds the
 * latest one. onStop cancels a running task and onStart restarts a cancelled one of the same kind.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomButton;

public class CodigoCanjeFragment extends DialogFragment {

    /**
     * Filled by setData; the empty defaults are shown if setData was not called before
     * onCreateView.
     */
    private String mNombrePeli = "", mFehaHoraFuncion = "",
            mCode = "";
    private TextView tvCode = null,
            tvTitle = null, tvSubTitle = null;
    private ImageView imgBarcode = null, imgQrCode = null;
    private CustomButton btnSalir = null, btnQr = null,
            btnBarcode = null;
    /**
     * Replaced by each new task; onStop and onStart use it to cancel and restart generation.
     */
    private AsyncTask mCurrentTask = null;
    private View mQrView = null, mBarcodeView = null;
    private ProgressBar mQrProgBar = null, mBarcodeProgBar = null;

    /**
     * Must run before the view is created, because onCreateView reads these fields only once and a
     * later call does not update the texts already shown.
     */
    public void setData(String nombrePeli, String fehaHoraFuncion, String code) {
        this.mNombrePeli = nombrePeli;
        this.mFehaHoraFuncion = fehaHoraFuncion;
        this.mCode = code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.codigo_canje, container, false);

        tvTitle = v.findViewById(R.id.tv_title);
        this.tvTitle.setText(mNombrePeli);

        tvSubTitle = v.findViewById(R.id.tv_subtitle);

        // A null or empty showtime hides the subtitle row instead of leaving a blank line.
        if (this.mFehaHoraFuncion != null && !this.mFehaHoraFuncion.isEmpty())
            this.tvSubTitle.setText(this.mFehaHoraFuncion);
        else this.tvSubTitle.setVisibility(View.GONE);

        mBarcodeView = v.findViewById(R.id.barcode);
        mBarcodeView.setVisibility(View.VISIBLE);
        mQrView = v.findViewById(R.id.qr);
        mQrView.setVisibility(View.GONE);
        mQrProgBar = v.findViewById(R.id.qr_loading);
        mBarcodeProgBar = v.findViewById(R.id.barcode_loading);

        this.tvCode = v.findViewById(R.id.tv_code);
        this.tvCode.setText(this.mCode);

        btnBarcode = v.findViewById(R.id.btn_barcode);
        btnBarcode.setOnClickListener(ShowBarcode);
        btnQr = v.findViewById(R.id.btn_qr);
        btnQr.setOnClickListener(ShowQR);
        btnSalir = v.findViewById(R.id.btn_salir);
        btnSalir.setOnClickListener(Salir);

        imgBarcode = v.findViewById(R.id.img_barcode);
        imgQrCode = v.findViewById(R.id.img_qr_code);

        // Starts the chain; the QR task is launched from this task's onPostExecute.
        this.mCurrentTask = new GenerateBarcodeTask().execute();

        this.btnBarcode.setTextColor(AttrsUtils.getContrastColor(requireContext()));
        this.btnQr.setTextColor(AttrsUtils.getContrastColor(requireContext()));
        this.btnSalir.setTextColor(AttrsUtils.getContrastColor(requireContext()));

        // Replaces the dialog window's default background with a transparent one, so only the
        // inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    /**
     * These listeners only swap panel visibility and never start generation, so a panel's progress
     * bar is hidden only once its own task delivers a bitmap.
     */
    View.OnClickListener ShowBarcode = new View.OnClickListener() {
        public void onClick(View v) {
            mQrView.setVisibility(View.GONE);
            mBarcodeView.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener ShowQR = new View.OnClickListener() {
        public void onClick(View v) {
            mBarcodeView.setVisibility(View.GONE);
            mQrView.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener Salir = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    private class GenerateBarcodeTask extends AsyncTask<Void, Void, Void> {

        private Bitmap barcodeBitmap = null;

        @Override
        protected Void doInBackground(Void... voids) {
            barcodeBitmap = generateBarCode(mCode);
            return null;
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so a cancelled barcode task never
         * starts the QR task; onStart covers that by restarting it.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A null bitmap means encoding failed, so the image stays hidden and the progress bar
            // is left as it was.
            if (barcodeBitmap != null) {
                imgBarcode.setImageBitmap(barcodeBitmap);
                mBarcodeProgBar.setVisibility(View.GONE);
                imgBarcode.setVisibility(View.VISIBLE);
            }
            // The QR code is generated once the barcode is done
            mCurrentTask = new GenerateQrCodeTask().execute();
        }
    }

    private class GenerateQrCodeTask extends AsyncTask<Void, Void, Void> {

        private Bitmap qrBitmap = null;

        @Override
        protected Void doInBackground(Void... voids) {
            qrBitmap = generateQRCode(mCode);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (qrBitmap != null) {
                imgQrCode.setImageBitmap(qrBitmap);
                mQrProgBar.setVisibility(View.GONE);
                imgQrCode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the full display width and 20% of it as the height; for example, 1080 px gives 1080 x
     * 216. The BitMatrix is then copied pixel by pixel, and 10 white rows are added above and
     * below, for a final size of 1080 x 236. An encoding exception is caught, and the method
     * returns null.
     */
    public Bitmap generateBarCode(String code) {
        com.google.zxing.Writer c39 = new Code39Writer();

        Bitmap bitmap = null;
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = (int) (width * 200f / 1000f);
            BitMatrix bitmatrix = c39.encode(code, BarcodeFormat.CODE_39, width, height);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitmatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            int paddingTop = 10;
            int paddingBottom = 10;
            // Each padding call returns a new, taller, white-filled bitmap with the previous one
            // drawn into it.
            bitmap = addPaddingBottomForBitmap(bitmap, paddingBottom);
            bitmap = addPaddingTopForBitmap(bitmap, paddingTop);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds a square bitmap as wide as the display; the matrix is requested at height x height,
     * which equals width, so both loops stay inside it. At 1080 px that is 1,166,400 setPixel
     * calls, done in GenerateQrCodeTask off the main thread. Failures return null, as in
     * generateBarCode.
     */
    public Bitmap generateQRCode(String code) {
        com.google.zxing.Writer c39 = new QRCodeWriter();

        Bitmap bitmap = null;
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = width;
            BitMatrix bitmatrix = c39.encode(code, BarcodeFormat.QR_CODE, height, height);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, bitmatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Draws the original at y = paddingTop on a white bitmap paddingTop rows taller, leaving the
     * white strip on top.
     */
    private Bitmap addPaddingTopForBitmap(Bitmap bitmap, int paddingTop) {
        Bitmap paddingBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + paddingTop, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(paddingBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, paddingTop, null);
        return paddingBitmap;
    }

    /**
     * Draws at y = 0 instead, so the extra white rows end up below the image.
     */
    private Bitmap addPaddingBottomForBitmap(Bitmap bitmap, int paddingBottom) {
        Bitmap paddingBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + paddingBottom, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(paddingBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return paddingBitmap;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a task that was cancelled is replaced by a new instance of the same class. A
        // restarted barcode task runs the QR task again after it, while a restarted QR task leaves
        // the existing barcode alone.
        if (this.mCurrentTask != null && this.mCurrentTask.isCancelled()) {
            if (this.mCurrentTask instanceof GenerateBarcodeTask)
                this.mCurrentTask = new GenerateBarcodeTask().execute();
            else
                this.mCurrentTask = new GenerateQrCodeTask().execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a running task is cancelled; cancel(true) also interrupts its worker thread, and
        // its bitmap is never shown.
        if (this.mCurrentTask != null && this.mCurrentTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.mCurrentTask.cancel(true);
        }
    }
}
