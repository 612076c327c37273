/*
 * Loads the seat map of the function through SyncUtils, which answers in onResponseButacas. It
 * lays the map out as a labeled grid in a GridView and routes taps into the shared Compra, which
 * owns the selection and its limits. VentaActivity passes the purchase in through setData before
 * the fragment is attached. The fragment hands it on through irVentaCandy or irDetalleCompra, or
 * restarts the sale with reiniciarVenta. A CountDownTimer runs from creation and is cancelled on
 * every way out, and events are reported through the application object at each stage.
 */
package com.lanmerix.cine.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.interfaces.ISyncButacas;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Butaca;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.remote.pojos.ButacasResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.DBFirebaseUtil;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumEstadoWizar;
import com.lanmerix.cine.views.adapters.ButacasAdapter;

import java.util.ArrayList;

/**
 * Seat step of a sale in a numbered hall: shows the free and taken seats of the function and lets
 * the user choose as many seats as tickets were bought, each seat within the tickets of its seat
 * type (Compra.agregarButaca). Then the flow goes to candy or to the summary.
 */
public class VentaButacasFragment extends Fragment implements ISyncButacas, OnBackPressedListener {

    /**
     * Labels sent with the e-commerce event to tell which way the flow continued.
     */
    private final String TAG_TRANSITIONS_CANDY = "VentaButacas a VentaCandy";
    private final String TAG_TRANSITIONS_PAY = "VentaButacas a BuyDetails";

    private Compra mCompra;
    private ButacasAdapter mAdapter;
    private GridView mGvButacas;
    private TextView mTvTimer;
    private TextView mTvSeleccionadas;
    private CustomTextViewBold btContinuar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CountDownTimer mTimer;
    private CinexoCorpActivity mCinexoCorpActivity;

    /**
     * Must be called before the fragment is attached, since onActivityCreated records the step
     * with this purchase.
     */
    public void setData(Compra compra) {
        mCompra = compra;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_butacas, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getApplication is cast directly, so the app's Application class must be
        // CinexoCorpActivity.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventInitChairs();

        mSwipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_butacas);
        mGvButacas = getView().findViewById(R.id.gv_butacas);
        mTvTimer = getView().findViewById(R.id.tv_timer_butacas);
        mTvSeleccionadas = getView().findViewById(R.id.tv_butacas_seleccionadas);
        btContinuar = getView().findViewById(R.id.btn_continuar_butacas);

