/*
 * Holds one addon option: its id, owning group id, name and unit price, plus qty and total, the
 * only two fields with setters. Two static comparators sort addons by group id or by name.
 */
package com.alvedor.model;

import java.util.Comparator;

public class ProductAddon {

    private int id;
    private int product_addon_group_id;
    private String name;
    private double price;
    private int qty;
    private double total;
    private int changeable_qty;

    /**
     * Ascending by group id, so addons of one group end up next to each other; Integer.compare
     * cannot overflow the way a subtraction could.
     */
    public static final Comparator<ProductAddon> COMPARE_BY_GROUP_ID = new Comparator<ProductAddon>() {
        @Override
        public int compare(ProductAddon a, ProductAddon b) {
            return Integer.compare(a.getProduct_addon_group_id(), b.getProduct_addon_group_id());
        }
    };

    /**
     * Uses case-sensitive String.compareTo, so "Z" sorts before "a"; both names must be non-null.
     */
    public static final Comparator<ProductAddon> COMPARE_BY_NAME = new Comparator<ProductAddon>() {
        @Override
        public int compare(ProductAddon a, ProductAddon b) {
            return a.getName().compareTo(b.getName());
        }
    };

    public int getId() {
        return id;
    }

    public int getProduct_addon_group_id() {
        return product_addon_group_id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public double getTotal() {
        return total;
    }

    /**
     * total is stored as given; nothing here multiplies price by qty.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public int getChangeable_qty() {
        return changeable_qty;
    }
}
