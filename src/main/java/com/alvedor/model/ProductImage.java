/*
 * Holds one product image path, read-only.
 */
package com.alvedor.model;

public class ProductImage {

    private String image_path;

    public String getImage_path() {
        return image_path;
    }
}