        DBFirebaseUtil firebase = new DBFirebaseUtil(requireContext());
        // The pre-sale record is marked as being at the seat step every time the view is created.
        firebase.updatePreventa(EnumEstadoWizar.BUTACAS.getValor(), mCompra);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncButacas();
            }
        });
        // post delays the first load until the layout is attached, so the refresh spinner turned
        // on in syncButacas can show.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                syncButacas();
            }
        });

        mGvButacas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickButaca((Butaca) mAdapter.getItem(position));
            }
        });

        btContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickContinuar();
            }
        });

        updateSeleccionadas();
        setTimer();
    }

    /**
     * A null purchase is handled like a missing connection: no request is sent, only the message
     * shows.
     */
    private void syncButacas() {
        if (mCompra != null && InternetUtils.connected(requireContext())) {
            mSwipeRefreshLayout.setRefreshing(true);
            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.getButacas(mCompra.getIdComplejo(), mCompra.getCodigoFuncion(), this);
        } else {
            mCinexoCorpActivity.eventWithoutInternetChairs();
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.msg_sin_conexion, getActivity(), getView(), requireContext()).showFragmentTop();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResponseButacas(boolean b, ButacasResponse butacasResponse) {
        // The answer can arrive after the fragment is gone; its views are then left alone.
        if (!isAdded()) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        // An empty seat list counts as an error, so the grid keeps whatever it showed before,
        // together with its selection.
        if (b && butacasResponse != null && butacasResponse.getButacas() != null && !butacasResponse.getButacas().isEmpty()) {
            // A new map replaces the seat objects, so an earlier choice is dropped and made again
            // on the seats as they are now.
            mCompra.getButacasSeleccionadas().clear();
            setupButacas(butacasResponse);
        } else {
            mCinexoCorpActivity.eventErrorChairs();
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.sale_msg_error_butacas, getActivity(), getView(), requireContext()).showFragmentTop();
        }
        // Runs in both cases so the counter matches the selection, which a success has just
        // emptied.
        updateSeleccionadas();
    }

    /**
     * Builds the hall as a grid of (filas + 1) x (columnas + 1) cells: a header row with the
     * column numbers, and each row headed by its letter. Positions with no seat are inactive
     * cells. An inverted hall lists its rows from the last one.
     */
    private void setupButacas(ButacasResponse response) {
        // filas and columnas come from the response, not from the seat list, so positions with no
        // listed seat become inactive cells.
        ArrayList<Butaca> butacas = response.getButacas();
        int filas = response.getFilas();
        int columnas = response.getColumnas();
        // The inverted flag is read from the first seat only and applies to the whole hall;
        // onResponseButacas only calls this with a non-empty list.
        boolean invertida = butacas.get(0).butacaInvertida();

        ArrayList<Butaca> grilla = new ArrayList<>();

        // The corner cell is marked as a row header with an empty label, so taps on it are
        // ignored.
        Butaca esquina = new Butaca();
        esquina.setButacaFila(true);
        esquina.setLabel("");
        grilla.add(esquina);
        for (int c = 1; c <= columnas; c++) {
            Butaca cabecera = new Butaca();
            cabecera.setButacaColumna(true);
            cabecera.setColumna(c);
            cabecera.setLabel(String.valueOf(c));
            grilla.add(cabecera);
        }

        for (int i = 1; i <= filas; i++) {
            // With filas = 3 and an inverted hall, i = 1, 2, 3 gives fila 3, 2, 1, so the last row
            // is drawn at the top.
            int fila = invertida ? filas - i + 1 : i;

            String letra = getLetraFila(butacas, fila);
            Butaca cabecera = new Butaca();
            cabecera.setButacaFila(true);
            cabecera.setFila(fila);
            cabecera.setLabel(letra);
            grilla.add(cabecera);

            for (int c = 1; c <= columnas; c++) {
                // Each cell searches the whole seat list and takes the first seat with that fila
                // and columna, so a duplicate position shows only once.
                Butaca butaca = getButaca(butacas, fila, c);
                if (butaca == null) {
                    butaca = new Butaca();
                    butaca.setFila(fila);
                    butaca.setColumna(c);
                    butaca.setInactiva(true);
                }
                // Every cell, real or inactive, gets its row letter plus column, so column 7 of
                // row C becomes "C7". This label names the seat when it has no name of its own.
                butaca.setLabel(letra + c);
                grilla.add(butaca);
            }
        }

        // One extra column holds the row headers, so 12 seat columns give a 13-column grid that
        // fills row by row in the order added.
        mGvButacas.setNumColumns(columnas + 1);
        // A new adapter is built on every load, with the row count, the purchase's seat types and
        // the purchase itself.
        mAdapter = new ButacasAdapter(getActivity(), grilla, filas, mCompra.getTiposButacas(), mCompra);
        mGvButacas.setAdapter(mAdapter);
    }

    private Butaca getButaca(ArrayList<Butaca> butacas, int fila, int columna) {
        for (Butaca butaca : butacas) {
            if (butaca.getFila() == fila && butaca.getColumna() == columna) {
                return butaca;
            }
        }
        return null;
    }

    /**
     * The letter the seats of the row bring; otherwise the row number as a letter (1 is "A").
     */
    private String getLetraFila(ArrayList<Butaca> butacas, int fila) {
        for (Butaca butaca : butacas) {
            // The first seat of the row with a non-empty letter decides the label.
            if (butaca.getFila() == fila && butaca.getLetra() != null && !butaca.getLetra().isEmpty()) {
                return butaca.getLetra();
            }
        }
        // fila 3 gives "C" and fila 26 gives "Z"; fila 27, or 0, falls back to the number itself,
        // such as "27".
        return (fila >= 1 && fila <= 26) ? String.valueOf((char) ('A' + fila - 1)) : String.valueOf(fila);
    }

    /**
     * Headers, empty positions and taken seats are not selectable; a chosen seat is released by
     * touching it again.
     */
    private void onClickButaca(Butaca butaca) {
        if (butaca == null || butaca.isButacaFila() || butaca.isButacaColumna() || butaca.isInactiva()) {
            return;
        }
        // Selection is checked before isLibre, so a chosen seat is always released on a second
        // tap.
        if (butaca.isSeleccionada()) {
            mCompra.eliminarButacaSeleccionada(butaca);
        } else if (butaca.isLibre()) {
            // When agregarButaca answers false, the seat is not added and the full-selection
            // message shows.
            if (!mCompra.agregarButaca(butaca)) {
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.sale_msg_butacas_completas, getActivity(), getView(), requireContext()).showFragmentTop();
            }
        }
        // The grid redraws on every handled tap, even when the purchase refused the seat.
        mAdapter.notifyDataSetChanged();
        updateSeleccionadas();
    }

    private void updateSeleccionadas() {
        if (mTvSeleccionadas != null && mCompra != null) {
            mTvSeleccionadas.setText(getString(R.string.sale_text_butacas_seleccionadas,
                    mCompra.getButacasSeleccionadas().size(), mCompra.cantidadTotalEntradas()));
        }
    }

    /**
     * Every ticket needs its seat. The chosen seats travel as a comma separated list, in the order
     * they were chosen, and the tariff arrays are rebuilt from scratch because this step can be
     * left and continued again.
     */
    private void onClickContinuar() {
        // Only fewer seats than tickets stops here; agregarButaca is what keeps the selection from
        // going over the number of tickets.
        if (mCompra.getButacasSeleccionadas().size() < mCompra.cantidadTotalEntradas()) {
            CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.sale_msg_faltan_butacas, getActivity(), getView(), requireContext()).showFragmentTop();
            return;
        }

        // Cancelled before leaving so the timer cannot restart the sale once the next screen is
        // showing.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCinexoCorpActivity.eventChooseChairs();

        // The seat's own name; a seat without one goes by its row letter and column.
        StringBuilder butacas = new StringBuilder();
        for (Butaca butaca : mCompra.getButacasSeleccionadas()) {
            if (butacas.length() > 0) {
                butacas.append(",");
            }
            // Choosing a seat named "F5" and then an unnamed seat labeled "G6" gives "F5,G6".
            butacas.append(butaca.getButaca() != null ? butaca.getButaca() : butaca.getLabel());
        }
        mCompra.setArrayButacas(butacas.toString());

        mCompra.getArrayCantidadTarifas().clear();
        mCompra.getArrayTarifas().clear();
        mCompra.getArrayPromociones().clear();
        mCompra.calcularArraysCantidadYTarifas();
        mCompra.calcularArraysCantidadYPromoTarifas();

        // vendeCombos decides whether the candy step comes next; either way the same purchase
        // object is handed on.
        if (mCompra.vendeCombos()) {
            mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_CANDY);
            ((VentaActivity) getActivity()).irVentaCandy(mCompra);
        } else {
            mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY);
            ((VentaActivity) getActivity()).irDetalleCompra(mCompra);
        }
    }

    /**
     * Ten minutes to choose, shown as mm:ss; on finish the sale of the function starts again.
     */
    private void setTimer() {
        // The timer starts when the view is created and is not restarted by a refresh of the seat
        // map.
        mTimer = new CountDownTimer(600000, 1000) {
            @Override
            public void onTick(long millis) {
                // With 125000 ms left this gives 125 s, which is 2 minutes and 5 seconds, shown as
                // "02:05".
                long minutos = (millis / 1000) / 60;
                long segundos = (millis / 1000) % 60;
                String sMinutos = minutos < 10 ? "0" + minutos : String.valueOf(minutos);
                String sSegundos = segundos < 10 ? "0" + segundos : String.valueOf(segundos);
                // Ticks that arrive after the view or the activity is gone are skipped.
                if (mTvTimer != null && getActivity() != null) {
                    mTvTimer.setText(sMinutos + ":" + sSegundos);
                    // The time turns the alert color for the last fifteen ticks, from 00:14 down
                    // to 00:00.
                    if (minutos == 0 && segundos < 15) {
                        mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_alert));
                    } else {
                        mTvTimer.setTextColor(ContextCompat.getColor(getActivity(), R.color.md_white_1000));
                    }
                }
            }

            @Override
            public void onFinish() {
                // Only an attached, visible step restarts the sale; a timer that ends while the
                // fragment is hidden or detached does nothing.
                if (isAdded() && getActivity() != null && isVisible()) {
                    mCinexoCorpActivity.eventFinishTimeChairs();
                    ((VentaActivity) getActivity()).reiniciarVenta();
                }
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        // Stops ticks and the restart once the view is destroyed, for example when the step is
        // replaced by the candy step.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Back from seats never returns to the earlier tariff fragment: the whole sale of the function
     * restarts with fresh tariffs.
     */
    @Override
    public void onBackPressed() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCinexoCorpActivity.eventCloseChooseChairs();
        ((VentaActivity) getActivity()).reiniciarVenta();
    }
}
