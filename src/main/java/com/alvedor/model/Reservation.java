/*
 * Holds one table reservation: contact details, guest count, date and start time as strings,
 * remarks and two status strings. It implements Serializable, and every field is an int or a
 * String, so a Reservation can pass whole through Java serialization.
 */
package com.alvedor.model;

import java.io.Serializable;

public class Reservation implements Serializable {

    private int id;
    private String name;
    private String mobile_no;
    private String email;
    private int guest_count;
    private String reservation_date;
    private String from_time;
    private String remarks;
    private String status;
    private String list_status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getEmail() {
        return email;
    }

    public int getGuest_count() {
        return guest_count;
    }

    public String getReservation_date() {
        return reservation_date;
    }

    public String getFrom_time() {
        return from_time;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStatus() {
        return status;
    }

    public String getList_status() {
        return list_status;
    }

    /**
     * list_status is the only field with a setter, so it can change after loading while status
     * keeps the value received.
     */
    public void setList_status(String list_status) {
        this.list_status = list_status;
    }
}
