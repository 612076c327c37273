/*
 * Shows the current user's DNI as a QR code: onCreateView inflates the page, reads the stored DNI
 * and passes its decimal text to generateQrCode, which encodes it with ZXing and paints the result
 * into the ivCode image.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.data.ApplicationData;

public class FragmentUserQR extends Fragment {


    private ImageView ivCode;

    private View view;

    public FragmentUserQR() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.page_fragment, container, false);
        ivCode = (ImageView) view.findViewById(R.id.ivCode);

        // A stored DNI of 0 still produces a code, with the text "0".
        long userDni = ApplicationData.getUserDni(getContext());

        if(userDni != 0)
            generateQrCode(String.valueOf(userDni));
        else
            generateQrCode(String.valueOf("0"));

        return view;
    }

    private void generateQrCode(String text) {

        final int QR_SIZE = 180;
        final int WHITE = 0xFFFFFFFF;
        final int BLACK = 0xFF000000;

        QRCodeWriter writer = new QRCodeWriter();

        try {
            // ZXing can return a matrix larger than the 180 by 180 requested, so the bitmap takes
            // the matrix's own width and height.
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Each set module becomes a black pixel and each clear one a white pixel;
                    // RGB_565 keeps no alpha, so only the colour bits of these ARGB values matter.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? BLACK : WHITE);
                }
            }

            ivCode.setImageBitmap(bmp);

        } catch (WriterException e) {
            // On an encoding failure the trace is printed and the image view keeps whatever it
            // already showed.
            e.printStackTrace();
        }

    }
}
