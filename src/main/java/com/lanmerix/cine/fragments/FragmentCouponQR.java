/*
 * Shows a coupon's code as a QR image. Like the barcode fragment, it keeps the coupon in its
 * arguments under cupon, reads it back in onCreateView and renders the codigo as decimal text. The
 * QR matrix is painted into an RGB_565 bitmap, re-encoded as JPEG and loaded into the ImageView
 * with Glide.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Cupon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FragmentCouponQR extends Fragment {

    private View view;
    private ImageView ivCode;
    private Cupon mCoupon;

    /**
     * As with the barcode fragment, the coupon comes through this constructor and is kept in the
     * arguments, so the system can recreate the fragment with the empty constructor.
     */
    public FragmentCouponQR(Cupon coupon) {
        Bundle args = new Bundle();
        args.putSerializable("cupon", coupon);
        setArguments(args);
    }

    public FragmentCouponQR() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.page_fragment, container, false);
        ivCode  = (ImageView) view.findViewById(R.id.ivCode);
        // requireArguments throws when the empty constructor was used without arguments, so the
        // fragment must be created with a coupon.
        mCoupon = (Cupon) requireArguments().getSerializable("cupon");
        // The code is rendered as its decimal text; for example, 1234 becomes the string 1234.
        generateQrCode(String.valueOf(mCoupon.getCodigo()));
        return view;
    }

    /**
     * Renderiza el código QR
     */
    private void generateQrCode(String code) {

        QRCodeWriter writer = new QRCodeWriter();

        try {
            // Asks ZXing for a 150 by 150 matrix, and the bitmap below takes whatever size the
            // matrix returns.
            BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, 150, 150);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which is enough for a black and white code.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {

                for (int y = 0; y < height; y++) {

                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);

                }

            }

            // The JPEG round trip at quality 70 produces the bitmap Glide displays. The bitmap
            // painted above is not shown itself.
            Bitmap qr = getReducedBitmap(bmp);
            Glide.with(getContext()).load(qr).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivCode);

        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Retorna un bitmap reducido
     */
    private Bitmap getReducedBitmap(Bitmap bmp) {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        return BitmapFactory.decodeStream(is);

    }

}
