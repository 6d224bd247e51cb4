/*
 * Holds an offer as received: id, title, description, two image fields, store id and limits on
 * order quantity and value. It is a JsonParcelable, so it can be passed between screens whole.
 */
package com.alvedor.model;

public class Offer extends JsonParcelable {

    private int id;
    private String title;
    private String description;
    /**
     * image and image_path are separate fields and each is returned as received.
     */
    private String image;
    private String image_path;
    private int store_id;
    /**
     * Quantity limits are ints and value limits are doubles; a limit absent from the data reads as
     * 0.
     */
    private int min_order_quantity;
    private int max_order_quantity;
    private double min_order_value;
    private double max_order_value;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getImage_path() {
        return image_path;
    }

    public int getStore_id() {
        return store_id;
    }

    public int getMin_order_quantity() {
        return min_order_quantity;
    }

    public int getMax_order_quantity() {
        return max_order_quantity;
    }

    public double getMin_order_value() {
        return min_order_value;
    }

    public double getMax_order_value() {
        return max_order_value;
    }

    /**
     * Rebuilds an Offer from the JSON written to the parcel.
     */
    public static final Creator<Offer> CREATOR = new JsonCreator<>(Offer.class);
}
