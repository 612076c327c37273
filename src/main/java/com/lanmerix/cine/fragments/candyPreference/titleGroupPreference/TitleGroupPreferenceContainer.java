/*
 * Wraps one Product for the title-group preference list; compareTo returns 0 for every pair, so a
 * stable sort keeps the containers in their given order.
 */
package com.lanmerix.cine.fragments.candyPreference.titleGroupPreference;

import com.lanmerix.cine.models.candyNew.Product;

public class TitleGroupPreferenceContainer implements Comparable<TitleGroupPreferenceContainer>{
    private Product product;


    public TitleGroupPreferenceContainer(Product product){
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public int compareTo(TitleGroupPreferenceContainer other) {
        return 0;
    }
}
