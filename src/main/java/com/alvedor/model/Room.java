/*
 * Read-only holder of one room: id, name, description and an array of image strings, returned as
 * the stored array itself.
 */
package com.alvedor.model;

public class Room {

    private int id;
    private String name;
    private String description;
    private String[] images;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getImages() {
        return images;
    }
}
