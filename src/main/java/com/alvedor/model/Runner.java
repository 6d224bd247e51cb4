/*
 * Read-only holder of a runner's name and mobile number, latitude and longitude as doubles, and an
 * angle; nothing in the class assigns these fields.
 */
package com.alvedor.model;

public class Runner {

    private String name;
    private String mobile_no;
    private double latitude;
    private double longitude;
    private double angle;

    public String getName() {
        return name;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAngle() {
        return angle;
    }
}
