/*
 * A named, read-only array of Products.
 */
package com.alvedor.model;

public class ProductSection {

    private String name;
    private Product[] products;

    public String getName() {
        return name;
    }

    public Product[] getProducts() {
        return products;
    }
}
