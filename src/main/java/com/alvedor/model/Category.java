/*
 * Holds a category with its title, subtitle, image, products and subcategories. It travels in a
 * parcel as JSON, so the whole nested tree goes with it.
 */
package com.alvedor.model;

import android.os.Parcelable;

import java.util.Arrays;

public class Category extends JsonParcelable {

    private int id;
    private String title;
    private String subtitle;
    private String image_path;
    private Product[] products;
    /**
     * Nested categories, so one Category can carry a full subtree.
     */
    private Category[] subcategories;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImage_path() {
        return image_path;
    }

    public Product[] getProducts() {
        return products;
    }

    public Category[] getSubcategories() {
        return subcategories;
    }

    /**
     * Copies an array of parcelables into a Category[]; null gives null, and any element that is
     * not a Category makes Arrays.copyOf throw ArrayStoreException.
     */
    public static Category[] toObjects(Parcelable[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        return Arrays.copyOf(parcelables, parcelables.length, Category[].class);
    }

    /**
     * Reads the parcel back through Gson into a Category.
     */
    public static final Creator<Category> CREATOR = new JsonCreator<>(Category.class);
}
