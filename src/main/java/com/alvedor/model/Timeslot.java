/*
 * One date with a day-wide disable flag and its slots, each slot having start and end time strings
 * and its own disable flag.
 */
package com.alvedor.model;

import java.io.Serializable;

public class Timeslot implements Serializable {

    private String date;
    private boolean disable;
    private Slot[] slots;

    public String getDate() {
        return date;
    }

    public boolean isDisable() {
        return disable;
    }

    public Slot[] getSlots() {
        return slots;
    }

    /**
     * Slot must be Serializable too, or serializing a Timeslot with a non-null slots array throws
     * NotSerializableException.
     */
    public static class Slot implements Serializable {

        private String start_time;
        private String end_time;
        private boolean disable;

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public boolean isDisable() {
            return disable;
        }
    }
}
