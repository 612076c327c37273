/*
 * Draws a coupon's code as a Code 128 barcode image. The coupon arrives through the constructor
 * and is kept in the fragment arguments, and onCreateView reads it back and renders its codigo.
 * The barcode is painted pixel by pixel from a ZXing bit matrix and given white bands above and
 * below. It then goes through a JPEG round trip and is handed to Glide for the ImageView.
 */
package com.lanmerix.cine.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Cupon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FragmentCouponBarCode extends Fragment {

    private View view;
    private ImageView ivCodeBar;
    private Cupon mCoupon;

    /**
     * The coupon is taken through this constructor and kept in the arguments, so the system can
     * recreate the fragment with the empty constructor.
     */
    public FragmentCouponBarCode(Cupon coupon) {
        Bundle args = new Bundle();
        args.putSerializable("cupon", coupon);
        setArguments(args);
    }

    public FragmentCouponBarCode() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bar_coupon_fragment, container, false);
        ivCodeBar = view.findViewById(R.id.ivCodeBar);
        // requireArguments throws if the fragment was made with the empty constructor and no
        // arguments were set, so this fragment needs the coupon constructor.
        mCoupon = (Cupon) requireArguments().getSerializable("cupon");
        generateCode39BarCode(mCoupon.getCodigo());

        return view;
    }

    /*Renderiza el código de barras*/
    private void generateCode39BarCode(long code) {

        try {

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // The value is encoded as CODE_128 at a requested 400 by 150 pixels. The digits of a
            // long pass through Uri.encode unchanged.
            BitMatrix bitMatrix = multiFormatWriter.encode(
                    Uri.encode(String.valueOf(code),
                            "utf-8"), BarcodeFormat.CODE_128,
                    400, 150);
            int height = bitMatrix.getHeight();
            int width = bitMatrix.getWidth();

            // Each matrix cell becomes one black or white pixel, so the bitmap has exactly the
            // matrix size.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

            for (int i = 0; i < width; i++) {

                for (int j = 0; j < height; j++) {


                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);

                }

            }

            // Bottom padding comes first, then top. A 150-row barcode becomes 160 and then 170
            // rows, with the bars in rows 10 to 159.
            bmp = addPaddingBottomForBitmap(bmp, 10);
            bmp = addPaddingTopForBitmap(bmp, 10);

            // The padded bitmap is compressed to JPEG at quality 70 and decoded again before Glide
            // loads it.
            Bitmap bar = getReducedBitmap(bmp);
            Glide.with(getContext()).load(bar)
            .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivCodeBar);


        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /*Crea y retorna una versión comprimida del bitmap*/
    private Bitmap getReducedBitmap(Bitmap bmp) {

        // Returns a new bitmap decoded from the JPEG bytes. JPEG stores no transparency, so any
        // alpha in the source is lost.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        return BitmapFactory.decodeStream(is);

    }

    /**
     * Agrega espacio a la parte superior del bitmap
     */
    public Bitmap addPaddingTopForBitmap(Bitmap source, int top) {

        // The new bitmap is the source height plus top, filled white. The source is drawn shifted
        // down by top, which leaves a white band above it.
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

        // Works like the top version, but the source is drawn at the origin, so the extra white
        // rows fall below it.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight() + bottom,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(source, 0, 0, null);

        return bitmap;

    }

}
