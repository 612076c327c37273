/*
 * Holds the companies behind one category row and derives from them the flat category list and the
 * company lookup that CategoryAdapter needs.
 */
package com.lanmerix.cine.fragments.candy.category;

import com.lanmerix.cine.models.candyNew.Category;
import com.lanmerix.cine.models.candyNew.Company;

import java.util.ArrayList;

public class CategoryContainer implements Comparable<CategoryContainer> {
    private ArrayList<Company> listCompanies;

    public CategoryContainer(ArrayList<Company> listCompanies) {
        this.listCompanies = listCompanies;
    }

    public ArrayList<Company> getListCompanies() {
        return listCompanies;
    }

    /**
     * A linear scan that returns the last company with a matching id, or null if none matches. id
     * must not be null because it is unboxed.
     */
    public Company getCompaniesById(Long id) {
        Company company = null;
        for(Company item : listCompanies) {
            if (item.getId() == id.longValue()) {
                company = item;
            }
        }
        return company;
    }

    /**
     * Builds a fresh list on each call and stamps each category with its company's id so
     * CategoryAdapter can pair them. For example, company 7 with categories X and Y gives [X, Y],
     * both with companyId 7. Companies without categories add nothing.
     */
    public ArrayList<Category> getListCategory() {
        ArrayList<Category> list = new ArrayList<>();
        for (Company company : listCompanies) {
            if (company.hasCategory()) {
                for (Category category : company.getCategories()) {
                    category.setCompanyId(company.getId());
                }
                list.addAll(company.getCategories());
            }
        }
        return list;
    }

    @Override
    public int compareTo(CategoryContainer o) {
        return 0;
    }
}
