/*
 * Screen where the user sets preferences for a candy item before going back to the sale flow. The
 * host calls setData, and setBuyOnlyCandy for the only-candy flow, before onActivityCreated, which
 * reads item. onActivityCreated then builds a flat list of containers for CandyPreferenceAdapter
 * according to the item's format. Static items get one details row, plus a title row and one row
 * per group for each product that has preference groups. Dynamic items get a dynamic header, a
 * title and the groups of the single product passed in. Accept, cancel and back all hand the sale,
 * item and source fragment to the only-candy listener or to the hosting VentaActivity.
 */
package com.lanmerix.cine.fragments.candyPreference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.activities.VentaActivity;
import com.lanmerix.cine.fragments.candyPreference.details.DetailsContainer;
import com.lanmerix.cine.fragments.candyPreference.detailsDynamicHeader.DetailsDynamicContainer;
import com.lanmerix.cine.fragments.candyPreference.groupPreference.GroupPreferenceContainer;
import com.lanmerix.cine.fragments.candyPreference.titleGroupPreference.TitleGroupPreferenceContainer;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.PreferenceGroup;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.utils.MemoryBoss;
import com.lanmerix.cine.utils.enums.EnumFormatCandy;

import java.util.ArrayList;

import org.apache.commons.lang.SerializationUtils;

