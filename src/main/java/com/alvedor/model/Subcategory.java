/*
 * Holds a subcategory title and its Products, both read-only.
 */
package com.alvedor.model;

public class Subcategory {

    private String title;
    private Product[] products;

    public String getTitle() {
        return title;
    }

    public Product[] getProducts() {
        return products;
    }
}
