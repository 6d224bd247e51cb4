package com.alvedor.card.Utils;

import java.util.Calendar;

/**
 * Checks typed card details: the number by the Luhn check, the expiry as MM/YY not in the past.
 */
public class CardValidator {

    public static boolean isValidCardNumber(String number) {
        return isValidNumber(number);
    }

    /**
     * 12 to 19 digits whose Luhn sum is a multiple of 10, e.g. "4242424242424242".
     */
    public static boolean isValidNumber(String number) {
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * "MM/YY" with a month 01-12; a card is valid through the last day of its expiry month.
     */
    public static boolean isValidExpiry(String expiry) {
        if (expiry == null || !expiry.matches("\\d{2}/\\d{2}")) {
            return false;
        }
        int month = Integer.parseInt(expiry.substring(0, 2));
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return year > currentYear || (year == currentYear && month >= currentMonth);
    }
}