public class CandyPreferenceFragment extends Fragment implements OnBackPressedListener,
        CandyPreferenceAdapter.onDetailsTouch,
        CandyPreferenceAdapter.onDetailsDynamicTouch {

    public interface ICandyOnlySell {
        void onBackCandy(Compra sell, Item item, Fragment fragment, Product productSelect);
    }

    private final String TAG = "VentaPreferenciaCombo";
    private final String TAG_TRANSITIONS = TAG + " a " + "VentaCandy";
    private MemoryBoss mMemoryBoss;


    /**
     * When true, results go to mListenerCandy; when false, the host activity is cast to
     * VentaActivity, so it has to be one.
     */
    private boolean onlyCandy = false;

    private Compra sell;
    private Item item;
    private Fragment fromFragment;
    private Product product;
    /**
     * Deep copy made through serialization in setData, which works because Product is
     * Serializable; dynamic cancel returns this copy in place of the edited product.
     */
    private Product originalProduct;
    /**
     * Records whether the screen was opened by raising the product's quantity; dynamic cancel
     * applies the opposite step to the copy.
     */
    private boolean isIncrement;

    private ICandyOnlySell mListenerCandy;

    private CandyPreferenceAdapter candyPreferenceAdapter;
    private ArrayList<Comparable> combineList;

    //Barra de reyclers de los productos
    private RecyclerView recyclerView;

    private DetailsContainer detailsContainer;
    private TitleGroupPreferenceContainer titleGroupPreferenceContainer;
    private GroupPreferenceContainer groupPreferenceContainer;
    private DetailsDynamicContainer detailsDynamicContainer;

    private CinexoCorpActivity mCinexoCorpActivity;

    /**
     * This overload leaves product and originalProduct null, so the dynamic path needs the
     * five-argument overload.
     */
    public void setData(Compra sell, Item item, Fragment fragment) {
        this.sell = sell;
        this.item = item;
        this.fromFragment = fragment;
    }

    public void setData(Compra sell, Item item, Fragment fragment, Product product, boolean isIncrement) {
        this.sell = sell;
        this.item = item;
        this.fromFragment = fragment;
        this.product = product;
        this.originalProduct = (Product) SerializationUtils.clone(product);
        this.isIncrement = isIncrement;
    }

    public void setBuyOnlyCandy(ICandyOnlySell listenerCandy) {
        this.mListenerCandy = listenerCandy;
        onlyCandy = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferencia_candy, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mMemoryBoss = new MemoryBoss();
        mMemoryBoss.setContext(requireContext().getApplicationContext());
        requireActivity().registerComponentCallbacks(mMemoryBoss);

        // The application object is cast to the app's Application subclass to report that a combo
        // has started; both cancel paths report its end.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventInitCombo();

        recyclerView = getView().findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        // The format passed here decides whether the adapter updates a static header total on
        // quantity changes.
        candyPreferenceAdapter = new CandyPreferenceAdapter(this, this, item.getFormat());
        recyclerView.setAdapter(candyPreferenceAdapter);


        combineList = new ArrayList<>();

        // combineList is filled by exactly one of the two setups, and each setup then passes it to
        // swapData.
        if (item.getFormat() == EnumFormatCandy.static_candy) {
            setupPreferenceCandyStatic();
        } else {
            setupPreferenceCandyDynamic();
        }


    }


    private void setupPreferenceCandyStatic() {

        // Raises the item's selected quantity when the static screen opens; onCancelClick calls
        // item.resetData, while onAcceptClick leaves the item as it is.
        item.incrementQuantitySelect();

        detailsContainer = new DetailsContainer(item);
        combineList.add(detailsContainer);

        for (Product product : item.getProducts()) {

            // A product with a null or empty group list adds no rows at all, not even a title.
            if (product.getPreferencesGroup() != null && !product.getPreferencesGroup().isEmpty()) {

                titleGroupPreferenceContainer = new TitleGroupPreferenceContainer(product);
                combineList.add(titleGroupPreferenceContainer);

                for (PreferenceGroup preferenceGroup : product.getPreferencesGroup()) {

                    groupPreferenceContainer =
                            new GroupPreferenceContainer(preferenceGroup, product, item);
                    combineList.add(groupPreferenceContainer);

                }
            }
        }

        candyPreferenceAdapter.swapData(requireContext(), combineList);
    }


    private void setupPreferenceCandyDynamic() {
        detailsDynamicContainer = new DetailsDynamicContainer(item, product);
        combineList.add(detailsDynamicContainer);

        // Unlike the static path there is no emptiness check, so the title row is added even when
        // the product has no groups.
        titleGroupPreferenceContainer = new TitleGroupPreferenceContainer(product);
        combineList.add(titleGroupPreferenceContainer);

        for (PreferenceGroup preferenceGroup : product.getPreferencesGroup()) {

            groupPreferenceContainer =
                    new GroupPreferenceContainer(preferenceGroup, product, item);
            combineList.add(groupPreferenceContainer);

        }

        candyPreferenceAdapter.swapData(requireContext(), combineList);
    }


    @Override
    public void onCancelClick() {
        // Does nothing while getActivity is null, that is, when the fragment is detached.
        if (getActivity() != null) {

            item.resetData();

            mCinexoCorpActivity.eventCloseCombo();

            // The static format returns no product, so both targets get null in its place.
            if (onlyCandy)
                mListenerCandy.onBackCandy(sell, item, fromFragment, null);
            else {
                ((VentaActivity) getActivity()).onBackCandy(sell, item, fromFragment, null);
            }
        }
    }

    @Override
    public void onAcceptClick() {
        if (onlyCandy) {
            mListenerCandy.onBackCandy(sell, item, fromFragment, null);
        } else {
            ((VentaActivity) getActivity()).onBackCandy(sell, item, fromFragment, null);
        }
    }

    @Override
    public void onCancelDynamicClick() {
        if (getActivity() != null) {

            mCinexoCorpActivity.eventCloseCombo();

            // Puts back the copy taken in setData, then undoes the quantity step on it: one
            // decrement if the screen was opened by an increment, one increment otherwise. If the
            // copy was taken at quantity 2 after an increment, it returns at 1.
            this.product = originalProduct;
            if (isIncrement) {
                this.originalProduct.decrementQuantitySelect();
            } else {
                this.originalProduct.incrementQuantitySelect();
            }

            if (onlyCandy) {
                mListenerCandy.onBackCandy(sell, item, fromFragment, this.product);
            } else {
                ((VentaActivity) getActivity()).onBackCandy(sell, item, fromFragment, this.product);
            }
        }
    }

    @Override
    public void onAcceptDynamicClick() {
        // Copies quantity and preference groups onto every item product with the same id; if none
        // matches, the edited product is added to the item.
        boolean existProduct = false;
        //Actualizamos los valores del producto
        for (Product product : item.getProducts()) {
            if (product.getId() == this.product.getId()) {
                product.setQuantitySelect(this.product.getQuantitySelect());
                product.setPreferencesGroup(this.product.getPreferencesGroup());
                existProduct = true;
            }
        }

        //Si no existe el producto
        if (!existProduct) {
            //Lo guardamos
            item.addProduct(product);
        }

        if (onlyCandy) {
            mListenerCandy.onBackCandy(sell, item, fromFragment, this.product);
        } else {
            ((VentaActivity) getActivity()).onBackCandy(sell, item, fromFragment, this.product);
        }
    }

    @Override
    public void onBackPressed() {
        // Back runs the same cancel path as the on-screen cancel button for the item's format.
        if (item.getFormat() == EnumFormatCandy.static_candy) {
            onCancelClick();
        } else {
            onCancelDynamicClick();
        }
    }
}
