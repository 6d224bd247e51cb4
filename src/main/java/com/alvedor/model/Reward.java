/*
 * Reward has no members of its own and only namespaces RewardTransaction, a read-only entry with a
 * title, a date kept as a String and an amount.
 */
package com.alvedor.model;

public class Reward {

    public static class RewardTransaction {

        private String title;
        private String date;
        private double amount;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public double getAmount() {
            return amount;
        }
    }
}
