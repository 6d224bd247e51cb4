/*
 * Holds a cart's items, totals, discounts, taxes, delivery details and time slot, and can be
 * passed between Android components as a Parcelable. The parcel constructor reads values in
 * exactly the order writeToParcel writes them. The four Double totals each carry a presence byte,
 * so a null survives the round trip. Tax and CurrentTimeslot are nested parcelable records written
 * inline, and the tax array is reachable through two getter and setter pairs.
 */
package com.alvedor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class Cart implements Parcelable {

    private Map<String, CartItem> items;

    /**
     * Nullable totals; in the parcel each is preceded by a flag byte, so null and 0.0 stay
     * distinct.
     */
    private Double total;
    private Double sub_total;
    private Double reward_usage;
    private Double reward_points;
    /**
     * These values are held as text rather than numbers, so callers must parse them before doing
     * arithmetic.
     */
    private String offer_discount;
    private String coupon_discount;


    private String order_tip;
    private String coupon_code;
    private String delivery_charges;
    private String delivery_type;

    /**
     * One array backs both getTax/setTax and getTaxes/setTaxes.
     */
    private Tax[] taxes;
    private CurrentTimeslot current_timeslot;

    private int immediate;

    protected Cart(Parcel in) {
        // Flag byte 0 means the value was null and no double follows; 1 means a double follows. A
        // total of 12.5 is read back from the byte 1 followed by 12.5, and a null total from a
        // single 0.
        if (in.readByte() == 0) {
            total = null;
        } else {
            total = in.readDouble();
        }
        if (in.readByte() == 0) {
            sub_total = null;
        } else {
            sub_total = in.readDouble();
        }
        if (in.readByte() == 0) {
            reward_usage = null;
        } else {
            reward_usage = in.readDouble();
        }
        if (in.readByte() == 0) {
            reward_points = null;
        } else {
            reward_points = in.readDouble();
        }
        // From here on the reads must keep the order of the writes in writeToParcel:
        // offer_discount, taxes, current_timeslot, delivery_charges, order_tip, coupon_discount,
        // coupon_code, delivery_type, immediate. A field added to one side but not the other
        // shifts every later read.
        offer_discount = in.readString();
        // A null array written by writeTypedArray comes back as null here.
        taxes = in.createTypedArray(Tax.CREATOR);
        // The nested class's own loader is passed so its type can be found; a null timeslot
        // round-trips as null.
        current_timeslot = in.readParcelable(CurrentTimeslot.class.getClassLoader());
        delivery_charges = in.readString();
        order_tip = in.readString();
        coupon_discount = in.readString();
        coupon_code = in.readString();
        delivery_type = in.readString();
        immediate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Double is written as a presence byte, then the value only when present, matching
        // the reads in the parcel constructor.
        if (total == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(total);
        }
        if (sub_total == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(sub_total);
        }
        if (reward_usage == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(reward_usage);
        }
        if (reward_points == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(reward_points);
        }
        dest.writeString(offer_discount);
        // Writes the array length, then each Tax through its own writeToParcel.
        dest.writeTypedArray(taxes, flags);
        dest.writeParcelable(current_timeslot, flags);
        dest.writeString(delivery_charges);
        dest.writeString(order_tip);
        dest.writeString(coupon_discount);
        dest.writeString(coupon_code);
        dest.writeString(delivery_type);
        dest.writeInt(immediate);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    /**
     * The framework looks up this static field by name to rebuild carts from a parcel; newArray
     * sizes the arrays it fills.
     */
    public static final Creator<Cart> CREATOR = new Creator<Cart>() {
        @Override
        public Cart createFromParcel(Parcel in) {
            return new Cart(in);
        }

        @Override
        public Cart[] newArray(int size) {
            return new Cart[size];
        }
    };

    public String getOrder_tip() {
        return order_tip;
    }

    public void setOrder_tip(String order_tip) {
        this.order_tip = order_tip;
    }

    public Map<String, CartItem> getItems() {
        return items;
    }

    public void setItems(Map<String, CartItem> items) {
        this.items = items;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getSub_total() {
        return sub_total;
    }

    public void setSub_total(Double sub_total) {
        this.sub_total = sub_total;
    }

    public String getOffer_discount() {
        return offer_discount;
    }

    public void setOffer_discount(String offer_discount) {
        this.offer_discount = offer_discount;
    }

    public CurrentTimeslot getCurrent_timeslot() {
        return current_timeslot;
    }

    public void setCurrent_timeslot(CurrentTimeslot current_timeslot) {
        this.current_timeslot = current_timeslot;
    }

    public String getDelivery_charges() {
        return delivery_charges;
    }

    public void setDelivery_charges(String delivery_charges) {
        this.delivery_charges = delivery_charges;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public void setCoupon_discount(String coupon_discount) {
        this.coupon_discount = coupon_discount;
    }

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public int getImmediate() {
        return immediate;
    }

    public void setImmediate(int immediate) {
        this.immediate = immediate;
    }

    public Double getReward_usage() {
        return reward_usage;
    }

    public void setReward_usage(Double reward_usage) {
        this.reward_usage = reward_usage;
    }

    public Double getReward_points() {
        return reward_points;
    }

    public void setReward_points(Double reward_points) {
        this.reward_points = reward_points;
    }

    /**
     * Reads the same field as getTaxes.
     */
    public Tax[] getTax() {
        return taxes;
    }

    public void setTax(Tax[] taxes) {
        this.taxes = taxes;
    }

    /**
     * A tax line whose name and amount are both strings, parcelled in that order.
     */
    public static class Tax implements Parcelable {

        private String name;
        private String amount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        /**
         * Reads name, then amount, matching writeToParcel.
         */
        protected Tax(Parcel in) {
            name = in.readString();
            amount = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(amount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Tax> CREATOR = new Creator<Tax>() {
            @Override
            public Tax createFromParcel(Parcel in) {
                return new Tax(in);
            }

            @Override
            public Tax[] newArray(int size) {
                return new Tax[size];
            }
        };
    }

    /**
     * A time slot with start time, end time and date, all strings, parcelled in that order.
     */
    public static class CurrentTimeslot implements Parcelable {

        private String start_time;
        private String end_time;
        private String date;

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * The read order mirrors writeToParcel below; changing one without the other swaps the
         * values.
         */
        protected CurrentTimeslot(Parcel in) {
            start_time = in.readString();
            end_time = in.readString();
            date = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(start_time);
            dest.writeString(end_time);
            dest.writeString(date);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CurrentTimeslot> CREATOR = new Creator<CurrentTimeslot>() {
            @Override
            public CurrentTimeslot createFromParcel(Parcel in) {
                return new CurrentTimeslot(in);
            }

            @Override
            public CurrentTimeslot[] newArray(int size) {
                return new CurrentTimeslot[size];
            }
        };
    }

    /**
     * Returns the same array as getTax.
     */
    public Tax[] getTaxes() {
        return taxes;
    }

    public void setTaxes(Tax[] taxes) {
        this.taxes = taxes;
    }




}
