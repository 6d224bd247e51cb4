/*
 * Holds a saved delivery address: contact name and number, street lines, city, state, pincode,
 * type and coordinates. It is Serializable, so it can be put in an intent or bundle as a whole.
 */
package com.alvedor.model;

import java.io.Serializable;

public class Address implements Serializable {

    /**
     * There is no setter, so the id stays 0 unless the object is built from data that carries it.
     */
    private int id;
    private String name;
    private String mobile_no;
    private String address;
    private String landmark;
    private String locality;
    /**
     * City, state and pincode have getters only; code can change the street lines, contact and
     * type but not these.
     */
    private String city;
    private String state;
    private String pincode;
    private String type;
    /**
     * Read-only, next to the separate address, landmark and locality fields.
     */
    private String formatted_address;
    /**
     * Coordinates are doubles here, 0.0 when unset, while Order keeps its coordinates as strings.
     */
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
