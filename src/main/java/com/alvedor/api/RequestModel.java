/*
 * Holds request bodies built with setters only. The Offer body carries an offer's text, image
 * path, store id and device id plus the list of products picked for it, and each product carries
 * its own ids, texts, prices and addons. Nothing here reads the fields back, so they are used only
 * when the object is turned into JSON, and renaming a field changes the key sent.
 */
package com.alvedor.api;

import com.alvedor.model.ProductAddon;

import java.util.ArrayList;

/**
 * Request bodies sent as JSON; field names are the keys the server reads.
 */
public class RequestModel {

    /**
     * Body of ApiService.applyOffer: an offer with the products picked for it.
     */
    public static class Offer {
        private String title;
        private String description;
        private String image_path;
        private int store_id;
        private String device_id;
        /**
         * The setter stores the caller's list itself, so changes made to that list after
         * setProducts still appear in this body.
         */
        private ArrayList<Product> products;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setImage_path(String image_path) {
            this.image_path = image_path;
        }

        public void setStore_id(int store_id) {
            this.store_id = store_id;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        public void setProducts(ArrayList<Product> products) {
            this.products = products;
        }

        /**
         * One picked product; offer_id ties it to the offer it was chosen for.
         */
        public static class Product {
            private int id;
            private int offer_id;
            private String title;
            private String subtitle;
            private String image_path;
            /**
             * Both prices are doubles and are sent as set; a price never set stays 0.
             */
            private double mrp;
            private double selling_price;
            /**
             * Addons chosen for this product; the array is stored as given by the setter.
             */
            private ProductAddon[] addons;

            public void setId(int id) {
                this.id = id;
            }

            public void setOffer_id(int offer_id) {
                this.offer_id = offer_id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public void setImage_path(String image_path) {
                this.image_path = image_path;
            }

            public void setMrp(double mrp) {
                this.mrp = mrp;
            }

            public void setSelling_price(double selling_price) {
                this.selling_price = selling_price;
            }

            public void setAddons(ProductAddon[] addons) {
                this.addons = addons;
            }
        }
    }
}
