/*
 * Shows a list of purchases (Venta) in a RecyclerView, one item_compra card per entry.
 * onCreateViewHolder inflates a card, and CompraView looks up its child views once and handles
 * their clicks. onBindViewHolder fills those views from the Venta at that position. When the
 * function id or the movie id is -1, the card shows defaults, a placeholder image and no type,
 * room or status rows. Otherwise it shows format, room and a status header built from the exchange
 * flag and the show time. The adapter and its holders read the same mVentas list, so click
 * positions must still match that list.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.ItemVentaActivity;
import com.lanmerix.cine.daos.EntradasDAO;
import com.lanmerix.cine.fragments.CodigoCanjeFragment;
import com.lanmerix.cine.models.Venta;
import com.lanmerix.cine.utils.DateUtils;
import com.lanmerix.cine.utils.Utils;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.WordUtils;

public class ComprasAdapter extends RecyclerView.Adapter<ComprasAdapter.CompraView>{

    private Context mContext;
    private AQuery mAq;
    private ArrayList<Venta> mVentas;
    /**
     * The "#0.00" pattern keeps at least one integer digit and exactly two decimals: 5 becomes
     * "5.00" and 0.5 becomes "0.50". Separators follow the default locale.
     */
    private NumberFormat formatDouble = null;

    private EntradasDAO entradasDAO = null;
    /**
     * Needed for its support FragmentManager, which shows the exchange-code dialog.
     */
    private AppCompatActivity mActivity;

    public ComprasAdapter(Context context, ArrayList<Venta> ventas, AppCompatActivity activity) {

        super();

        // Keeps the caller's list itself, not a copy, so binding and clicks see whatever that list
        // holds at that moment.
        mVentas = ventas;
        mContext = context;

        mAq = new AQuery(context);

        formatDouble = new DecimalFormat("#0.00");
        entradasDAO = EntradasDAO.getInstance(mContext);

        mActivity = activity;
    }

    @Override
    public CompraView onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passes parent so the card's layout params apply, with attachToRoot false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compra, parent, false);

        return new CompraView(view);
    }

    @Override
    public void onBindViewHolder(CompraView holder, int position) {

        Venta venta = mVentas.get(position);

        //TextViews
        CustomTextViewBold tvTituloPelicula = holder.tvTituloPelicula;
        ImageView icEstadoCompra = holder.icEstadoCompra;
        CustomTextView tvCanjeada = holder.tvCanjeada;
        CustomTextView tvFinalizada = holder.tvFinalizada;
        ImageView imgPoster = holder.imgPoster;
        CustomTextView tvFechaHoraFuncion = holder.tvFechaHoraFuncion;
        CustomTextView tvTipoFuncion = holder.tvTipoFuncion;
        CustomTextView tvSala = holder.tvSala;
        CustomTextView tvOrigin = holder.tvOrigin;
        CustomTextView tvGateway = holder.tvGateway;
        CustomTextView tvTotal = holder.tvTotal;


        //Layouts
        View layoutHeader =  holder.layoutHeader;

        //Botones
        View btnCodigoCanje = holder.btnCodigoCanje;
        View btnDetalle = holder.btnDetalle;


        //LinearLayout
        LinearLayout llSale = holder.llSale;
        LinearLayout llType = holder.llType;
        LinearLayout llOrigin = holder.llOrigin;
        LinearLayout llGateway = holder.llGateway;
        LinearLayout llStateBuy = holder.llStateBuy;


        // A null entry skips all binding for this holder.
        if(venta != null){

            // Starts true, so a show date that is missing or can't be parsed counts as a finished
            // show.
            boolean funcionFinalizo = true;

            // Either id being -1 selects the fallback card, which has no status logic and uses
            // default texts wherever a field is null or empty.
            if(venta.getFunctionId() == -1 || venta.getMovieId() == -1){

                //Colocamos el detalle de la compra si tiene o valores por defecto

                if(venta.getMovieName() != null && ! venta.getMovieName().isEmpty()){
                    tvTituloPelicula.setText(venta.getMovieName());
                }else{
                    tvTituloPelicula.setText(R.string.title_default_compra);
                }


                if(venta.getFunctionDate() != null && !venta.getFunctionDate().isEmpty()){
                    tvFechaHoraFuncion.setText(venta.getFunctionDate());
                }else{
                    tvFechaHoraFuncion.setText(" - ");
                }

                // Holders are recycled, so each row's visibility is set in both branches; the
                // other branch sets these rows back to VISIBLE.
                llType.setVisibility(View.GONE);

                llSale.setVisibility(View.GONE);

                if(venta.getOrigin() != null && ! venta.getOrigin().isEmpty()){

                    // Capitalizes the first letter of each whitespace-separated word, so "web app"
                    // becomes "Web App"; other letters are left as they are.
                    String  uppercaseWords = WordUtils.capitalize(venta.getOrigin());
                    tvOrigin.setText(uppercaseWords);
                    llOrigin.setVisibility(View.VISIBLE);
                }else{

                    llOrigin.setVisibility(View.GONE);
                }

                if(venta.getGateway() != null && ! venta.getGateway().isEmpty()){
                    String  uppercaseWords = WordUtils.capitalize(venta.getGateway());
                    tvGateway.setText(uppercaseWords);
                    llGateway.setVisibility(View.VISIBLE);
                }else{

                    llGateway.setVisibility(View.GONE);
                }

                // A total of 12.5 shows as "$12.50".
                tvTotal.setText("$" + formatDouble.format(venta.getTotal()));


                //Se muestra el botón del código de canje
                btnCodigoCanje.setVisibility(View.VISIBLE);
                btnCodigoCanje.setEnabled(true);

                // The status row is hidden here, so its header color, texts and icon are not
                // updated in this branch.
                llStateBuy.setVisibility(View.GONE);

                //Cargamos la imagen por defecto
                imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);

                Picasso.get().load(R.drawable.placeholder_candy).into(imgPoster);

            }else{


                tvTituloPelicula.setText(venta.getMovieName());

                tvFechaHoraFuncion.setText(venta.getFunctionDate());


                String textoSubtitulada = mContext.getResources().getString(R.string.text_subtitulada);
                // With format "2D" and a subtitled show, the text becomes "2D/" followed by the
                // text_subtitulada string.
                String textoDoblado = venta.isSubtitle() ? textoSubtitulada : mContext.getResources().getString(R.string.text_doblada);

                tvTipoFuncion.setText(venta.getFormat() + "/" + textoDoblado);
                llType.setVisibility(View.VISIBLE);

                // Concatenating with "" makes setText receive a String, so a numeric room is shown
                // as text and not taken as a resource id.
                tvSala.setText("" + venta.getMovieTheater());
                llSale.setVisibility(View.VISIBLE);

                if(venta.getOrigin() != null && ! venta.getOrigin().isEmpty()){

                    String  uppercaseWords = WordUtils.capitalize(venta.getOrigin());
                    tvOrigin.setText(uppercaseWords);
                    llOrigin.setVisibility(View.VISIBLE);
                }else{

                    llOrigin.setVisibility(View.GONE);
                }

                if(venta.getGateway() != null && ! venta.getGateway().isEmpty()){
                    String  uppercaseWords = WordUtils.capitalize(venta.getGateway());
                    tvGateway.setText(uppercaseWords);
                    llGateway.setVisibility(View.VISIBLE);
                }else{

                    llGateway.setVisibility(View.GONE);
                }

                tvTotal.setText("$" + formatDouble.format(venta.getTotal()));


                try {
                    //Verificamos si ha finilizado la función de cine
                    //Se comparan las fecha actual con la fecha de la función

                    Calendar funcionDate = DateUtils.stringFuncionCompraToCalendar(venta.getFunctionDate());
                    // A null parse result leaves funcionFinalizo true.
                    if(funcionDate != null){

                        Calendar fechaActual = Calendar.getInstance();

                        // Takes the difference in minutes between the show date and now, as
                        // Utils.getDateDiff computes it.
                        long duracionTotal = Utils.getDateDiff(DateUtils.calendarToDate(funcionDate),
                                DateUtils.calendarToDate(fechaActual), TimeUnit.MINUTES);


                        // Any result under 120 keeps the show unfinished, including a negative
                        // one. A result of 90 clears the flag, while 120 or more leaves it set.
                        if(duracionTotal < 120){

                            funcionFinalizo = false;
                        }
                    }

                }catch (Exception e){
                    // Any failure in parsing or in the difference is only printed, and the show
                    // stays marked finished.
                    e.printStackTrace();
                }


                // In this branch the code button is shown and enabled whatever the status.
                btnCodigoCanje.setVisibility(View.VISIBLE);

                btnCodigoCanje.setEnabled(true);


                // Four cases: exchanged and not finished uses ic_done; exchanged and finished uses
                // ic_done_all; not exchanged and finished uses ic_highlight_off. Each of these
                // uses the compra_canjeada color. Not exchanged and not finished is the only case
                // with the compra_no_canjeada color and ic_access_time.
                if(venta.isExchange()){

                    layoutHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.compra_canjeada));

                    tvCanjeada.setText(mContext.getResources().getString(R.string.text_canjeada));

                    if(!funcionFinalizo){

                        tvFinalizada.setText(mContext.getResources().getString(R.string.text_funcion_no_finalizo));

                        icEstadoCompra.setImageResource(R.mipmap.ic_done_white_18dp);

                    }else{

                        tvFinalizada.setText(mContext.getResources().getString(R.string.text_funcion_finalizo));

                        icEstadoCompra.setImageResource(R.mipmap.ic_done_all_white_18dp);

                    }

                }else{

                    tvCanjeada.setText(mContext.getResources().getString(R.string.text_no_canjeada));

                    if(funcionFinalizo){
                        layoutHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.compra_canjeada));

                        tvFinalizada.setText(mContext.getResources().getString(R.string.text_funcion_finalizo));

                        icEstadoCompra.setImageResource(R.mipmap.ic_highlight_off_white_18dp);

                    }else{

                        btnCodigoCanje.setVisibility(View.VISIBLE);

                        btnCodigoCanje.setEnabled(true);

                        layoutHeader.setBackgroundColor(ContextCompat.getColor(mContext, R.color.compra_no_canjeada));

                        tvFinalizada.setText(mContext.getResources().getString(R.string.text_funcion_no_finalizo));

                        icEstadoCompra.setImageResource(R.mipmap.ic_access_time_white_18dp);
                    }
                }

                llStateBuy.setVisibility(View.VISIBLE);

                // With no poster URL, the image view is not set here.
                if(venta.getMovieImage() != null && ! venta.getMovieImage().isEmpty()){

                    imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    try{

                        // AQuery loads the trimmed URL with memory and file caching, scaled to a
                        // target width of 200, and falls back to R.drawable.placeholder.
                        mAq.id(imgPoster).progress(R.drawable.progress_drawable).image(venta.getMovieImage().trim(), true, true, 200, R.drawable.placeholder);
                    }catch (Exception e){

                        e.printStackTrace();
                    }
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        return mVentas.size();
    }


    /**
     * A non-static inner class, so onClick can reach the adapter's list, context and activity.
     */
    public class CompraView extends RecyclerView.ViewHolder implements View.OnClickListener{

        //TextViews
        public CustomTextViewBold tvTituloPelicula;
        public ImageView icEstadoCompra;
        public CustomTextView tvCanjeada;
        public CustomTextView tvFinalizada;
        public ImageView imgPoster;
        public CustomTextView tvFechaHoraFuncion;
        public CustomTextView tvTipoFuncion;
        public CustomTextView tvSala;
        public CustomTextView tvTotal;
        public CustomTextView tvOrigin;
        public CustomTextView tvGateway;

        //Layouts
        public View layoutHeader;

        //Botones
        public View btnDetalle;
        public View btnCodigoCanje;


        //LinearLayout
        public LinearLayout llSale;
        public LinearLayout llType;

        public LinearLayout llOrigin;
        public LinearLayout llGateway;

        public LinearLayout llStateBuy;

        public CompraView(View view) {
            super(view);

            tvTituloPelicula = view.findViewById(R.id.tv_titulo_pelicula);
            icEstadoCompra = view.findViewById(R.id.img_estado_compra);
            tvCanjeada = view.findViewById(R.id.tv_canjeada);
            tvFinalizada = view.findViewById(R.id.tv_finalizada);
            imgPoster = view.findViewById(R.id.img_poster);
            tvFechaHoraFuncion = view.findViewById(R.id.tv_fecha_hora_funcion);
            tvTipoFuncion = view.findViewById(R.id.tv_tipo_funcion);
            tvSala = view.findViewById(R.id.tv_sala);
            tvTotal = view.findViewById(R.id.tv_total);

            tvOrigin = view.findViewById(R.id.tv_origin);
            tvGateway= view.findViewById(R.id.tv_gateway);

            //Layouts
            layoutHeader = view.findViewById(R.id.layout_compra_header);


            //Botones
            btnDetalle = view.findViewById(R.id.btn_detalle);
            btnCodigoCanje = view.findViewById(R.id.btn_code);

            llSale = view.findViewById(R.id.layout_sala);
            llType = view.findViewById(R.id.layout_tipo_funcion);

            llOrigin = view.findViewById(R.id.layout_origin);
            llGateway = view.findViewById(R.id.layout_gateway);

            llStateBuy = view.findViewById(R.id.layout_estado_compra);



            btnDetalle.setOnClickListener(this);
            btnCodigoCanje.setOnClickListener(this);
            // The card root also reports clicks here, but onClick only acts on the two button ids.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Reads the position when the click happens, not when the card was bound, so the item
            // follows later moves in the list.
            Venta item = mVentas.get(getAdapterPosition());

            if(item != null) {

                if (view.getId() == btnDetalle.getId()) {

                    Intent intent = new Intent(mContext, ItemVentaActivity.class);
                    // Venta must be Parcelable or Serializable for this putExtra overload; it
                    // travels under the key "venta".
                    intent.putExtra("venta", item);
                    mContext.startActivity(intent);
                }

                if (view.getId() == btnCodigoCanje.getId()) {

                    FragmentManager fm = mActivity.getSupportFragmentManager();
                    CodigoCanjeFragment codigoCanjeFragment = new CodigoCanjeFragment();
                    // The dialog gets its data before show. For fallback purchases, the name and
                    // date may be null or empty.
                    codigoCanjeFragment.setData(item.getMovieName(), item.getFunctionDate(), item.getBarcode());
                    codigoCanjeFragment.show(fm, "");

                }

            }
        }
    }

}
