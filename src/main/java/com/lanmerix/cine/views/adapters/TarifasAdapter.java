/*
 * Shows one row per fare with its price, chosen quantity and free seats, and lets the user raise
 * or lower each quantity with plus and minus buttons. Free seats come from the owning
 * VentaTarifasFragment: one shared total when multipleType is false, or a total per seat type when
 * it is true. Each click changes the SeleccionTarifa in place, reports it through ITarifasClick,
 * and updates the seat count through INotifyAvailableTickets or the fragment's Tarifa. It then
 * rebinds every row so all availability labels and add-button states follow the new count.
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

import com.lanmerix.cine.R;
import com.lanmerix.cine.fragments.VentaTarifasFragment;
import com.lanmerix.cine.interfaces.ITarifasClick;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.Tarifa;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class TarifasAdapter extends RecyclerView.Adapter<TarifasAdapter.TarifaView> {

	private Context mContext;
	/**
	 * Held by reference, not copied: swap and the click handler change this same list and its
	 * elements, so the caller's list and getSeleccionTarifas see each change.
	 */
	private ArrayList<SeleccionTarifa> mSeleccionTarifas;
	private NumberFormat formatDouble;
	private ITarifasClick tarifasClickListener;
	private INotifyAvailableTickets notifyAvailableTickets;
	private int mCantidadTotalButacas = 0;
	private VentaTarifasFragment ventaTarifasFragment;
	/**
	 * Chooses how free seats are counted: false uses one total for all fares, true counts per seat
	 * type id (see getDisponibles).
	 */
	private boolean multipleType;

	public TarifasAdapter(Context context, ArrayList<SeleccionTarifa> seleccionTarifas, int cantidadTotalButacas, ITarifasClick clickTarifa, INotifyAvailableTickets notifyAvailableTickets, VentaTarifasFragment param, boolean multiple) {
		this.mSeleccionTarifas = seleccionTarifas;
		this.mContext = context;
		this.mCantidadTotalButacas = cantidadTotalButacas;
		// Always two decimals and at least one integer digit, so 5 becomes "5.00" and 0.5 becomes
		// "0.50"; the decimal separator follows the default locale.
		formatDouble = new DecimalFormat("#0.00");
		this.tarifasClickListener = clickTarifa;
		this.notifyAvailableTickets = notifyAvailableTickets;
		ventaTarifasFragment = param;
		multipleType = multiple;
	}

	public ArrayList<SeleccionTarifa> getSeleccionTarifas () {
		return mSeleccionTarifas;
	}

	/**
	 * Clears and refills the existing list rather than replacing the reference, so the list given
	 * to the constructor keeps holding the data; then every row is rebound.
	 */
	public void swap(ArrayList<SeleccionTarifa> data) {
		mSeleccionTarifas.clear();
		mSeleccionTarifas.addAll(data);
		this.notifyDataSetChanged();
	}

	public class TarifaView extends RecyclerView.ViewHolder implements View.OnClickListener {
		public CustomTextViewBold tvDescripcionTarifa;
		public CustomTextView tvDisponibles;
		public ImageView icButaca;
		public CustomTextView tvTipoTarifa;
		public CustomTextView tvPrecio;
		public EditText etCantidad;
		public ImageButton btnDisminuir;
		public ImageButton btnAumentar;

		public TarifaView(View view) {
			super(view);
			tvDescripcionTarifa = view.findViewById(R.id.tv_descripcion_tarifa);
			tvDisponibles = view.findViewById(R.id.tv_disponibles);
			icButaca = view.findViewById(R.id.ic_tipo_butaca);
			tvTipoTarifa = view.findViewById(R.id.tv_tipo_tarifa);
			tvPrecio = view.findViewById(R.id.tv_precio_tarifa);
			etCantidad = view.findViewById(R.id.et_cantidad);
			btnDisminuir = view.findViewById(R.id.fabRemove);
			btnAumentar = view.findViewById(R.id.fabAdd);
			btnDisminuir.setOnClickListener(this);
			btnAumentar.setOnClickListener(this);
			// The whole row also routes to onClick, but only the two button ids change anything; a
			// tap elsewhere on the row passes both checks and does nothing.
			view.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// The holder can be detached or mid-layout after a data change, when the position is
			// NO_POSITION and indexing the list would fail.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			if (v.getId() == btnAumentar.getId()) {
				SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(position);

				// A maximum above zero caps the quantity at that value; zero or less falls through
				// to the fixed cap of 10 below.
				if (seleccionTarifa.getTarifa().getCantidadMaxima() > 0) {
					if ((getDisponibles(seleccionTarifa) > 0) && (seleccionTarifa.getCantidad() < seleccionTarifa.getTarifa().getCantidadMaxima())) {
						int sumar = 1;

						// Fares with a minimum above one move in steps of that minimum, so
						// quantities go 0, 2, 4 for a minimum of 2; otherwise the step is 1.
						if (seleccionTarifa.getTarifa().getCantidadMinima() > 1)
							sumar = seleccionTarifa.getTarifa().getCantidadMinima();

						seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() + sumar);
						etCantidad.setText(String.valueOf(seleccionTarifa.getCantidad()));
						tarifasClickListener.onClickModificarCantidad(true, seleccionTarifa);
						String disponibles;
						// The label reads the fragment's count before the listener is told; the
						// listener gets that count minus the step, so 8 free with a step of 2
						// reports 6.
						if (!multipleType) {
							disponibles = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
							notifyAvailableTickets.onNotifyAvailableTickets(getDisponibles(seleccionTarifa) - sumar);
						} else {
							// The new remaining count for this seat type is written into the
							// fragment's Tarifa, and the label is read afterwards; if no Tarifa
							// matches the id, nothing is stored.
							int totalRestante = getDisponibles(seleccionTarifa);
							Tarifa tarifa = ventaTarifasFragment.getTarifaByTipoButacaId(seleccionTarifa.getTarifa().getTipoButacaId());
							if (tarifa != null) {
								tarifa.setTotales(totalRestante - sumar);
							}
							disponibles = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
						}
						tvDisponibles.setText(disponibles);
						// Rebinds all rows, not only this one, because fares can share a seat
						// total and each row's label and add-button state depend on it.
						notifyDataSetChanged();
					}
				} else {
					// Without a configured maximum, at most 10 per fare
					if ((getDisponibles(seleccionTarifa) > 0) && (seleccionTarifa.getCantidad() < 10)) {
						// From here on the steps match the capped branch above; only the limit
						// differs.
						int sumar = 1;

						if (seleccionTarifa.getTarifa().getCantidadMinima() > 1)
							sumar = seleccionTarifa.getTarifa().getCantidadMinima();

						seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() + sumar);
						etCantidad.setText(String.valueOf(seleccionTarifa.getCantidad()));
						tarifasClickListener.onClickModificarCantidad(true, seleccionTarifa);
						String disponibles;
						if (!multipleType) {
							disponibles = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
							notifyAvailableTickets.onNotifyAvailableTickets(getDisponibles(seleccionTarifa) - sumar);
						} else {
							int totalRestante = getDisponibles(seleccionTarifa);
							Tarifa tarifa = ventaTarifasFragment.getTarifaByTipoButacaId(seleccionTarifa.getTarifa().getTipoButacaId());
							if (tarifa != null) {
								tarifa.setTotales(totalRestante - sumar);
							}
							disponibles = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
						}
						tvDisponibles.setText(disponibles);
						notifyDataSetChanged();
					}
				}
			}

			if (v.getId() == btnDisminuir.getId()) {
				SeleccionTarifa seleccionTarifa = mSeleccionTarifas.get(position);

				// Only a positive quantity can go down, and the step matches the add step, so a
				// minimum-2 fare goes 4, 2, 0.
				if (seleccionTarifa.getCantidad() > 0) {
					int dismunir = 1;

					if (seleccionTarifa.getTarifa().getCantidadMinima() > 1)
						dismunir = seleccionTarifa.getTarifa().getCantidadMinima();

					seleccionTarifa.setCantidad(seleccionTarifa.getCantidad() - dismunir);
					etCantidad.setText(String.valueOf(seleccionTarifa.getCantidad()));

					String disponibles;
					if (!multipleType) {
						disponibles = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
						// Lowering frees seats, so the count passed on is the current count plus
						// the step: 6 free with a step of 2 gives 8.
						notifyAvailableTickets.onNotifyAvailableTickets(getDisponibles(seleccionTarifa) + dismunir);
					} else {
						int totalRestante = getDisponibles(seleccionTarifa);
						Tarifa tarifa = ventaTarifasFragment.getTarifaByTipoButacaId(seleccionTarifa.getTarifa().getTipoButacaId());
						if (tarifa != null) {
							tarifa.setTotales(totalRestante + dismunir);

						}
						disponibles = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccionTarifa);
					}

					tvDisponibles.setText(disponibles);
					// Unlike adding, the listener hears of the removal after the seat counts are
					// updated.
					tarifasClickListener.onClickModificarCantidad(false, seleccionTarifa);
					notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public TarifaView onCreateViewHolder(ViewGroup parent, int viewType) {
		View tarifaView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_tarifa, parent, false);
		TarifaView tarifaViewHolder = new TarifaView(tarifaView);
		return tarifaViewHolder;
	}

	@Override
	public void onBindViewHolder(TarifaView holder, int position) {
		SeleccionTarifa seleccion = mSeleccionTarifas.get(position);
		CustomTextViewBold descripcionTarifa = holder.tvDescripcionTarifa;
		CustomTextView disponibles = holder.tvDisponibles;
		ImageView icon = holder.icButaca;
		CustomTextView tipoTarifa = holder.tvTipoTarifa;
		CustomTextView precio = holder.tvPrecio;
		EditText cantidad = holder.etCantidad;
		ImageButton btnAumentar = holder.btnAumentar;
		// Holders are reused across rows, so the tint is set again on every bind.
		icon.setColorFilter(ContextCompat.getColor(mContext, R.color.icons_generic));

		// A null entry leaves the reused row showing whatever it held before, apart from the icon
		// tint.
		if (seleccion != null) {
			descripcionTarifa.setText(seleccion.getTarifa().getDescripcion());
			tipoTarifa.setText(seleccion.getTarifa().getTipoTarifa());
			// A price of 12.5 shows as the text_precio string followed by 12.50, all in
			// parentheses.
			precio.setText("(" + mContext.getString(R.string.text_precio) + formatDouble.format(seleccion.getTarifa().getPrecio()) + ")");
			cantidad.setText(String.valueOf(seleccion.getCantidad()));
			String text;
			if(!multipleType){
				text =  mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccion);
				// The add button is greyed and made unclickable when one step of the minimum would
				// not fit in the free seats, for example a minimum of 3 with 2 free.
				if (seleccion.getTarifa().getCantidadMinima() > getDisponibles(seleccion)) {
					btnAumentar.setClickable(false);
					btnAumentar.setBackground(mContext.getDrawable(R.drawable.grey_circle));
				} else {
					btnAumentar.setClickable(true);
					btnAumentar.setBackground(mContext.getDrawable(R.drawable.circle));
				}
			}else {
				text = mContext.getString(R.string.text_disponibles) + " " + getDisponibles(seleccion);
				if (seleccion.getTarifa().getCantidadMinima() > getDisponibles(seleccion)) {
					btnAumentar.setClickable(false);
					btnAumentar.setBackground(mContext.getDrawable(R.drawable.grey_circle));
				} else {
					btnAumentar.setClickable(true);
					btnAumentar.setBackground(mContext.getDrawable(R.drawable.circle));
				}
			}

			disponibles.setText(text);
		}
	}

	/**
	 * Single mode returns the fragment's one total for every fare; multiple mode asks the fragment
	 * for the total of this fare's seat type id.
	 */
	private int getDisponibles(SeleccionTarifa seleccionTarifa) {
		if(!multipleType)
		return ventaTarifasFragment.getCantidadTotalButacas();
		else return ventaTarifasFragment.getTotalTicketsByTipoButacaId(seleccionTarifa.getTarifa().getTipoButacaId());
	}

	@Override
	public int getItemCount() {
		return mSeleccionTarifas.size();
	}

	/**
	 * Receives the seat count after an add or remove, in single mode only; the multiple-mode
	 * branches never call it.
	 */
	public interface INotifyAvailableTickets {
		void onNotifyAvailableTickets(int uncheckedSeats);
	}
}
