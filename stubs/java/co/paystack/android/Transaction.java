// Stand-in for the Paystack Android SDK: a charge's transaction; its reference is set only when approved.
package co.paystack.android;

public class Transaction {
    String reference;

    Transaction() {
    }

    public String getReference() {
        return reference;
    }
}
