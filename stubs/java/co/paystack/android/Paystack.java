// Stand-in for the Paystack Android SDK: holds the callback of PaystackSdk.chargeCard.
package co.paystack.android;

public class Paystack {
    public interface TransactionCallback {
        void onSuccess(Transaction transaction);

        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }
}
