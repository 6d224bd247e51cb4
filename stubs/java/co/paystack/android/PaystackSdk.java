// Stand-in for the Paystack Android SDK: chargeCard calls back an error (declined) unless a test calls setApproveForTests(true).
package co.paystack.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.paystack.android.model.Charge;

import java.util.UUID;

public class PaystackSdk {
    private static boolean approveForTests = false;
    private static String publicKey;

    public static void initialize(Context context) {
    }

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    /** Only a test sets this; with it, a charge on a valid card gets a generated reference. */
    public static void setApproveForTests(boolean approve) {
        approveForTests = approve;
    }

    public static void chargeCard(Activity activity, Charge charge, final Paystack.TransactionCallback callback) {
        final Transaction transaction = new Transaction();
        final Exception error;
        if (publicKey == null || publicKey.isEmpty()) {
            error = new IllegalStateException("No public key set");
        } else if (charge.getCard() == null || !charge.getCard().isValid()) {
            error = new IllegalArgumentException("Invalid card");
        } else if (!approveForTests) {
            error = new Exception("Declined");
        } else {
            error = null;
            transaction.reference = "T" + UUID.randomUUID().toString().replace("-", "").substring(0, 15);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(transaction);
                } else {
                    callback.onError(error, transaction);
                }
            }
        });
    }
}
