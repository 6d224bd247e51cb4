/*
 * Holds a brand's id and name, read-only; Filter lists these.
 */
package com.alvedor.model;

public class Brand {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
