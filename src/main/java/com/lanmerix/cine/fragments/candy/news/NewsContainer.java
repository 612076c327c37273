/*
 * Flattens the items of every category of every company into one list, tags each item with its
 * company id, and shuffles the result once during construction. Afterwards the list can be
 * reordered so unseen items come first, entries can be marked as seen by company and item id, and
 * callers read only the items flagged as new.
 */
package com.lanmerix.cine.fragments.candy.news;

import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewsContainer implements Comparable<NewsContainer> {

    private ArrayList<Company> listCompanies;
    private ArrayList<Item> listItems = new ArrayList<>();
    private int widthStories;

    public NewsContainer(ArrayList<Company> listCompanies) {
        this.listCompanies = listCompanies;
        setupListItems();
    }

    /**
     * The company id is written onto the shared Item objects, so the categories' own lists see the
     * same tag.
     */
    private void setupListItems() {

        for (Company company : listCompanies) {
            for (Category category : company.getCategories()) {

                for (Item item : category.getItems()) {
                    item.setCompanyId(company.getId());
                }

                this.listItems.addAll(category.getItems());
            }
        }

        // Shuffling happens only here, so the order is random for each new container until
        // sortListItems reorders it.
        Collections.shuffle(listItems);


    }

    /**
     * Boolean.compare puts false before true, so unseen items move to the front; Collections.sort
     * is stable, so the shuffled order inside each group is kept.
     */
    public void sortListItems(){
        Collections.sort(listItems, new Comparator<Item>() {
            @Override
            public int compare(Item item1, Item item2) {
                return Boolean.compare(item1.isWasSeen(), item2.isWasSeen());
            }
        });
    }

    public int getWidthStories() {
        return widthStories;
    }

    public void setWidthStories(int widthStories) {
        this.widthStories = widthStories;
    }

    public ArrayList<Company> getListCompanies() {
        return listCompanies;
    }

    /**
     * Each call builds a new filtered list, so changes to it leave this container's list alone,
     * but the Item objects are shared.
     */
    public ArrayList<Item> getListItems() {
        ArrayList<Item> items = new ArrayList<>();
        for (Item item : listItems) {
            if (item.isNew()) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * The pair of company id and item id identifies an entry; every matching entry is marked, not
     * only the first.
     */
    public void storiesWasSeen(Item item) {
        for (Item i : listItems) {
            if (i.getCompanyId() == item.getCompanyId() && i.getId() == item.getId()) {
                i.setWasSeen(true);
            }
        }
    }


    /**
     * Any two containers compare equal, so sorting containers keeps their existing order.
     */
    @Override
    public int compareTo(NewsContainer o) {
        return 0;
    }
}
