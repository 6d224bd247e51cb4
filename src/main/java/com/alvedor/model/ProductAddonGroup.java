/*
 * Read-only holder of one addon group: id, name, description, a select string, an int limit and
 * the group's ProductAddon options; nothing in the class assigns these fields.
 */
package com.alvedor.model;

public class ProductAddonGroup {

    private int id;
    private String name;
    private String description;
    private String select;
    private int limit;
    private ProductAddon[] product_addon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSelect() {
        return select;
    }

    public int getLimit() {
        return limit;
    }

    public ProductAddon[] getProduct_addon() {
        return product_addon;
    }
}
