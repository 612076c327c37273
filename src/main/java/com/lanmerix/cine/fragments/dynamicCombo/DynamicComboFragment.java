/*
 * Lets the user pick the products that make up one combo item, up to a cap of units. In
 * onActivityCreated the fragment binds its views and requests the combo's products through
 * SyncUtils. The onResponseProduct callback then either builds the list with setupView or shows
 * the error panel. Row taps come back through IonTouchItem: products with a preference group go to
 * the host through IGoTo, and the rest are merged by updateItem. notifyAdapter then recounts the
 * chosen units, recolours the continue card and refreshes the header. setData must run before
 * onActivityCreated, which reads item without a null check.
 */
package com.lanmerix.cine.fragments.dynamicCombo;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.ISyncCombosDynamic;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.remote.pojos.CombosDynamicResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.BackgroundColorUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.views.SquareLinearLayout;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class DynamicComboFragment extends Fragment implements OnBackPressedListener, ISyncCombosDynamic, ProductAdapter.IonTouchItem {

    private SquareLinearLayout llColorBackgroundImage;
    private RelativeLayout rlContinue;
    private MaterialCardView cvContinue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlView;
    private RelativeLayout rlError;
    private CustomTextViewBold tvError;
    private CustomTextViewBold tvName;
    private CustomTextViewBold tvQuantitySelected;
    private CustomTextViewBold tvQuantitySelectedBtn;
    private ImageView ivImageCombo;
    private CustomTextView tvTotal;
    private CustomTextView tvPrice;
    private RecyclerView rvProduct;
    private ImageButton btnIncrementQuantity;
    private ImageButton btnDecrementQuantity;
    private CustomEditText etQuantity;
    private CustomTextViewBold tvTime;

    /**
     * Countdown created by setTimer; pause, stop, back and closeFragment all cancel it so onFinish
     * cannot fire after the screen is left.
     */
    private CountDownTimer mTimer;

    /**
     * The purchase passed through untouched and the combo item whose quantities this screen edits
     * in place before handing it back to the host.
     */
    private Compra sell;
    private Item item;

    /**
     * Called without a null check from the continue, back and preference paths, so it must be set
     * before the user can tap anything.
     */
    private IGoTo listenerIGoTo;
    public void setListenerGoTo(IGoTo listener) { this.listenerIGoTo = listener; }

    private ProductAdapter productAdapter;
    private NumberFormat formatDouble = null;

    public void setData(Compra sell, Item item) {
        this.sell = sell;
        this.item = item;
    }

    /**
     * Sums quantitySelect over the item's products to get the units chosen, pushes that count and
     * the cap into the adapter, then redraws. Example: cap 3 with products holding 1 and 2 gives
     * 3, which marks the selection complete. When product is non-null, its quantity and preference
     * group are first copied onto the adapter's matching row.
     */
    public void notifyAdapter(Item item, Product product) {
        this.item = item;

        int productSelect = 0;
        for (Product selected: item.getProducts()) {
            productSelect += selected.getQuantitySelect();
        }

        // The adapter only exists once setupView has run, so calls made before the products arrive
        // update just the header views.
        if (productAdapter != null) {
            if (product != null)
                productAdapter.swapItem(product);
            productAdapter.setMaxProductSelect(item.getMaxQuantity());
            productAdapter.setProductSelect(productSelect);
            productAdapter.notifyDataSetChanged();
        }

        // Completion needs an exact match with the cap; any other count keeps the lighter card
        // colour and makes the continue tap do nothing.
        if (productSelect == item.getMaxQuantity()) {
            isCompleteSelect = true;
            cvContinue.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        }else {
            isCompleteSelect = false;
            cvContinue.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryLight));
        }

        updateViewData(productSelect);
    }

    /**
     * Read by the continue click handler; only notifyAdapter updates it.
     */
    private boolean isCompleteSelect = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_dynamic_combo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rvProduct = getView().findViewById(R.id.rvProduct);
        swipeRefreshLayout = getView().findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setDistanceToTriggerSync(300);
        // Stays disabled while loading and is enabled only when an error is shown; the spinner is
        // driven through setRefreshing.
        swipeRefreshLayout.setEnabled(false);

        tvQuantitySelected = getView().findViewById(R.id.tvQuantitySelected);
        tvQuantitySelectedBtn = getView().findViewById(R.id.tvQuantitySelectedBtn);

        rlContinue = getView().findViewById(R.id.rlContinue);
        cvContinue = getView().findViewById(R.id.cvContinue);

        tvTime = getView().findViewById(R.id.tvTime);

        rlView = getView().findViewById(R.id.rlView);
        rlError = getView().findViewById(R.id.rlError);
        tvError = getView().findViewById(R.id.tvError);

        // Starts the product request, whose result arrives in onResponseProduct.
        syncComboDynamic();

        rlContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is returned to the host only when the chosen units equal the cap.
                if (isCompleteSelect) {
                    listenerIGoTo.onReturnCandyFragment(sell, item);
                }
            }
        });


        llColorBackgroundImage = getView().findViewById(R.id.llColorBackgroundImage);
        ivImageCombo = getView().findViewById(R.id.ivImageCombo);
        tvName = getView().findViewById(R.id.tvName);
        tvPrice = getView().findViewById(R.id.tvPrice);
        tvTotal = getView().findViewById(R.id.tvTotal);

        //Botones y texto de Cantidades
        etQuantity = getView().findViewById(R.id.etQuantity);
        btnDecrementQuantity = getView().findViewById(R.id.btnDecrementQuantity);
        btnIncrementQuantity = getView().findViewById(R.id.btnIncrementQuantity);

        // Always two decimals with at least one integer digit: 5 becomes "5.00" and 0.5 becomes
        // "0.50".
        formatDouble = new DecimalFormat("#0.00");

        if (item.getName() != null && !item.getName().isEmpty()) {
            tvName.setText(item.getName());
        } else {
            tvName.setVisibility(View.GONE);
        }

        // The launcher icon stands in both when there is no image URL and when loading the URL
        // fails.
        if (item.getImage() != null && !item.getImage().isEmpty()) {
            Picasso.get().load(item.getImage())
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(ivImageCombo);
        } else {
            Picasso.get().load(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(ivImageCombo);
        }

        llColorBackgroundImage.setBackground(item.getBackground(getContext()));

        btnDecrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes how many combos are ordered rather than which products are in them, so
                // notifyAdapter gets no product and the rows are not touched.
                item.decrementQuantitySelect();
                notifyAdapter(item, null);
            }
        });

        btnIncrementQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.incrementQuantitySelect();
                notifyAdapter(item, null);
            }
        });
    }

    /**
     * Runs on each successful response. It starts the item at one combo, shows zero units chosen,
     * gives every product a random colour and attaches a new adapter capped at the item's maximum.
     */
    private void setupView(ArrayList<Product> listProduct) {

        //Seteando por defecto la primera cantidad seleccionada
        item.incrementQuantitySelect();
        updateViewData(0);


        for (Product product : listProduct) {
            product.setColorRandom(BackgroundColorUtils.getColorRandom());
        }

        //Seteando adapter
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvProduct.setLayoutManager(linearLayoutManager);
        productAdapter = new ProductAdapter(listProduct, this, item.getMaxQuantity());
        rvProduct.setAdapter(productAdapter);
        // Clears any fling listener already attached to the list.
        rvProduct.setOnFlingListener(null);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider);
        rvProduct.addItemDecoration(itemDecoration);
    }

    /**
     * Writes the "chosen de cap" label (for example "2 de 3") to both counters, plus the combo
     * quantity, unit price and total. If formatting throws, the raw value is concatenated instead.
     */
    private void updateViewData(int productSelect) {

        tvQuantitySelected.setText(productSelect + " de " + item.getMaxQuantity());
        tvQuantitySelectedBtn.setText(productSelect + " de " + item.getMaxQuantity());

        etQuantity.setText(item.getQuantitySelect() + "");
        try {
            tvPrice.setText("$" + formatDouble.format(item.getPrice()));
        } catch (Exception e) {
            tvPrice.setText("$" + item.getPrice());
            e.printStackTrace();
        }
        try {
            tvTotal.setText("$" + formatDouble.format(item.getTotalPrice()));
        } catch (Exception e) {
            tvTotal.setText("$" + item.getTotalPrice());
            e.printStackTrace();
        }
    }

    /**
     * Ten-minute countdown (600000 ms) ticking every second that shows the remainder as mm:ss and
     * closes the screen when it ends.
     */
    private void setTimer() {
        mTimer = new CountDownTimer(600000, 1000) {
            public void onTick(long millisUntilFinished) {
                try {
                    String minutes = null;
                    String seconds = null;
                    // Integer division truncates: 65000 ms gives 1 minute and 5 seconds, shown as
                    // "01:05".
                    long lMinutes = millisUntilFinished / 1000 / 60;
                    if (lMinutes < 10)
                        minutes = "0" + String.valueOf(lMinutes);
                    else
                        minutes = String.valueOf(lMinutes);

                    long lSeconds = millisUntilFinished / 1000 % 60;
                    if (lSeconds < 10)
                        seconds = "0" + String.valueOf(lSeconds);
                    else
                        seconds = String.valueOf(lSeconds);

                    if (minutes != null && seconds != null && tvTime != null) {
                        tvTime.setText(String.valueOf(minutes + ":" + seconds));

                        // Switches to the alert background once fewer than 15 whole seconds remain
                        // in the final minute.
                        if (lMinutes == 0 && lSeconds < 15)
                            tvTime.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_timer_alert));
                        else
                            tvTime.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.background_timer));

                        tvTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
                        tvTime.setAlpha(0.7f);
                        tvTime.setPadding(5, 2, 5, 2);
                    }
                } catch (Exception e) {
                    // requireContext throws once the fragment is detached, so the catch keeps a
                    // late tick from crashing.
                    e.printStackTrace();
                }

            }

            public void onFinish() {
                closeFragment();
            }
        }.start();
    }

    private void closeFragment() {
        // Acts only while the fragment is added, attached and visible, then leaves through
        // onBackPressed, which also resets the item.
        if (this.isAdded() && getActivity() != null && this.isVisible()) {
            if (this.mTimer != null) {
                this.mTimer.cancel();
            }
            onBackPressed();
        }
    }

    /**
     * Hides the content, shows the message and enables the swipe layout.
     */
    private void setViewError(String msg) {
        rlView.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        tvError.setText(msg);
        rlError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickAdd(Product dataRes) {
        if (dataRes.getPreferencesGroup() != null && !dataRes.getPreferencesGroup().isEmpty()) {
            listenerIGoTo.onGoToPreference(sell, item, this, dataRes, true);
        } else {
            updateItem(dataRes);
        }
    }

    @Override
    public void onClickDelete(Product dataRes) {
        // Same routing as onClickAdd, but after a decrement and with isAddItem false.
        if (dataRes.getPreferencesGroup() != null && !dataRes.getPreferencesGroup().isEmpty()) {
            listenerIGoTo.onGoToPreference(sell, item, this, dataRes, false);
        } else {
            updateItem(dataRes);
        }
    }

    @Override
    public void onPause() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        item.setQuantitySelect(0);
        listenerIGoTo.onReturnCandyFragment(sell, item);
    }

    /**
     * Items
     */
    private void updateItem(Product dataRes) {
        //Revisando si el producto esta en los productos del Item
        boolean isFound = false;
        for (Product select: item.getProducts()) {
            if (select.getId() == dataRes.getId()) {
                select.setQuantitySelect(dataRes.getQuantitySelect());
                isFound = true;
            }
        }
        if (!isFound) {
            item.addProduct(dataRes);
        }
        notifyAdapter(item, dataRes);
    }

    /**
     * Sinc
     */
    private void syncComboDynamic() {
        // Needs both a purchase and a connection; otherwise the error panel appears at once
        // without a request.
        if (sell != null && InternetUtils.connected(getActivity())) {
            swipeRefreshLayout.setRefreshing(true);
            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.getCombosDynamic(sell.getIdComplejo(), item.getId(), this);
        } else {
            swipeRefreshLayout.setEnabled(true);
            setViewError(getResources().getString(R.string.msg_error_al_sincronizar));
        }
    }

    @Override
    public void onResponseProduct(boolean status, CombosDynamicResponse response) {
        swipeRefreshLayout.setRefreshing(false);
        // An empty product list is treated as a failure and shows the sale error message.
        if (status && response != null && !response.getListProduct().isEmpty()) {
            rlView.setVisibility(View.VISIBLE);
            rlError.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
            setupView(response.getListProduct());
        } else {
            swipeRefreshLayout.setEnabled(true);
            setViewError(getResources().getString(R.string.msg_error_venta_candy));
        }
    }

    /**
     * Host navigation: returning the edited item, or opening the preference screen for a product,
     * where the boolean tells whether the tap was an add.
     */
    public interface IGoTo {
        void onReturnCandyFragment(Compra sell, Item item);
        void onGoToPreference(Compra sell, Item item, Fragment fragment, Product dataRes, boolean isAddItem);
    }
}
