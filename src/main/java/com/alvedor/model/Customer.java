/*
 * Holds the customer profile saved under "customer" by the OTP screen and read by the password
 * screen for its number.
 */
package com.alvedor.model;

public class Customer {

    private String name;
    private String email;
    private String mobile_no;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile_no() {
        return mobile_no;
    }
}
