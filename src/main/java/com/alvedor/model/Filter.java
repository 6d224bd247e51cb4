/*
 * Wraps the brands offered for filtering.
 */
package com.alvedor.model;

public class Filter {

    private Brand[] brands;

    public Brand[] getBrands() {
        return brands;
    }
}
