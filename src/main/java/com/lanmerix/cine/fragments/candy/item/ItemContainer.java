/*
 * Flattens a list of companies into flat category and item lists, stamping each category with its
 * company id and each item with its company and category ids. It then serves item subsets ordered
 * by selected quantity, highest first. The company list is copied on construction, but the
 * Company, Category and Item objects are shared, so the stamped ids and later quantity changes are
 * seen by every holder of them. getItemsByCategory and getItemsByCompany build new lists, while
 * getListItems sorts and returns the internal list itself.
 */
package com.lanmerix.cine.fragments.candy.item;

import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.utils.HelpFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ItemContainer implements Comparable<ItemContainer> {

    private ArrayList<Company> listCompanies;
    private ArrayList<Category> listCategories;
    private ArrayList<Item> listItems;

    public ItemContainer(ArrayList<Company> listCompanies) {
        this.listCompanies = new ArrayList<>();
        listCategories = new ArrayList<>();
        listItems = new ArrayList<>();
        this.listCompanies.addAll(listCompanies);

        setupListItems();
    }

    /**
     * Items come out in company order, then category order, and each category is added after its
     * items. An object reached from more than one company is added once per occurrence and keeps
     * the last company's id.
     */
    private void setupListItems() {
        for (Company company : listCompanies) {
            for (Category category : company.getCategories()) {
                category.setCompanyId(company.getId());
                for (Item item : category.getItems()) {
                    item.setCompanyId(company.getId());
                    item.setCategoryId(category.getId());
                    listItems.add(item);
                }
                listCategories.add(category);
            }
        }
    }

    public ArrayList<Company> getListCompanies() {
        return listCompanies;
    }

    public ArrayList<Category> getListCategories() {
        return listCategories;
    }

    /**
     * Sorting runs on every call and reorders the stored list in place, so callers already holding
     * it see the new order.
     */
    public ArrayList<Item> getListItems() {
        sortItemByQuantity(listItems);
        return listItems;
    }

    public ArrayList<Category> getCategoriesByCompany(long companyId) {
        return (ArrayList<Category>) HelpFilter.filter(listCategories, HelpFilter.getPredicateCategoryByCompanyId(companyId));
    }

    public ArrayList<Item> getItemsByCategory(long categoryId) {
        ArrayList<Item> newListItems = new ArrayList<>();
        // The result is the category's items followed by each item the quantity predicate keeps
        // that contains() does not find already present. Selected items from other categories
        // therefore stay in the list, and the sort then moves the highest quantities first.
        newListItems.addAll(HelpFilter.filter(listItems, HelpFilter.getPredicateItemsByCategoryId(categoryId)));

        for (Item item : HelpFilter.filter(listItems, HelpFilter.getPredicateItemQuantity())) {
            if (!newListItems.contains(item))
                newListItems.add(item);
        }
        sortItemByQuantity(newListItems);

        return newListItems;
    }

    public ArrayList<Item> getItemsByCompany(long companyId) {
        ArrayList<Item> newListItems = new ArrayList<>();
        // Same assembly as getItemsByCategory, but keyed on the company id stamped during setup.
        newListItems.addAll(HelpFilter.filter(listItems, HelpFilter.getPredicateItemsByCompanyId(companyId)));

        for (Item item : HelpFilter.filter(listItems, HelpFilter.getPredicateItemQuantity())) {
            if (!newListItems.contains(item))
                newListItems.add(item);
        }
        sortItemByQuantity(newListItems);

        return newListItems;
    }

    /**
     * Sorts the given list in place and returns that same instance; equal quantities end in the
     * reverse of their previous order.
     */
    public ArrayList<Item> sortItemByQuantity(ArrayList<Item> list) {
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                return Integer.compare(o1.getQuantitySelect(), o2.getQuantitySelect());
            }
        });
        Collections.reverse(list);

        return list;
    }

    @Override
    public int compareTo(ItemContainer o) {
        return 0;
    }
}
