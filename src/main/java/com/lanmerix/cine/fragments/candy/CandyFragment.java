/*
 * Loads the complex's candy catalogue when the screen opens or is pulled down, and merges it with
 * the items already in the purchase so that earlier choices survive. The catalogue is then fanned
 * out into three containers: news stories, categories and a flat item list. Three adapters render
 * those containers. Every quantity change, whether made here or returned from another screen, ends
 * in refreshItems and then updateTotal, which rebuild the purchase's candy list and total from the
 * item quantities. The purchase, set by the caller through setData, is the state shared with the
 * host.
 */
package com.lanmerix.cine.fragments.candy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanmerix.cine.R;
import com.lanmerix.cine.activities.BuyDetailActivity;
import com.lanmerix.cine.activities.CinexoCorpActivity;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.fragments.candy.category.CategoryContainer;
import com.lanmerix.cine.fragments.candy.filter.FilterAdapter;
import com.lanmerix.cine.fragments.candy.item.ItemAdapter;
import com.lanmerix.cine.fragments.candy.item.ItemContainer;
import com.lanmerix.cine.fragments.candy.news.NewsContainer;
import com.lanmerix.cine.interfaces.ISyncCombos;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.ComplexConfiguration;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.remote.pojos.CombosResponse;
import com.lanmerix.cine.sync.SyncUtils;
import com.lanmerix.cine.utils.CustomSnackBarUtils;
import com.lanmerix.cine.utils.InternetUtils;
import com.lanmerix.cine.utils.MathTools;
import com.lanmerix.cine.utils.custom_ui.CustomEditText;
import com.lanmerix.cine.utils.custom_ui.CustomMaterialButton;
import com.lanmerix.cine.utils.custom_ui.CustomTextView;
import com.lanmerix.cine.utils.custom_ui.CustomTextViewBold;
import com.lanmerix.cine.utils.enums.EnumFormatCandy;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;

/**
 * Candy of the complex (companies, their categories and items): news stories, category rows,
 * company or category filters, a searchable item list and the candy total. Items with preferences,
 * categories and dynamic combos open their own screens through IGoTo, and come back through
 * updateItem. Used by VentaActivity after the tickets, and by MainBillboardFragment for a sale of
 * candy only.
 */
