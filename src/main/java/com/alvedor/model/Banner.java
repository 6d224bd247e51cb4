/*
 * Holds only a banner's image path, read-only.
 */
package com.alvedor.model;

public class Banner {

    private String image_path;

    public String getImage_path() {
        return image_path;
    }
}
