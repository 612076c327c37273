/*
 * Holds one preference group together with the product and item it belongs to, and supplies the
 * counts the group's selections are checked against. compareTo ranks every pair as equal.
 */
package com.lanmerix.cine.fragments.candyPreference.groupPreference;

import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Preference;
import com.lanmerix.cine.models.candyNew.PreferenceGroup;
import com.lanmerix.cine.models.candyNew.Product;

import java.util.ArrayList;

public class GroupPreferenceContainer implements Comparable<GroupPreferenceContainer> {
    private PreferenceGroup preferenceGroup;
    private Product product;
    private Item item;

    public GroupPreferenceContainer(PreferenceGroup preferenceGroup, Product product, Item item) {
        this.preferenceGroup = preferenceGroup;
        this.product = product;
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public Product getProduct() {
        return product;
    }

    public PreferenceGroup getPreferenceGroup() {
        return preferenceGroup;
    }

    public ArrayList<Preference> getListPreference() {
        return preferenceGroup.getPreferences();
    }

    /**
     * Used as the limit for static candy: 2 items of a product whose quantity is 3 gives 2 * 3 =
     * 6.
     */
    public int getQuantityItem() {
        return item.getQuantitySelect() * product.getQuantity();
    }
    /**
     * Used as the limit for every other candy format.
     */
    public int getQuantitySelectProduct() {
        return product.getQuantitySelect();
    }


    @Override
    public int compareTo(GroupPreferenceContainer groupPreferenceContainer) {
        return 0;
    }
}
