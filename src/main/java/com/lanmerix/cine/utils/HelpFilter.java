/*
 * Filters collections of catalogue models through small predicates. filter walks the input once
 * and copies each element the predicate accepts into a new ArrayList, keeping iteration order and
 * leaving the input unchanged; an empty input yields an empty list. The static factories build
 * predicates for items with a selected quantity, items by category or company id, categories by
 * company id, and the company with a given id.
 */
package com.lanmerix.cine.utils;

import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;
import com.lanmerix.cine.models.candyNew.Item;

import java.util.ArrayList;
import java.util.Collection;

public class HelpFilter {

    /**
     * One-method test used by filter; returning true keeps the element.
     */
    public interface Predicate<T> {
        boolean apply(T type);
    }

    public static <T> Collection<T> filter(Collection<T> target, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    public static Predicate<Item> getPredicateItemQuantity() {
        Predicate<Item> predicate = new Predicate<Item>() {
            @Override
            public boolean apply(Item type) {
                // Only a positive selected quantity passes; zero and negative values are dropped.
                return type.getQuantitySelect() > 0;
            }
        };

        return predicate;
    }

    public static Predicate<Item> getPredicateItemsByCategoryId(long categoryId) {
        // Copied into a final local so the anonymous class below can capture it; the same pattern
        // repeats in the other factories.
        final long _categoryId = categoryId;

        Predicate<Item> predicate = new Predicate<Item>() {
            @Override
            public boolean apply(Item type) {
                return type.getCategoryId() == _categoryId;
            }
        };

        return predicate;
    }

    public static Predicate<Item> getPredicateItemsByCompanyId(long companyId) {
        final long _companyId = companyId;

        Predicate<Item> predicate = new Predicate<Item>() {
            @Override
            public boolean apply(Item type) {
                return type.getCompanyId() == _companyId;
            }
        };

        return predicate;
    }

    public static Predicate<Category> getPredicateCategoryByCompanyId(long companyId) {
        final long _companyId = companyId;

        Predicate<Category> predicate = new Predicate<Category>() {
            @Override
            public boolean apply(Category type) {
                return type.getCompanyId() == _companyId;
            }
        };

        return predicate;
    }

    public static Predicate<Company> getPredicateCompany(long companyId) {
        final long _companyId = companyId;

        Predicate<Company> predicate = new Predicate<Company>() {
            @Override
            public boolean apply(Company type) {
                return type.getId() == _companyId;
            }
        };

        return predicate;
    }


}
