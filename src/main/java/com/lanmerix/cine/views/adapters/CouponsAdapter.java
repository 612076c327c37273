/*
 * Shows discount coupons in a RecyclerView, where each entry is either a coupon card or an
 * add-coupon entry with two buttons, picked by the coupon's type value. Binding a coupon card
 * decides whether it can be used against the current purchase (Compra). It checks the function,
 * movie, date range, redeemed flag and movie format, stores the answer in the coupon's own enabled
 * flag, and dims cards that fail. Each card draws the coupon code as a Code 39 barcode or a QR
 * code into one image view, switched by two toggle cards. Tapping an enabled card flips its
 * checked flag and hands the whole list to a listener. swap replaces the list contents in place.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanmerix.cine.R;
import com.lanmerix.cine.daos.FuncionesDAO;
import com.lanmerix.cine.daos.PeliculasDAO;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.Complejo;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.Funcion;
import com.lanmerix.cine.models.Pelicula;
import com.lanmerix.cine.utils.AttrsUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.animation.SelectButtonView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Item views are recycled, so each bind resets every visual state it may have changed on an
 * earlier coupon.
 */
public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.ViewHolder> {

    /**
     * Holds the list reference exactly as passed in. swap clears and refills this same object, and
     * the tap listener receives it, so the caller and the adapter share one list.
     */
    private List<Cupon> couponList;
    /**
     * The purchase whose function code, movie code and date each coupon is checked against.
     */
    private Compra mSell;
    private Context context;
    private ITouchCouponListener touchCouponListener;
    private ITouchScanCouponListener touchScanCouponListener;
    private ITouchCodeCouponListener touchCodeCouponListener;
    /**
     * Used both to format the purchase date and to parse coupon dates, so all three dates are
     * compared at day precision, with the time of day dropped.
     */
    private static String datePattern = "dd/MM/yyyy";

    /**
     * Called after every check toggle with the full list, so the receiver can collect whichever
     * coupons are now checked.
     */
    public interface ITouchCouponListener {
        void onTouchCouponRequest(List<Cupon> obj);
    }
    /**
     * Fired from the camera button of the add-coupon entry.
     */
    public interface ITouchScanCouponListener {
        void onTouchScanCouponRequest();
    }
    /**
     * Fired from the plus button of the add-coupon entry.
     */
    public interface ITouchCodeCouponListener {
        void onTouchCodeCouponRequest();
    }

    /**
     * The listeners are invoked directly from click handlers, so each one must be non-null
     * whenever the entry that fires it can be shown.
     */
    public CouponsAdapter(Compra mSell, List<Cupon> couponList, Context context, ITouchCouponListener touchCouponListener,
                          ITouchScanCouponListener touchScanCouponListener, ITouchCodeCouponListener touchCodeCouponListener) {
        this.mSell = mSell;
        this.couponList = couponList;
        this.context = context;
        this.touchCouponListener = touchCouponListener;
        this.touchScanCouponListener = touchScanCouponListener;
        this.touchCodeCouponListener = touchCodeCouponListener;
    }

    /**
     * Common base so onBindViewHolder can call bindType on either holder kind; the default
     * bindType does nothing.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        public void bindType(Cupon entity) {
        }
    }

    public class ViewHolderCoupon extends ViewHolder {

        private CustomTextViewBold tvTitle, tvBar, tvQr;
        private CustomTextView tvMovie, tvCode, tvDescription, tvValid;
        private RelativeLayout rlChecked;
        private MaterialCardView cvCoupon, mcvBar, mcvQr;
        private SelectButtonView selectView;
        private ImageView ivCode, iconBar, iconQr;

        /**
         * The bar and QR toggle cards come from the lyBar and lyQr ids.
         */
        private ViewHolderCoupon(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tvTitle);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvMovie = view.findViewById(R.id.tvMovie);
            tvValid = view.findViewById(R.id.tvValid);
            tvCode = view.findViewById(R.id.tvCode);
            rlChecked = view.findViewById(R.id.rlChecked);
            selectView = view.findViewById(R.id.selectView);
            cvCoupon = view.findViewById(R.id.cvCoupon);
            ivCode = view.findViewById(R.id.ivCode);
            mcvBar = view.findViewById(R.id.lyBar);
            mcvQr = view.findViewById(R.id.lyQr);
            tvBar = view.findViewById(R.id.tvBar);
            tvQr = view.findViewById(R.id.tvQr);
            iconBar = view.findViewById(R.id.iconBar);
            iconQr = view.findViewById(R.id.iconQr);
        }

        @Override
        public void bindType(final Cupon cupon) {

            // Reset on every bind because the view may be recycled from another coupon.
            cvCoupon.setCardBackgroundColor(AttrsUtils.getColorAttr(context,R.attr.cardComment));

            // The flag starts true on every bind, and each failed check below only turns it off. A
            // coupon disabled in an earlier bind can therefore become usable again if the purchase
            // changed.
            cupon.setEnabled(true);

            //Chequear cupones según la funcion
            if (cupon.getFuncionId() != 0) {

                //Validar si la función es la misma a la comprada
                if (cupon.getFuncionId() != mSell.getCodigoFuncion()) {
                    cupon.setEnabled(false);
                }

                //Validar que no tenga funcion y tenga id de pelicula
            } else if (cupon.getPeliculaId() != 0) {

                //Validar si la pelicula es la misma a la comprada
                if (cupon.getPeliculaId() != mSell.getCodigoPelicula()) {
                    cupon.setEnabled(false);
                }

                //Validar si tiene un rango de fechas
            } else if (cupon.getFechaDesde() != null && !cupon.getFechaDesde().equals(" ") &&
                    cupon.getFechaHasta() != null && !cupon.getFechaHasta().equals(" ")) {

                //Obtener el formato de fecha de la compra para compararlo con los limites de fecha del cupon
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                    // Formatting to the day pattern and parsing again in compareDates turns the
                    // purchase moment into midnight of its day. A coupon whose last day is the
                    // purchase day still matches through the equality test.
                    String dateSell = simpleDateFormat.format(mSell.getFecha());

                    if (!compareDates(cupon.getFechaDesde(), cupon.getFechaHasta(), dateSell)) {
                        cupon.setEnabled(false);
                    }
                } catch (Exception e) {
                    Log.d("Coupon date =====>", e.getMessage());
                }
            }
            // A redeemed coupon is disabled whatever the earlier checks decided.
            if (cupon.isCanjeado()) {
                 cupon.setEnabled(false);
            }

            generateCode39BarCode(cupon.getCodigo());

            // Selects barcode mode: highlights the bar toggle, resets the QR toggle to its normal
            // colours and icon, and redraws the code as Code 39.
            mcvBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mcvBar.setCardBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.colorPrimary));
                    mcvQr.setCardBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
                    tvBar.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvQr.setTextColor(AttrsUtils.getColorAttr(context, R.attr.colorSelectSecondary));
                    iconBar.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_barcode_white));
                    iconQr.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_qr_code_normal));

                    generateCode39BarCode(cupon.getCodigo());
                }
            });

            // Mirror of the bar handler. It highlights the QR toggle and draws the same code as a
            // QR image from its decimal string.
            mcvQr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mcvQr.setCardBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.colorPrimary));
                    mcvBar.setCardBackgroundColor(AttrsUtils.getColorAttr(context, R.attr.cardComment));
                    tvQr.setTextColor(ContextCompat.getColor(context, R.color.white));
                    tvBar.setTextColor(AttrsUtils.getColorAttr(context, R.attr.colorSelectSecondary));
                    iconQr.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_qr_code_white));
                    iconBar.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_barcode_normal));

                    generateQrCode(String.valueOf(cupon.getCodigo()));
                }
            });

            // Runs the bar handler right away, so a recycled view that was left in QR mode comes
            // back to barcode mode with matching toggle styling.
            mcvBar.callOnClick();

            // The description is the current complex's name, read from stored JSON. It stays empty
            // when no complex is stored.
            String description = "";
            Gson gson = new Gson();

            //Obtener el nombre del complejo
            String strComplejoActual = ApplicationData.getComplejoActual(context);
            if (!strComplejoActual.isEmpty()) {
                Complejo complejo = gson.fromJson(strComplejoActual, Complejo.class);
                description = complejo.getNombre();
            }

            tvTitle.setText(cupon.getMotivo());
            tvDescription.setText(description);

            //Obtener el nombre de la pelicula
            if (cupon.getPeliculaId() != 0) {
                Pelicula movie = getMovie(cupon.getPeliculaId());
                if (movie != null) {
                    tvMovie.setText("Película: " + movie.getNombre());

                    //Validar que el coupon tenga el mismo formato que la pelicula
                    if (cupon.getFormatoPelicula() != null && !cupon.getFormatoPelicula().equals(movie.getTipo())) {
                        cupon.setEnabled(false);
                    }
                }
            }

            //Obtener el nombre de la pelicula con su funcion
            if (cupon.getFuncionId() != 0) {
                Funcion function = getFunction(cupon.getFuncionId());
                if (function != null) {
                    Pelicula movie = getMovie(cupon.getPeliculaId());
                    if (movie != null) {
                        tvMovie.setText("Película: " + movie.getNombre());

                        //Validar que el coupon tenga el mismo formato que la pelicula
                        if (cupon.getFormatoPelicula() != null && !cupon.getFormatoPelicula().equals(movie.getTipo())) {
                            cupon.setEnabled(false);
                        }
                    }
                }
            }

            // The else branch sets alpha to 0.6 and the enabled branch restores it, so a recycled
            // view that showed a disabled coupon is not left dimmed.
            if (cupon.isEnabled()) {
                cvCoupon.setEnabled(true);
                cvCoupon.setAlpha(1f);
            } else {
                cvCoupon.setEnabled(false);
                cvCoupon.setAlpha(0.6f);
            }

            //Ocultar el tv de pelicula cuando no tiene id de pelicula y funcion
            if (cupon.getPeliculaId() == 0 && cupon.getFuncionId() == 0) {
                tvMovie.setVisibility(View.GONE);
            } else {
                tvMovie.setVisibility(View.VISIBLE);
            }

            //Determinar los rangos de fecha del cupon
            String day = "";
            // Builds the validity text from whichever bounds are non-empty: both, only the start,
            // or only the end. With neither, it stays empty and the label is hidden.
            if (cupon.getFechaDesde() != null && !cupon.getFechaDesde().isEmpty() &&
                    cupon.getFechaHasta() != null && !cupon.getFechaHasta().isEmpty()) {
                day = "Válido: Desde el " + cupon.getFechaDesde() + " hasta el " + cupon.getFechaHasta();
            } else if (cupon.getFechaDesde() != null && !cupon.getFechaDesde().isEmpty()) {
                day = "Válido: Desde el " + cupon.getFechaDesde();
            } else if (cupon.getFechaHasta() != null && !cupon.getFechaHasta().isEmpty()) {
                day = "Válido: Hastas el " + cupon.getFechaHasta();
            }

            // Like GONE above, the INVISIBLE state is undone when a later coupon needs the view.
            if (day.isEmpty()) {
                tvValid.setVisibility(View.INVISIBLE);
            } else {
                tvValid.setText(day);
                tvValid.setVisibility(View.VISIBLE);
            }

            tvCode.setText("Código cupón: " + cupon.getCodigo());

            //Determinar el estado del cupon
            if (cupon.isChecked()) {
                rlChecked.setVisibility(View.VISIBLE);
            } else {
                rlChecked.setVisibility(View.GONE);
            }

            // Taps do nothing on a disabled coupon. Checking shows the overlay and triggers
            // selectView's click; unchecking only hides the overlay. Nothing unchecks other
            // coupons, so several can be checked at once, and the listener sees the whole list
            // after each change.
            cvCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cupon.isEnabled()) {
                        if (!cupon.isChecked()) {
                            rlChecked.setVisibility(View.VISIBLE);
                            selectView.performClick();
                            cupon.setChecked(true);
                        } else {
                            rlChecked.setVisibility(View.GONE);
                            cupon.setChecked(false);
                        }
                        touchCouponListener.onTouchCouponRequest(CouponsAdapter.this.couponList);
                    }
                }
            });
        }

        /**
         * Converts the numeric code to a decimal string and URI-encodes it, which leaves digits
         * unchanged. It then encodes the string as Code 39 with a 400 by 150 size and copies the
         * matrix pixel by pixel. Ten white rows are added below, then ten above, so a 400 by 150
         * matrix ends as a 400 by 170 image.
         */
        private void generateCode39BarCode(long value) {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                BitMatrix bitMatrix = multiFormatWriter.encode(Uri.encode(String.valueOf(value), "utf-8"), BarcodeFormat.CODE_39, 400, 150);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }

                int paddingBottom = 10;

                //add padding bottom to bitmap
                bmp = addPaddingBottomForBitmap(bmp, paddingBottom);
                int paddingTop = 10;

                //add padding top to bitmap
                bmp = addPaddingTopForBitmap(bmp, paddingTop);

                // Both code generators load into the same image view, so whichever ran last
                // decides what is shown.
                Glide.with(context)
                        .load(bmp)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivCode);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        /**
         * Encodes the text as a 150 by 150 QR matrix into an RGB_565 bitmap, which has no alpha
         * channel, with no extra padding added.
         */
        private void generateQrCode(String myCodeText) {
            QRCodeWriter writer = new QRCodeWriter();
            try {
                BitMatrix bitMatrix = writer.encode(myCodeText, BarcodeFormat.QR_CODE, 150, 150);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                Glide.with(context)
                        .load(bmp)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivCode);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns true when checkDate falls inside the range with both ends included, since
         * before-or-equal and after-or-equal are both accepted. If any string fails to parse, it
         * returns false, which disables the coupon. A null argument instead throws to the catch in
         * bindType.
         */
        private boolean compareDates(String startDate, String endDate, String checkDate ){
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                Date start = simpleDateFormat.parse(startDate);
                Date end = simpleDateFormat.parse(endDate);
                Date check = simpleDateFormat.parse(checkDate);

                if ((start.before(check) || start.equals(check)) && (end.equals(check) || end.after(check))){
                    Log.i("Fecha =====>", "Fecha de cupón válida");
                    return true;
                } else {
                    Log.i("Fecha =====>", "Fecha de cupón inválida");
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Loads the movie from the local DAO; callers check the result for null before using it.
         */
        private Pelicula getMovie(int id) {
            PeliculasDAO peliculasDAO = PeliculasDAO.getInstance(context);
            Pelicula pelicula = peliculasDAO.getPelicula(id);
            return pelicula;
        }

        /**
         * Loads the function from the local DAO; the caller checks the result for null.
         */
        private Funcion getFunction(int id) {
            FuncionesDAO funcionesDAO = FuncionesDAO.getInstance(context);
            Funcion funcion = funcionesDAO.getFuncion(id);
            return funcion;
        }

        /**
         * Returns a new ARGB_8888 bitmap that is padding rows taller, filled white, with the
         * source drawn starting at row padding. This leaves a white band on top, and the input
         * bitmap is not changed.
         */
        public Bitmap addPaddingTopForBitmap(Bitmap bmp, int padding) {
            //Create a new bitmap with new height
            Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight() + padding, Bitmap.Config.ARGB_8888);

            //Set background Of new bitmap
            Canvas canvas = new Canvas(bmpWithBorder);
            canvas.drawColor(Color.WHITE);

            //Draw original bitmap on canvas of new bitmap at top padding
            canvas.drawBitmap(bmp, 0, padding, null);
            return bmpWithBorder;
        }

        /**
         * Same as the top variant, but the source is drawn at row zero, so the extra white rows
         * end up at the bottom.
         */
        public Bitmap addPaddingBottomForBitmap(Bitmap bmp, int padding) {
            //Create a new bitmap with new height
            Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight() + padding, Bitmap.Config.ARGB_8888);

            //Set background Of new bitmap
            Canvas canvas = new Canvas(bmpWithBorder);
            canvas.drawColor(Color.WHITE);

            //Draw original bitmap on canvas of new bitmap at the top, leaving the padding below
            canvas.drawBitmap(bmp, 0, 0, null);
            return bmpWithBorder;
        }
    }

    /**
     * Ignores the coupon it is bound to and only wires its two buttons to the scan and manual-code
     * listeners.
     */
    public class ViewHolderCamera extends ViewHolder {

        private ImageView ivPlus, ivCamera;

        private ViewHolderCamera(View view) {
            super(view);

            ivPlus = view.findViewById(R.id.ivPlus);
            ivCamera = view.findViewById(R.id.ivCamera);

        }

        @Override
        public void bindType(final Cupon cupon) {

            ivPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    touchCodeCouponListener.onTouchCodeCouponRequest();
                }
            });

            ivCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    touchScanCouponListener.onTouchScanCouponRequest();
                }
            });

        }

    }

    /**
     * View type 0 inflates a coupon card; any other value inflates the add-coupon entry.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
            return new ViewHolderCoupon(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_coupon, parent, false);
            return new ViewHolderCamera(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.bindType(couponList.get(position));
    }

    @Override
    public int getItemCount() {

        return couponList.size();
    }

    /**
     * The coupon's own type field picks the holder kind built in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {

        return couponList.get(position).getType();
    }

    /**
     * Replaces the contents of the held list rather than the reference, then redraws every entry.
     * Checked and enabled state live on the Cupon objects, so they come with the new data.
     */
    public void swap(List<Cupon> data) {
        couponList.clear();
        couponList.addAll(data);
        notifyDataSetChanged();
    }
}
