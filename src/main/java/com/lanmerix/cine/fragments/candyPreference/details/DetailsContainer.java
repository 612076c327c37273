/*
 * Wraps one Item for the details view holder to bind, and ranks any two containers as equal, so
 * order never decides between them.
 */
package com.lanmerix.cine.fragments.candyPreference.details;

import com.lanmerix.cine.models.candyNew.Item;

public class DetailsContainer implements Comparable<DetailsContainer> {
    private Item item;

    public DetailsContainer(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public int compareTo(DetailsContainer detailsContainer) {
        return 0;
    }
}
