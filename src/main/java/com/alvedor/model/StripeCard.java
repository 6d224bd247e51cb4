/*
 * Read-only summary of a saved card: its id, brand, last4 as a String so leading zeros such as
 * "0042" survive, and expiry month and year as ints.
 */
package com.alvedor.model;

public class StripeCard {

    private String id;
    private String brand;
    private String last4;
    private int exp_month;
    private int exp_year;

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getLast4() {
        return last4;
    }

    public int getExp_month() {
        return exp_month;
    }

    public int getExp_year() {
        return exp_year;
    }
}
