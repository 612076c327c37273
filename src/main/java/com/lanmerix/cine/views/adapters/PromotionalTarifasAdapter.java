/*
 * Binds a promotion's fare selections to rows with plus and minus buttons, and keeps each row's
 * coupons, validation requests and remaining-seat counts in step with those taps. A plus tap only
 * raises ITouchAddPromotionListener. The count actually rises in addPromotion, which records
 * either the coupon's discount or a plain validation entry built from the promotion JSON. A minus
 * tap undoes the newest addition in place, hands its coupon back through IGoBackCouponToList and
 * reports the freed seats. Availability comes from VentaTarifasFragment, as one global total or
 * per seat type when multipleType is set, and price changes go to IPromoTarifasClick.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.VentaTarifasFragment;
import com.lanmerix.cine.interfaces.IPromoTarifasClick;
import com.lanmerix.cine.models.Cupon;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class PromotionalTarifasAdapter extends RecyclerView.Adapter<PromotionalTarifasAdapter.TarifaView>{

    /**
     * The list is held by reference, so swap, getSeleccionTarifas and the row taps all work on the
     * same instance the caller passed in, and quantity changes made here are visible to the
     * caller.
     */
    private ArrayList<SeleccionTarifa> mSeleccionTarifas;
    private Context mContext;
    private int mCantidadTotalButacas;
    private IPromoTarifasClick tarifasClickListener;
    private ITouchAddPromotionListener touchAddPromotionListener;
    private IGoBackCouponToList goBackCouponToList;
    private INotifyAvailableTickets notifyAvailableTickets;
    private VentaTarifasFragment ventaTarifasFragment;
    /**
     * When true, availability and totals are tracked per seat type through the fragment instead of
     * through one global count and the INotifyAvailableTickets callback.
     */
    private boolean multipleType;
    /**
     * Promotion JSON and id from the latest addPromotion call. setTicketDiscount parses this JSON
     * to build each coupon's validation request, so a minus tap reuses whatever addPromotion last
     * stored.
     */
    private String jsonPromo;
    private long idPromotion;

    /**
     * Always shows two decimals and at least one integer digit; for example 7.5 becomes "7.50" and
     * 0.5 becomes "0.50".
     */
    private NumberFormat formatDouble;

    /**
     * Raised on a plus tap that passes the seat and quantity checks; the adapter does not change
     * the quantity at that point.
     */
    public interface ITouchAddPromotionListener{
        void onTouchAddPromotionCouponRequest(SeleccionTarifa seleccionTarifa, int position);
    }

    public interface IGoBackCouponToList{
        void onGoBackCouponToList(Cupon cupon);
    }

    public interface INotifyAvailableTickets{
        void onNotifyAvailableTickets(int totalDisponibles);
    }

    public PromotionalTarifasAdapter(Context context, ArrayList<SeleccionTarifa> seleccionTarifas, int cantidadTotalButacas,
                                     IPromoTarifasClick tarifasClickListener, ITouchAddPromotionListener touchAddPromotionListener,
                                     IGoBackCouponToList goBackCouponToList, INotifyAvailableTickets notifyAvailableTickets,
                                     VentaTarifasFragment ventaTarifasFragment, boolean multipleType) {
        mSeleccionTarifas = seleccionTarifas;
        mContext = context;
        mCantidadTotalButacas = cantidadTotalButacas;
        this.formatDouble = new DecimalFormat("#0.00");
        this.tarifasClickListener = tarifasClickListener;
        this.touchAddPromotionListener = touchAddPromotionListener;
        this.goBackCouponToList = goBackCouponToList;
        this.notifyAvailableTickets = notifyAvailableTickets;
        this.ventaTarifasFragment = ventaTarifasFragment;
        this.multipleType = multipleType;

    }

    /**
     * Replaces the contents of the existing list rather than the reference, then rebinds every
     * row.
     */
    public void swap(ArrayList<SeleccionTarifa> datos){
        mSeleccionTarifas.clear();
        mSeleccionTarifas.addAll(datos);
        notifyDataSetChanged();
    }

    public ArrayList<SeleccionTarifa> getSeleccionTarifas(){
        return mSeleccionTarifas;
    }

    /**
     * Removes at most one validation request: the last one in the list whose coupon id equals the
     * coupon's id. Nothing changes if none match.
     */
    private void deleteFromList(SeleccionTarifa seleccionTarifa, Cupon cupon) {
        ValidacionesRequest validacionesRequest = null;

        for (ValidacionesRequest val : seleccionTarifa.getValidacionesRequestList()){
            if (val.getCouponId() == cupon.getId()){
                validacionesRequest = val;
            }
        }
        if (validacionesRequest != null) {
            seleccionTarifa.getValidacionesRequestList().remove(validacionesRequest);
        }

    }

    public class TarifaView extends RecyclerView.ViewHolder implements View.OnClickListener{

        public CustomTextViewBold tvDescripcionTarifa;
        public CustomTextView tvDisponibles;
        public ImageView icButaca;
        public CustomTextView tvTipoTarifa;
        public CustomTextView tvPrecio;
        public EditText etCantidad;
        public ImageButton btnDisminuir;
        public ImageButton btnAumentar;

        public TarifaView(View itemView) {
            super(itemView);

            tvDescripcionTarifa = itemView.findViewById(R.id.tv_descripcion_tarifa);
            tvDisponibles = itemView.findViewById(R.id.tv_disponibles);
            icButaca = itemView.findViewById(R.id.ic_tipo_butaca);
            tvTipoTarifa = itemView.findViewById(R.id.tv_tipo_tarifa);
            tvPrecio = itemView.findViewById(R.id.tv_precio_tarifa);
            etCantidad = itemView.findViewById(R.id.et_cantidad);
            btnDisminuir = itemView.findViewById(R.id.fabRemove);
            btnAumentar = itemView.findViewById(R.id.fabAdd);

            btnDisminuir.setOnClickListener(this);
            btnAumentar.setOnClickListener(this);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // NO_POSITION is returned while the row is detached or the data is being updated, so
            // the tap is ignored rather than indexing the list with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (view.getId() == btnAumentar.getId()) {
                SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(position);
                // The request is raised only while seats remain and fewer than 10 tickets are
                // chosen for this fare; with 10 already selected the tap does nothing.
                if (getDisponibles(seleccionTarifa) > 0 && seleccionTarifa.getCantidad() < 10 ) {
                    touchAddPromotionListener.onTouchAddPromotionCouponRequest(seleccionTarifa, position);
                }
            }

            if (view.getId() == btnDisminuir.getId()) {
                SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(position);
                if (seleccionTarifa.getCantidad() > 0) {

                    int cantidadGratis;

                    // Fares with a minimum above 1 are sold in blocks of that size, so the whole
                    // block is removed; for example, a minimum of 3 takes a quantity of 6 down to
                    // 3 and frees 3 seats. A minimum of 0 or 1 removes one ticket.
                    if (seleccionTarifa.getTarifa().getCantidadMinima() > 1) {
                        cantidadGratis = seleccionTarifa.getTarifa().getCantidadMinima();
                        seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() - seleccionTarifa.getTarifa().getCantidadMinima());
                    } else {
                        seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() - 1);
                        cantidadGratis = 1;
                    }

                    // Undoes the newest coupon: its price is recalculated with val false so the
                    // listener is told of a removal, then the coupon is handed back, dropped from
                    // the row, and its validation request deleted.
                    if(seleccionTarifa.getCoupons() != null && !seleccionTarifa.getCoupons().isEmpty()) {
                        Cupon cuponToReturn = seleccionTarifa.getCoupons().get(seleccionTarifa.getCoupons().size() - 1);
                        setTicketDiscount(seleccionTarifa, cuponToReturn, false);
                        goBackCouponToList.onGoBackCouponToList(cuponToReturn);
                        seleccionTarifa.getCoupons().remove(seleccionTarifa.getCoupons().size() - 1);
                        deleteFromList(seleccionTarifa, cuponToReturn);
                    }else{
                        // Without coupons, the row's entries come from the coupon-less branch of
                        // addPromotion, so the most recent validation request is dropped instead.
                        seleccionTarifa.getValidacionesRequestList().remove(seleccionTarifa.getValidacionesRequestList().get(seleccionTarifa.getValidacionesRequestList().size() - 1));
                    }

                    etCantidad.setText(String.valueOf(seleccionTarifa.getCantidad()));

                    String stringDisponible;
                    if (!multipleType) {
                        stringDisponible = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
                        // The freed block is added to the current availability before it is
                        // reported; with 4 available and a block of 2 removed, 6 is reported.
                        notifyAvailableTickets.onNotifyAvailableTickets(getDisponibles(seleccionTarifa) + cantidadGratis);
                    }
                    else{
                        stringDisponible = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
                        // The fragment may have no promo fare for this seat type, in which case no
                        // total is updated.
                        Tarifa tarifa = ventaTarifasFragment.getPromoTarifaByTipoButacaId(seleccionTarifa.getTarifa().getTipoButacaId());
                        if (tarifa != null){
                            // In multiple-type mode the per-type fare totals are updated directly
                            // instead of notifying the listener, with the freed seats added back.
                            tarifa.setTotales(getDisponibles(seleccionTarifa) + cantidadGratis);
                        }
                    }
                    tvDisponibles.setText(stringDisponible);
                    // Rebinding every row lets other rows of the same seat type pick up the new
                    // availability and plus-button state.
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public TarifaView onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo_tarifa, parent, false);
        return new TarifaView(view);
    }

    @Override
    public void onBindViewHolder(TarifaView holder, int position) {
        SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(position);

        CustomTextViewBold tvDescripcionTarifa = holder.tvDescripcionTarifa;
        CustomTextView tvDisponibles = holder.tvDisponibles;
        ImageView icButaca = holder.icButaca;
        CustomTextView tvTipoTarifa = holder.tvTipoTarifa;
        CustomTextView tvPrecio = holder.tvPrecio;
        EditText etCantidad = holder.etCantidad;
        ImageButton btnAumentar = holder.btnAumentar;

        // The tint is applied on every bind because holders are reused across rows.
        icButaca.setColorFilter(ContextCompat.getColor(mContext, R.color.icons_generic));

        if (seleccionTarifa != null) {

            tvDescripcionTarifa.setText(seleccionTarifa.getTarifa().getDescripcion());
            tvTipoTarifa.setText(seleccionTarifa.getTarifa().getTipoTarifa());
            // Produces text such as the price label followed by "12.50", wrapped in parentheses.
            tvPrecio.setText("(" + mContext.getString(R.string.text_precio) + formatDouble.format(seleccionTarifa.getTarifa().getPrecio()) + ")" );
            etCantidad.setText(String.valueOf(seleccionTarifa.getCantidad()));

            String stringDisponible;
            if(!multipleType) {
                stringDisponible = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
                // The plus button is disabled and greyed when a full block of the fare's minimum
                // no longer fits; for example, a minimum of 2 with 1 seat available. Both states
                // are set explicitly because a recycled holder keeps the previous row's state.
                if (seleccionTarifa.getTarifa().getCantidadMinima() > getDisponibles(seleccionTarifa)){
                    btnAumentar.setClickable(false);
                    btnAumentar.setBackground(mContext.getDrawable(R.drawable.grey_circle));
                }
                else{
                    btnAumentar.setClickable(true);
                    btnAumentar.setBackground(mContext.getDrawable(R.drawable.circle));
                }

            }
            else{
                stringDisponible = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
                if (seleccionTarifa.getTarifa().getCantidadMinima() > getDisponibles(seleccionTarifa)){
                    btnAumentar.setClickable(false);
                    btnAumentar.setBackground(mContext.getDrawable(R.drawable.grey_circle));
                }
                else{
                    btnAumentar.setClickable(true);
                    btnAumentar.setBackground(mContext.getDrawable(R.drawable.circle));
                }
            }
            tvDisponibles.setText(stringDisponible);

        }
    }

    // Seats still available: the global total, or per seat type when promotions mix types
    private int getDisponibles(SeleccionTarifa seleccionTarifa) {
        // In single mode the fragment's global seat count is returned unchanged.
        if (!multipleType) {
            return ventaTarifasFragment.getCantidadTotalButacas();
        } else {
            // In multiple mode, the seat type's promo total is reduced by sold and temporarily
            // sold tickets; for example, 20 - 5 - 3 gives 12.
            return ventaTarifasFragment.getTotalPromoTicketsByTipoButacaId(seleccionTarifa.getTarifa().getTipoButacaId())
                    - seleccionTarifa.getTarifa().getVendidas() - seleccionTarifa.getTarifa().getVendidasTemporales();
        }
    }

    @Override
    public int getItemCount() {
        return mSeleccionTarifas.size();
    }

    /**
     * Applies one addition to the row at the given position, which must be a valid index.
     * jsonPromo and idPromo are stored first because setTicketDiscount reads them. The quantity
     * then rises by one block, and availability falls by the same block before the coupon or plain
     * entry is recorded.
     */
    public void addPromotion(int position, Cupon cupon, String jsonPromo, long idPromo) {
        this.jsonPromo = jsonPromo;
        this.idPromotion = idPromo;
        SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(position);
        int cantidadGratis;

        if(seleccionTarifa.getTarifa().getCantidadMinima() > 1) {
            cantidadGratis = seleccionTarifa.getTarifa().getCantidadMinima();
            seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() + seleccionTarifa.getTarifa().getCantidadMinima());
        }else{
            seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() + 1);
            cantidadGratis = 1;
        }

        if (!multipleType) {
            // Reports the current availability minus the block just added; with 10 available and a
            // block of 2, 8 is reported.
            notifyAvailableTickets.onNotifyAvailableTickets(getDisponibles(seleccionTarifa) - cantidadGratis);
        }
        else{
            Tarifa tarifa = ventaTarifasFragment.getPromoTarifaByTipoButacaId(seleccionTarifa.getTarifa().getTipoButacaId());
            if (tarifa != null){
                tarifa.setTotales(getDisponibles(seleccionTarifa) - cantidadGratis);
            }
        }

        if (cupon != null) {
            seleccionTarifa.getCoupons().add(cupon);
            setTicketDiscount(seleccionTarifa, cupon, true);
        }else{
            // Without a coupon, the promotion JSON alone becomes the validation request, tagged
            // with the promotion id, and no price change is sent to the listener.
            ValidacionesRequest v = new Gson().fromJson(this.jsonPromo, ValidacionesRequest.class);
            v.setIdPromocion(idPromotion);
            seleccionTarifa.getValidacionesRequestList().add(v);
        }

        notifyDataSetChanged();
    }

    /**
     * A null unit, or a unit other than percent or currency, leaves prices and requests untouched.
     */
    private void setTicketDiscount(SeleccionTarifa seleccionTarifa, Cupon cupon, boolean val) {
        if (cupon.getCouponUnity() != null) {
            switch (cupon.getCouponUnity()) {
                case PORCENTAJE_TARIFA:
                    setTicketPercent(seleccionTarifa, cupon, val);
                    break;
                case MONEDA_TARIFA:
                    setTicketValue(seleccionTarifa, cupon, val);
                    break;
                default:
                    break;
            }
        }
    }

    private void setTicketPercent(SeleccionTarifa seleccionTarifa, Cupon cupon, boolean val) {

        // The price covers the whole block; Math.max counts a minimum of 0 as one ticket.
        double precioTicket = seleccionTarifa.getTarifa().getPrecio() * Math.max(1, seleccionTarifa.getTarifa().getCantidadMinima());
        double descuento = (cupon.getDescuento() * precioTicket) / 100;
        double precioFinal;

        ValidacionesRequest request = new Gson().fromJson(this.jsonPromo, ValidacionesRequest.class);
        request.setCouponId(cupon.getId());

        // A maximum of -1 means the discount is not capped
        if (cupon.getTopeMaximo() != -1) {
            // Worked example: a price of 80 with a block of 2 gives 160, and 25% gives 40. A cap
            // of 30 is not above 40, so the final price is 130 and 30 is recorded. A cap of 50
            // gives 120 and records 40.
            if(cupon.getTopeMaximo() > descuento) {
                precioFinal = precioTicket - descuento;
                request.setDescuento(descuento);
            }else{
                precioFinal = precioTicket - cupon.getTopeMaximo();
                request.setDescuento(cupon.getTopeMaximo());
            }
        }else{
            precioFinal = precioTicket - descuento;
            request.setDescuento(descuento);
        }

        cupon.setDiscount(descuento);
        // val true marks an addition and false a removal; the listener receives the block's final
        // price in both cases.
        tarifasClickListener.onClickModificarCantidadPromo(val, precioFinal);

        // Only additions record a request; on removal, the matching request is taken out
        // afterwards by deleteFromList.
        if (val){
            request.setIdPromocion(idPromotion);
            seleccionTarifa.getValidacionesRequestList().add(request);
        }

    }

    private void setTicketValue(SeleccionTarifa seleccionTarifa, Cupon cupon, boolean val) {
        double precioFinal;

        ValidacionesRequest request = new Gson().fromJson(this.jsonPromo, ValidacionesRequest.class);
        request.setCouponId(cupon.getId());

        // A negative amount is flipped to positive on the coupon itself, so later calls with the
        // same coupon see the positive value.
        if(cupon.getDescuento() < 0){
            cupon.setDescuento(cupon.getDescuento() * (-1));
        }

        double precioTicket = seleccionTarifa.getTarifa().getPrecio()* Math.max(1, seleccionTarifa.getTarifa().getCantidadMinima());
        precioFinal = precioTicket - cupon.getDescuento();
        request.setDescuento(cupon.getDescuento());


        cupon.setDiscount((double) cupon.getDescuento());

        // The final price is floored at zero: a price of 40 with 50 off gives 0, while the request
        // still records 50.
        precioFinal = precioFinal < 0 ? 0 : precioFinal;

        tarifasClickListener.onClickModificarCantidadPromo(val, precioFinal);

        if (val){
            request.setIdPromocion(idPromotion);
            seleccionTarifa.getValidacionesRequestList().add(request);
        }
    }



}
