/*
 * Holds one cart line: id, name, subtitle, price, quantity and an Attribute block. Attribute adds
 * the product id, chosen addons, a combo flag, the mrp and, for a combo, its member items as
 * further CartItem objects, each with its own attributes. Everything is read-only.
 */
package com.alvedor.model;

public class CartItem {

    private int id;
    private String name;
    private String sub_title;
    private double price;
    private int quantity;
    private Attribute attributes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSub_title() {
        return sub_title;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public Attribute getAttributes() {
        return attributes;
    }

    public static class Attribute {

        /**
         * A long, while CartItem's own id is an int.
         */
        private long product_id;
        private Addon[] addons;
        /**
         * An int rather than a boolean, so callers compare it against a number.
         */
        private int is_combo;
        private double mrp;
        /**
         * Nested CartItem objects, so each member of a combo has the same fields as a top-level
         * line.
         */
        private CartItem[] products;

        public long getProduct_id() {
            return product_id;
        }

        public Addon[] getAddons() {
            return addons;
        }

        public int getIs_combo() {
            return is_combo;
        }

        public double getMrp() {
            return mrp;
        }

        public CartItem[] getProducts() {
            return products;
        }

        public static class Addon {

            private String name;
            /**
             * Count of this addon on the line.
             */
            private int qty;

            public String getName() {
                return name;
            }

            public int getQty() {
                return qty;
            }
        }
    }
}
