/*
 * Holds a coupon's code, title and subtitle, read-only.
 */
package com.alvedor.model;

public class Coupon {

    private String code;
    private String title;
    private String subtitle;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
