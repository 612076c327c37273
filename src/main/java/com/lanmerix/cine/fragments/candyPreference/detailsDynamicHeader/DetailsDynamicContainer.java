/*
 * Pairs an Item with one of its Products for a dynamic combo's detail header, and makes the pair
 * Comparable.
 */
package com.lanmerix.cine.fragments.candyPreference.detailsDynamicHeader;

import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Product;

public class DetailsDynamicContainer implements Comparable<DetailsDynamicContainer> {
    private Item item;
    private Product product;

    public DetailsDynamicContainer(Item item, Product product) {
        this.item = item;
        this.product = product;
    }

    public Item getItem() {
        return item;
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public int compareTo(DetailsDynamicContainer detailsDynamicContainer) {
        // Every pair compares as equal, so a stable sort such as Collections.sort keeps the order
        // in which the pairs were added.
        return 0;
    }
}
