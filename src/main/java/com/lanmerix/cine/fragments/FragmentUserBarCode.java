/*
 * Shows the user's dni, as stored by ApplicationData, as a Code 128 barcode. onCreateView reads
 * the number and renders it at once. The barcode is painted from a ZXing bit matrix, padded with
 * white bands above and below, and set straight into the ImageView, and the QR view is hidden. Any
 * exception thrown during rendering is only logged, and the views stay as inflated.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

public class FragmentUserBarCode extends Fragment {

    private View view;
    private ImageView ivCodeBar;
    private ImageView ivQrCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bar_code_fragment, container, false);
        ivCodeBar = view.findViewById(R.id.ivCodeBar);
        ivQrCode = view.findViewById(R.id.ivQrCode);

        long dni = ApplicationData.getUserDni(getContext());

        try {

            // Both branches encode the stored value, so a dni of 0 is rendered as the barcode for
            // 0 rather than skipped.
            if(dni != 0) {
                generateCode128BarCode(dni);
            } else {
                generateCode128BarCode(0);
            }

        } catch (Exception e ) {
            // Errors are only logged, so the fragment still returns its inflated view.
            Log.d("==========>", e.getMessage());
        }

        return view;
    }

    /**
     * Renderiza el código QR
     */
    private void generateQrCode(String code) {

        QRCodeWriter writer = new QRCodeWriter();

        try {
            BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, 180, 180);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {

                for (int y = 0; y < height; y++) {

                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);

                }

            }

            ivQrCode.setImageBitmap(bmp);
            ivCodeBar.setVisibility(View.GONE);

        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /*Renderiza el código de barras*/
    private void generateCode128BarCode(long code) {

        try {

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // The value is encoded as Code 128 at a requested 400 by 150 pixels. The digits of the
            // long pass through Uri.encode unchanged.
            BitMatrix bitMatrix = multiFormatWriter.encode(
                    Uri.encode(String.valueOf(code),
                            "utf-8"), BarcodeFormat.CODE_128,
                    400, 150);
            int height = bitMatrix.getHeight();
            int width = bitMatrix.getWidth();

            // Each matrix cell becomes one pixel, so the bitmap has exactly the matrix size.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

            for (int i = 0; i < width; i++) {

                for (int j = 0; j < height; j++) {


                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);

                }

            }

            // Bottom padding comes first, then top. A 150-row barcode becomes 170 rows, with the
            // bars in rows 10 to 159.
            bmp = addPaddingBottomForBitmap(bmp, 10);
            bmp = addPaddingTopForBitmap(bmp, 10);

            // Unlike the coupon fragments, this bitmap is set directly, with no JPEG pass and no
            // Glide.
            ivCodeBar.setImageBitmap(bmp);
            // Only one code view is shown at a time, and the barcode path hides the QR view.
            ivQrCode.setVisibility(View.GONE);


        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Agrega espacio a la parte superior del bitmap
     */
    public Bitmap addPaddingTopForBitmap(Bitmap source, int top) {

        // The result is the source height plus top, filled white, with the source drawn shifted
        // down by top.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight() + top,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, top, null);

        return bitmap;

    }

    /**
     * Agrega espacio a la parte inferior del bitmap
     */
    public Bitmap addPaddingBottomForBitmap(Bitmap source, int bottom) {

        // Adds white rows at the bottom by drawing the source at the origin of a taller white
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight() + bottom,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, 0, null);

        return bitmap;

    }

}
