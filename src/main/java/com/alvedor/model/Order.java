/*
 * Holds one order as received: ids, status, delivery and pickup details, shipping contact and
 * address, store contact and coordinates, the runner and product count, plus three nested lists.
 * The lists are the ordered products with addons and combo members, the named totals and the
 * payment entries. It travels in a parcel as JSON, so the nested lists go with it. Everything is
 * read-only, and dates, times and coordinates stay strings as sent.
 */
package com.alvedor.model;

public class Order extends JsonParcelable {

    private int id;
    /**
     * A separate number from id; ConfirmedOrderActivity shows this one after "Order #".
     */
    private int order_id;
    /**
     * Shown as sent; ConfirmedOrderActivity puts it straight into a text view.
     */
    private String status;
    private String order_placed_at;
    private String delivery_type;
    /**
     * Date and time fields are plain strings and are never parsed here.
     */
    private String delivery_date;
    private String delivery_start_time;
    private String delivery_end_time;
    private String pickup_address;
    private String pickup_time;
    private String drop_address;
    private String drop_time;
    private String shipping_name;
    private String shipping_mobile_no;
    private String shipping_address;
    private String shipping_address_type;
    private String shipping_landmark;
    private String shipping_locality;
    /**
     * Coordinates are strings here, unlike Address's doubles, so callers must parse them to get
     * numbers.
     */
    private String latitude;
    private String longitude;
    private String store_name;
    private String store_mobile_no;
    private String store_landline_no;
    private String store_latitude;
    private String store_longitude;
    /**
     * An int, 0 when the data carries no runner.
     */
    private int runner_id;
    private int total_products;
    private OrderProducts[] order_products;
    /**
     * Named amounts; ConfirmedOrderActivity shows the first whose name is "total" in any case.
     */
    private OrderTotal[] order_totals;
    private OrderPayment[] order_payment;

    public int getId() {
        return id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder_placed_at() {
        return order_placed_at;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getDelivery_start_time() {
        return delivery_start_time;
    }

    public String getDelivery_end_time() {
        return delivery_end_time;
    }

    public String getPickup_address() {
        return pickup_address;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    public String getDrop_address() {
        return drop_address;
    }

    public String getDrop_time() {
        return drop_time;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getShipping_mobile_no() {
        return shipping_mobile_no;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public String getShipping_address_type() {
        return shipping_address_type;
    }

    public String getShipping_landmark() {
        return shipping_landmark;
    }

    public String getShipping_locality() {
        return shipping_locality;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getStore_mobile_no() {
        return store_mobile_no;
    }

    public String getStore_landline_no() {
        return store_landline_no;
    }

    public String getStore_latitude() {
        return store_latitude;
    }

    public String getStore_longitude() {
        return store_longitude;
    }

    public int getRunner_id() {
        return runner_id;
    }

    public int getTotal_products() {
        return total_products;
    }

    public OrderProducts[] getOrder_products() {
        return order_products;
    }

    public OrderTotal[] getOrder_totals() {
        return order_totals;
    }

    public OrderPayment[] getOrder_payment() {
        return order_payment;
    }

    /**
     * One ordered line with quantity, prices, line total and addons.
     */
    public static class OrderProducts {

        private String product_name;
        private String subtitle;
        private int qty;
        private double mrp;
        private double selling_price;
        private double total;
        private ProductAddon[] product_addon;
        /**
         * Nested lines of the same type, so a combo lists its member products with the same
         * fields.
         */
        private OrderProducts[] products;

        public String getProduct_name() {
            return product_name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getQty() {
            return qty;
        }

        public double getMrp() {
            return mrp;
        }

        public double getSelling_price() {
            return selling_price;
        }

        public double getTotal() {
            return total;
        }

        public ProductAddon[] getProduct_addon() {
            return product_addon;
        }

        public OrderProducts[] getProducts() {
            return products;
        }
    }

    public static class OrderTotal {

        private String name;
        private String display_name;
        /**
         * A string, not a number, so it is shown exactly as sent, e.g. "12.50" after the currency.
         */
        private String amount;

        public String getName() {
            return name;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public String getAmount() {
            return amount;
        }
    }

    /**
     * One payment entry: the gateway name and the method used.
     */
    public static class OrderPayment {

        private String gateway_name;
        private String payment_method;

        public String getGateway_name() {
            return gateway_name;
        }

        public String getPayment_method() {
            return payment_method;
        }
    }

    /**
     * Rebuilds an Order, nested lists included, from the JSON written to the parcel.
     */
    public static final Creator<Order> CREATOR = new JsonCreator<>(Order.class);
}
