/*
 * Shows the items of one candy category in a vertical list, most-selected first, and passes row
 * button presses outward through two listeners. setData must run before the view is set up,
 * because setupView sorts the stored list. The listeners must be set before any row is tapped or
 * back is pressed. Deleting resets the item in place, refreshes the list and reports the item
 * through IUpdateData. Adding and back both go through IGoTo, and back hands over the same list,
 * now sorted.
 */
package com.lanmerix.cine.fragments.categoryCandy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.cine.R;
import com.lanmerix.cine.interfaces.OnBackPressedListener;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.views.decorators.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryFragment extends Fragment implements OnBackPressedListener, ItemAdapterCategory.IonTouchItem {
    private RecyclerView rvItems;
    private Compra sell;
    private ArrayList<Item> listItems;
    private ItemAdapterCategory itemAdapterCategory;
    private IGoTo listenerIGoTo;
    private IUpdateData listenerUpdateItem;

    public void setListenerGoTo(IGoTo listener) {
        this.listenerIGoTo = listener;
    }
    public void setListenerUpdateItem(IUpdateData listener){
        this.listenerUpdateItem = listener;
    }

    public void setData(Compra complement, Category cat){
        this.sell = complement;

        // The list returned by cat.getItems() is stored as is, so the sorting and resets below act
        // on that list object.
        this.listItems = cat.getItems();
    }

    public CategoryFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rvItems = getView().findViewById(R.id.rvItems);
        setupView();
    }

    private void setupView(){
        // Ordenamos items
        Collections.sort(listItems, new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                return Integer.compare(o1.getQuantitySelect(), o2.getQuantitySelect());
            }
        });
        // Sorting ascending by quantity and then reversing gives descending order, e.g. quantities
        // 0, 3, 1 become 0, 1, 3 and then 3, 1, 0. Items with equal quantities end up in the
        // reverse of their sorted order.
        Collections.reverse(listItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvItems.setLayoutManager(layoutManager);
        // The adapter receives this same list object, so changes made here show once the adapter
        // is notified.
        itemAdapterCategory = new ItemAdapterCategory(listItems, this);
        rvItems.setAdapter(itemAdapterCategory);
        rvItems.setOnFlingListener(null);
        // Agregando Decoracion
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), 1, R.drawable.divider);
        rvItems.addItemDecoration(divider);
    }

    @Override
    public void onClickAdd(Item item) {
        listenerIGoTo.onGoToPreference(sell,item,this);
    }

    @Override
    public void onClickDelete(Item item) {
        // resetData changes the item in place, so the same object in listItems is already updated
        // when the adapter is refreshed.
        Item i = clearPreferenceItem(item);
        updateItem(i);
        listenerUpdateItem.onUpdateItem(i);
    }



    private Item clearPreferenceItem(Item item) {
        item.resetData();
        return item;
    }

    public void updateItem(Item item){
        for(Item i : listItems){
            if(i != null && item != null  && i.getProducts() != null)
                if(i.getId()< item.getId()){

                } else if(i.getId() == item.getId()){

                } else{

                }
        }
        // Refreshes every row rather than one position, so the cleared item redraws wherever it
        // sits in the sorted list.
        itemAdapterCategory.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        listenerIGoTo.onReturnCandyFragment(sell, listItems);
    }


    public interface IGoTo{
        public void onGoToPreference(Compra complement, Item item, Fragment fragment );
        public void onReturnCandyFragment(Compra compra, ArrayList<Item> listItems);
    }

    public interface IUpdateData{
        public void onUpdateItem(Item item);
    }
}
