/*
 * Sets a new password in one of two modes, fixed in onCreate from the "byForgot" extra. The button
 * checks that the password is not blank and that both fields match, then changePassword sends it
 * with the number and device id. In forgot mode no token is sent, and success clears the task and
 * opens the login. In account mode the saved token is sent, and success just closes the screen.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.base.BaseActivity2;
import com.alvedor.model.Customer;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;

import retrofit2.Response;

/**
 * Sets a new password. From the forgot-password OTP screen ("byForgot", "mobile_no") it goes
 * without a token and then opens the login; from the account screen it uses the saved customer's
 * number and token.
 */
public class ChangePasswordActivity extends BaseActivity2 {

    EditText passwordInput;
    EditText confirmPasswordInput;
    Button changeButton;
    /**
     * Decides both whether a token is sent and where the user lands after success.
     */
    boolean forgotMode;
    String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        forgotMode = getIntent().getBooleanExtra("byForgot", false);
        mobileNo = getIntent().getStringExtra("mobile_no");
        // Without a "mobile_no" extra the number comes from the customer saved under "customer";
        // if neither exists it stays null.
        if (mobileNo == null) {
            Customer customer = PreferenceHelper.loadObject(Customer.class, this, "customer", null);
            if (customer != null) {
                mobileNo = customer.getMobile_no();
            }
        }

        passwordInput = (EditText) findViewById(R.id.edit_password);
        confirmPasswordInput = (EditText) findViewById(R.id.edit_confirm_password);
        changeButton = (Button) findViewById(R.id.change_password_button);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordInput.getText().toString();
                // The trimmed text is only used for this blank check; the untrimmed password is
                // compared and sent, so leading and trailing spaces are kept.
                if (password.trim().length() < 1) {
                    passwordInput.setError("Enter Password");
                    return;
                }
                // An exact, case-sensitive comparison; "abc" and "ABC" fail here with an error on
                // the confirm field.
                if (!password.equals(confirmPasswordInput.getText().toString())) {
                    confirmPasswordInput.setError("Passwords do not match");
                    return;
                }
                changePassword(password);
            }
        });
    }

    private void changePassword(String password) {
        showProgress(this, "Please wait...");
        // The forgot flow has no session yet, so it sends no token.
        String auth = forgotMode ? null : "Bearer " + AppHelper.getApiToken(this);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.changePassword(auth, mobileNo, password, AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideProgress();
                JsonObject res = response.body();
                // The message is shown before the status is checked, so a refusal still tells the
                // user why.
                if (AppHelper.hasValue(res, "message")) {
                    Toast.makeText(getApplicationContext(), res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
                if (AppHelper.isStatusOk(ChangePasswordActivity.this, res)) {
                    if (forgotMode) {
                        Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back from the
                        // login cannot return to the reset screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    // Only a successful status closes the screen; on any other status the user
                    // stays here to try again.
                    finish();
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgress();
                // The error body is parsed into the same shape as a success body so its "message"
                // can be shown.
                JsonObject res = parseErrorBody(response);
                if (AppHelper.hasValue(res, "message")) {
                    Toast.makeText(getApplicationContext(), res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailure(Throwable t) {
                hideProgress();
            }
        });
    }
}
