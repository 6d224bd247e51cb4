// Stand-in for the Razorpay Android SDK: the listener a checkout reports its payment result to.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String description);
}