public class CandyFragment extends Fragment implements OnBackPressedListener, ISyncCombos,
        CandyAdapter.onTouch, CandyAdapter.IonTouchCategory, FilterAdapter.IonTouchFilter,
        ItemAdapter.IonTouchItem, DialogHistory.IDialogHistoryCandy {

    /**
     * Label passed to eventEcomerceTransaction when the user moves on to the payment screen.
     */
    private final String TAG_TRANSITIONS_PAY = "VentaCandy a BuyDetails";

    /**
     * Must be set before onActivityCreated runs: syncCandy treats a null purchase like a lost
     * connection and shows the no-connection error instead of loading.
     */
    private Compra mCompra;
    private ComplexConfiguration mComplexConfig;
    /**
     * Called without a null check from the category, add and combo clicks, so the host must set it
     * before the lists can be touched.
     */
    private IGoTo listenerGoTo;
    private IRefreshData listenerRefreshData;
    /**
     * Only set to true by sellOnlyCandy; onClickContinue reads it to demand at least one product
     * and to fill in the email.
     */
    private boolean onlyCandy = false;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvCandy;
    private RecyclerView rvFilter;
    private RecyclerView rvItems;
    private CustomEditText etSearch;
    private CustomTextViewBold tvTotalCandy;
    private CustomMaterialButton btnContinue;
    private RelativeLayout rlError;
    private CustomTextView tvError;

    /**
     * candyAdapter is created in onActivityCreated, but the filter and item adapters are created
     * only by setupView; they stay null until the first successful sync.
     */
    private CandyAdapter candyAdapter;
    private FilterAdapter filterAdapter;
    private ItemAdapter itemAdapter;

    /**
     * All three containers are built from this same list of active companies, and it is replaced
     * on every successful sync.
     */
    private ArrayList<Company> listCompanies;
    private NewsContainer newsContainer;
    private CategoryContainer categoryContainer;
    private ItemContainer itemContainer;

    /**
     * The application object, cast here; it receives the event calls made at each step of this
     * screen.
     */
    private CinexoCorpActivity mCinexoCorpActivity;

    /**
     * The purchase whose candy list and total this fragment rewrites; see updateTotal.
     */
    public void setData(Compra compra) {
        this.mCompra = compra;
    }

    public void setComplexConfig(ComplexConfiguration complexConfig) {
        this.mComplexConfig = complexConfig;
    }

    public void setListenerGoTo(IGoTo listener) {
        this.listenerGoTo = listener;
    }

    public void setRefreshData(IRefreshData listener) {
        this.listenerRefreshData = listener;
    }

    /**
     * The purchase has no tickets: at least one product is needed to continue.
     */
    public void sellOnlyCandy() {
        this.onlyCandy = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_candy, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() is attached at this point, and the cast requires the app's Application
        // class to be CinexoCorpActivity.
        mCinexoCorpActivity = (CinexoCorpActivity) getActivity().getApplication();
        mCinexoCorpActivity.eventInitCandy();

        mSwipeRefreshLayout = getView().findViewById(R.id.swipeRefreshCandy);
        rvCandy = getView().findViewById(R.id.rvCandy);
        rvFilter = getView().findViewById(R.id.rvFilter);
        rvItems = getView().findViewById(R.id.rvItemsCandy);
        etSearch = getView().findViewById(R.id.etSearchCandy);
        tvTotalCandy = getView().findViewById(R.id.tvTotalCandy);
        btnContinue = getView().findViewById(R.id.btnContinueCandy);
        rlError = getView().findViewById(R.id.rlErrorCandy);
        tvError = getView().findViewById(R.id.tvErrorCandy);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncCandy();
            }
        });

        rvCandy.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvCandy.setNestedScrollingEnabled(false);
        candyAdapter = new CandyAdapter(this, this);

        rvFilter.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvItems.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvItems.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider));

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null until setupView has run, so anything typed before the catalogue arrives
                // filters nothing.
                if (itemAdapter != null) {
                    itemAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickContinue();
            }
        });

        // itemContainer is still null here, so this only sums the candy the purchase already holds
        // and shows that total before the catalogue loads.
        updateTotal();

        // Posted so the first sync runs after layout; calling setRefreshing on a
        // SwipeRefreshLayout that has not been laid out may not show the spinner.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                syncCandy();
            }
        });
    }

    /**
     * Starts the request and turns the spinner on; the answer arrives in onResponseCombos. With no
     * purchase or no connection it shows the error at once and makes no request.
     */
    private void syncCandy() {
        if (mCompra != null && InternetUtils.connected(getActivity())) {
            mSwipeRefreshLayout.setRefreshing(true);
            SyncUtils syncUtils = new SyncUtils(getActivity());
            syncUtils.getCombos(mCompra.getIdComplejo(), this);
        } else {
            setViewError(getString(R.string.msg_sin_conexion));
        }
    }

    @Override
    public void onResponseCombos(boolean b, CombosResponse body) {
        // The response can arrive after the fragment is detached, and getString or the view calls
        // below would then fail.
        if (!isAdded()) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);
        ArrayList<Company> companies = new ArrayList<>();
        // Keeps only active companies that have a category list. For example, with three companies
        // where one is inactive and one has null categories, a single company remains, and
        // setupView then uses category filter chips.
        if (b && body != null && body.getListCompanies() != null) {
            for (Company company : body.getListCompanies()) {
                if (company.isActive() && company.getCategories() != null) {
                    companies.add(company);
                }
            }
        }
        if (!companies.isEmpty()) {
            rlError.setVisibility(View.GONE);
            rvItems.setVisibility(View.VISIBLE);
            setupView(companies);
        } else {
            // Covers a failed call, an empty body and the case where every company was filtered
            // out, all with the same message.
            setViewError(getString(R.string.msg_error_venta_candy));
        }
    }

    /**
     * Only stops the spinner and shows the error layout; the lists from an earlier load are left
     * as they were.
     */
    private void setViewError(String msg) {
        mSwipeRefreshLayout.setRefreshing(false);
        tvError.setText(msg);
        rlError.setVisibility(View.VISIBLE);
    }

    /**
     * The items already chosen in this purchase replace the fresh ones with the same company and
     * id, so their quantities and preferences stay.
     */
    private void setupView(ArrayList<Company> companies) {
        // The swap is done in place, by index, so the containers built below hold the purchase's
        // own Item objects. Matching on both company id and item id keeps the same item id under
        // two companies apart.
        listCompanies = companies;
        for (Company company : listCompanies) {
            for (Category category : company.getCategories()) {
                if (category.getItems() == null) {
                    continue;
                }
                for (int i = 0; i < category.getItems().size(); i++) {
                    Item item = category.getItems().get(i);
                    Item selected = getSelectedItem(company.getId(), item.getId());
                    if (selected != null) {
                        category.getItems().set(i, selected);
                    }
                }
            }
        }

        // The news are sorted once here and again in closeDialog after stories have been viewed.
        newsContainer = new NewsContainer(listCompanies);
        newsContainer.sortListItems();
        categoryContainer = new CategoryContainer(listCompanies);
        itemContainer = new ItemContainer(listCompanies);

        // Only sections with content go into the candy list; with no news and no categories it is
        // empty.
        ArrayList<Comparable> data = new ArrayList<>();
        if (!newsContainer.getListItems().isEmpty()) {
            data.add(newsContainer);
        }
        if (!categoryContainer.getListCategory().isEmpty()) {
            data.add(categoryContainer);
        }
        // The adapter counts its data, so it is set once the data is in.
        candyAdapter.swapData(requireContext(), data);
        rvCandy.setAdapter(candyAdapter);

        // With a single company the chips filter by its categories.
        if (listCompanies.size() > 1) {
            filterAdapter = new FilterAdapter(listCompanies, this);
        } else {
            filterAdapter = new FilterAdapter(itemContainer.getListCategories(), this);
        }
        rvFilter.setAdapter(filterAdapter);

        // The item list starts unfiltered, with all items from all companies.
        itemAdapter = new ItemAdapter(itemContainer.getListItems(), itemContainer.getListCompanies(), this);
        rvItems.setAdapter(itemAdapter);

        // Now that itemContainer exists, this rebuilds the purchase list from the quantities of
        // the merged items.
        updateTotal();
    }

    /**
     * Linear scan of the purchase's candy list; it returns the first item matching both ids, or
     * null if none does.
     */
    private Item getSelectedItem(long companyId, long itemId) {
        for (Item item : mCompra.getListItemsCandy()) {
            if (item.getCompanyId() == companyId && item.getId() == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps the purchase in step with the screen: the items with a quantity and the candy total.
     */
    private void updateTotal() {
        if (mCompra == null) {
            return;
        }
        if (itemContainer != null) {
            ArrayList<Item> selected = new ArrayList<>();
            for (Item item : itemContainer.getListItems()) {
                if (item.getQuantitySelect() > 0) {
                    selected.add(item);
                }
            }
            mCompra.setListItemsCandy(selected);
        }
        double total = 0;
        for (Item item : mCompra.getListItemsCandy()) {
            total += item.getTotalPrice();
        }
        mCompra.setTotalCandy(total);
        // updateItem can be called before onActivityCreated, when the views are not bound yet; the
        // purchase is still updated.
        if (tvTotalCandy != null) {
            tvTotalCandy.setText(getString(R.string.text_total_inicial) + MathTools.format2f(total));
        }
    }

    /**
     * Re-sorts and redraws the item list. The top list is redrawn only after setupView has run,
     * which newsContainer being non-null shows.
     */
    private void refreshItems() {
        if (itemAdapter != null) {
            itemAdapter.sortItems();
            itemAdapter.notifyDataSetChanged();
        }
        if (candyAdapter != null && newsContainer != null) {
            candyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An item coming back from its preference or combo screen. It is the same object the lists
     * hold; before the lists exist it is kept in the purchase, where setupView finds it.
     */
    public void updateItem(Item item) {
        // Once the lists exist, the returned item is already in them, so only the refresh and the
        // recount below are needed. Before that, the old entry is replaced; an item that comes
        // back with quantity 0 is removed and not added again.
        if (item != null && itemContainer == null && mCompra != null) {
            Item old = getSelectedItem(item.getCompanyId(), item.getId());
            if (old != null) {
                mCompra.getListItemsCandy().remove(old);
            }
            if (item.getQuantitySelect() > 0) {
                mCompra.getListItemsCandy().add(item);
            }
        }
        refreshItems();
        updateTotal();
    }

    /**
     * A null list still refreshes and recounts. An empty list does neither, because the loop never
     * runs.
     */
    public void updateItem(ArrayList<Item> items) {
        if (items != null) {
            for (Item item : items) {
                updateItem(item);
            }
        } else {
            refreshItems();
            updateTotal();
        }
    }

    /**
     * In a sale of candy only at least one product is needed; with tickets the candy can be
     * skipped.
     */
    private void onClickContinue() {
        // Run first so the emptiness check sees the current quantities and not an older list.
        updateTotal();
        if (mCompra.getListItemsCandy().isEmpty()) {
            if (onlyCandy) {
                // Stops here; no event is sent and the payment screen is not opened.
                CustomSnackBarUtils.Builder.getInstance().buildFragment(R.string.sale_msg_candy_vacio, getActivity(), getView(), requireContext()).showFragmentTop();
                return;
            }
            mCinexoCorpActivity.eventNextCandy();
        } else {
            mCinexoCorpActivity.eventBuyCandy();
        }

        // Only in a candy-only sale is a missing or empty email filled with the registration
        // email.
        if (onlyCandy && (mCompra.getEmail() == null || mCompra.getEmail().isEmpty())) {
            mCompra.setEmail(ApplicationData.getRegistrationEmail(requireContext()));
        }

        mCinexoCorpActivity.eventEcomerceTransaction(TAG_TRANSITIONS_PAY);

        Intent i = new Intent(getActivity(), BuyDetailActivity.class);
        Bundle b = BuyDetailActivity.sellExtras(mCompra);
        // Stores the list's toString form, which joins the toString of each Item.
        b.putString("key_items_candy", mCompra.getListItemsCandy().toString());
        i.putExtra("complex_configuration", mComplexConfig);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        mCinexoCorpActivity.eventCloseChooseCandy();
        if (listenerRefreshData != null) {
            listenerRefreshData.onReturnItemMovie();
        }
    }

    //----- Lists -----//

    @Override
    public void newsClick(Item item) {
        // The dialog gets every news item plus the one tapped, and reports back through
        // closeDialog, onItemClick and storiesWasSeen.
        DialogHistory dialogHistory = new DialogHistory(getActivity(), this);
        dialogHistory.setData(newsContainer.getListItems(), item);
        dialogHistory.show();
    }

    @Override
    public void onCategoryClick(Category category) {
        listenerGoTo.onGoToCategory(mCompra, category);
    }

    @Override
    public void onCategoryFilter(Category category) {
        // Filters come from the containers' full data, not from the list currently shown, so
        // picking a new chip replaces the previous filter rather than narrowing it.
        itemAdapter.swap(itemContainer.getItemsByCategory(category.getId()), listCompanies);
    }

    @Override
    public void onCompanyFilter(Company company) {
        itemAdapter.swap(itemContainer.getItemsByCompany(company.getId()), listCompanies);
    }

    @Override
    public void onDeleteCategoryFilter(Category category) {
        // Removing either kind of filter restores the full item list.
        itemAdapter.swap(itemContainer.getListItems(), listCompanies);
    }

    @Override
    public void onDeleteCompanyFilter(Company company) {
        itemAdapter.swap(itemContainer.getListItems(), listCompanies);
    }

    /**
     * As in a category, adding an item opens its preference screen, which counts the unit.
     */
    @Override
    public void onClickAdd(Item item) {
        listenerGoTo.onGoToPreference(mCompra, item, this);
    }

    @Override
    public void onClickDelete(Item item) {
        // updateTotal then rebuilds the purchase list from the quantities, so the item leaves it
        // if its quantity is no longer above zero.
        item.resetData();
        refreshItems();
        updateTotal();
    }

    @Override
    public void onClickDynamicCombo(Item item) {
        listenerGoTo.onGoToDynamicCombo(mCompra, item);
    }

    //----- Stories -----//

    @Override
    public void closeDialog() {
        // Re-sorted when the dialog closes, because storiesWasSeen may have marked items while it
        // was open.
        newsContainer.sortListItems();
        candyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(Item item) {
        // Only dynamic_candy items go to the combo screen; every other format goes through the
        // preference screen.
        if (item.getFormat() == EnumFormatCandy.dynamic_candy) {
            onClickDynamicCombo(item);
        } else {
            onClickAdd(item);
        }
    }

    @Override
    public void storiesWasSeen(Item item) {
        newsContainer.storiesWasSeen(item);
    }

    //----- Interfaces -----//

    public interface IGoTo {
        void onGoToPreference(Compra compra, Item item, Fragment fragment);

        void onGoToCategory(Compra compra, Category category);

        void onGoToDynamicCombo(Compra compra, Item item);
    }

    /**
     * Called only from onBackPressed.
     */
    public interface IRefreshData {
        void onReturnItemMovie();
    }
}
