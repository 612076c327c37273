/*
 * Feeds a grid-shaped seat map in which each position is a Butaca: either a row or column label
 * cell, or a seat whose colour shows its state and tariff type. getView chooses a base colour from
 * the seat's type unless the purchase uses the general tariff. Label, inactive and occupied states
 * then override that colour, and selection overrides everything. Label text shrinks as the row
 * count grows. getView also writes back to the seat model: it may assign a type or mark the seat
 * not free.
 */
package com.lanmerix.cine.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerix.cine.R;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.TipoButaca;

import java.util.ArrayList;

public class ButacasAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * A static inflater is shared by every instance and replaced by each constructor.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<Butaca> mListButacas;
    private ArrayList<TipoButaca> mTiposButacas;
    private String[] abc;
    private float textSize = 12;
    private Compra mCompra;

    public ButacasAdapter(Context context, ArrayList<Butaca> listButacas, int maxFilas, ArrayList<TipoButaca> tiposButacas, Compra compra) {
        mContext = context;
        mListButacas = listButacas;
        abc = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

        mTiposButacas = tiposButacas;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Label text size: fewer than 15 rows gives 12, 15 to 21 rows gives 10, and 22 or more
        // gives 7. For example, 18 rows passes only the first check and gives 10.
        if (maxFilas >= 15) {
            textSize = 10;
        }

        if (maxFilas >= 22) {
            textSize = 7;
        }

        mCompra = compra;
    }

    @Override
    public int getCount() {
        return mListButacas.size();
    }

    @Override
    public Object getItem(int position) {
        return mListButacas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_butaca, null);
        }

        TextView tvButaca = (TextView) convertView.findViewById(R.id.label_butaca);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

        Butaca butaca = mListButacas.get(position);
        // Default colour, used as is when the purchase uses the general tariff.
        int color = R.color.butaca_disponible_tarifa_1;

        // A seat with no type (-1) gets the only available type when the purchase is not
        // multi-type and exactly one type exists; this changes the model itself.
        if (butaca.getTipoButacaId() == -1 && !mCompra.isMultipleType() && mTiposButacas.size() == 1) {
            butaca.setTipoButacaId(mTiposButacas.get(0).getId());
        }

        // Outside the general tariff, a seat shows its type's colour only if the purchase holds a
        // quantity above zero for that type, and the occupied colour otherwise. A seat whose type
        // is not found is also marked not free, so the isLibre check below paints it occupied, and
        // it stays so on later binds.
        if (!mCompra.isGeneralTariff()) {
            TipoButaca tipoButaca = getTipoButaca(butaca.getTipoButacaId());

            if (tipoButaca != null) {
                if (mCompra.cantidadTotalPorTipoButaca(tipoButaca.getId()) > 0) {
                    color = tipoButaca.getColor();
                } else {
                    color = R.color.butaca_ocupada;
                }

            } else {
                color = R.color.butaca_ocupada;
                butaca.setLibre(0);
            }
        }

        // Text is cleared first because recycled cells may have been labels, and only label cells
        // set text.
        tvButaca.setText("");
        tvButaca.setBackgroundColor(ContextCompat.getColor(mContext, color));

        if (butaca.isButacaColumna() || butaca.isButacaFila()) {
            tvButaca.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_indicadora));
            tvButaca.setTextColor(ContextCompat.getColor(mContext, R.color.butaca_indicadora));

            tvButaca.setText(butaca.getLabel());

            tvButaca.setTextSize(textSize);

        } else if (butaca.isInactiva()) {
            tvButaca.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_inactiva));
        } else if (!butaca.isLibre()) {
            tvButaca.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_ocupada));
        } else {
            tvButaca.setBackgroundColor(ContextCompat.getColor(mContext, color));
        }

        // Selection overrides every other colour, label cells included.
        if (butaca.isSeleccionada()) {
            tvButaca.setBackgroundColor(ContextCompat.getColor(mContext, R.color.butaca_seleccionada));
        }

        return convertView;
    }

    /**
     * Valid for indexes 0 to 26: 0 gives "", 1 gives "A" and 26 gives "Z".
     */
    private String getRowLetter(int index) {
        if (index != 0) {
            return abc[index - 1];
        } else {
            return "";
        }
    }

    /**
     * Linear search by id; returns null when the type list is null or no type has that id.
     */
    private TipoButaca getTipoButaca(int id) {
        if (mTiposButacas != null) {
            for (TipoButaca tb : mTiposButacas) {
                if (tb.getId() == id) {
                    return tb;
                }
            }
        }

        return null;
    }

}
