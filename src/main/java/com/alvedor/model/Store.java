/*
 * Describes one store as a read-only tree: identity and address strings, a currency string,
 * coordinates, delivery charging data, tip and popular-search strings, a Config of switches and
 * the payment gateways on offer. The nested static classes Config, PaymentGateway (with its own
 * GatewayConfig) and ShippingDistanceCharges hold parts of that tree. The array getters return the
 * stored arrays themselves, so writing into one changes the Store for every holder.
 */
package com.alvedor.model;

public class Store {

    private int id;
    private String name;
    private String description;
    private String address;
    private String city;
    private String state;
    private String currency;
    private String image_path;
    private double latitude;
    private double longitude;
    /**
     * service_area and shipping_charges are plain doubles with no unit fixed here;
     * shipping_charges is a single amount kept beside the per-distance table below.
     */
    private double service_area;
    private double shipping_charges;
    /**
     * Each entry pairs a distance with an amount; the class neither sorts the entries nor picks
     * one for a given distance.
     */
    private ShippingDistanceCharges[] shipping_distance_charges;
    private String[] tips;
    private String[] popular_searches;
    private Config config;
    private PaymentGateway[] payment_gateways;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCurrency() {
        return currency;
    }

    public String getImage_path() {
        return image_path;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getService_area() {
        return service_area;
    }

    public double getShipping_charges() {
        return shipping_charges;
    }

    public ShippingDistanceCharges[] getShipping_distance_charges() {
        return shipping_distance_charges;
    }

    public String[] getTips() {
        return tips;
    }

    public String[] getPopular_searches() {
        return popular_searches;
    }

    public Config getConfig() {
        return config;
    }

    public PaymentGateway[] getPayment_gateways() {
        return payment_gateways;
    }

    /**
     * Store-level switches: catalog as a String, delivery_time and reservation as ints, and four
     * booleans for custom tips, delivery, pickup and timeslot display.
     */
    public static class Config {

        private String catalog;
        private int delivery_time;
        private int reservation;
        private boolean custom_tip;
        private boolean enable_delivery;
        private boolean enable_pickup;
        private boolean show_timeslot;

        public String getCatalog() {
            return catalog;
        }

        public int getDelivery_time() {
            return delivery_time;
        }

        public int getReservation() {
            return reservation;
        }

        public boolean isCustom_tip() {
            return custom_tip;
        }

        public boolean isEnable_delivery() {
            return enable_delivery;
        }

        public boolean isEnable_pickup() {
            return enable_pickup;
        }

        public boolean isShow_timeslot() {
            return show_timeslot;
        }
    }

    /**
     * One payment option: id, name, display_name and a GatewayConfig holding a single key string.
     */
    public static class PaymentGateway {

        private int id;
        private String name;
        private String display_name;
        private GatewayConfig config;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public GatewayConfig getConfig() {
            return config;
        }

        public static class GatewayConfig {

            private String key;

            public String getKey() {
                return key;
            }
        }
    }

    /**
     * One row of the distance table: a distance and the amount that goes with it, both doubles.
     */
    public static class ShippingDistanceCharges {

        private double distance;
        private double amount;

        public double getDistance() {
            return distance;
        }

        public double getAmount() {
            return amount;
        }
    }
}
