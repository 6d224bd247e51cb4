// Stand-in for the Stripe Android SDK: createToken declines (no token) unless a test calls setApproveForTests(true).
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    private static boolean approveForTests = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
    }

    /** Only a test sets this; with it, a valid card gets a generated token. */
    public static void setApproveForTests(boolean approve) {
        approveForTests = approve;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        final boolean approve = approveForTests && card.validateCard();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (approve) {
                    callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
                } else {
                    callback.onError(new Exception("Your card was declined."));
                }
            }
        });
    }
}
