/*
 * Runs the code check for a new mobile number: onCreate reads the name and number from the intent,
 * wires the buttons and asks the server to send a code at once, and each tap on resend repeats
 * that request. Verify sends the typed code with the name, number and device id under the saved
 * API token. Only a response that passes the status check and carries a "customer" object replaces
 * the stored customer and closes the screen. Both network calls show a progress dialog, hide it on
 * every outcome the callbacks handle, and show any server "message" as a toast.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
 * Verifies a new mobile number ("mobile_no", with the "name" to save) by OTP, then stores the
 * updated customer and closes.
 */
public class ChangeMobileNoOtpActivity extends BaseActivity2 {

    Button verifyButton;
    TextView resendButton;
    TextView mobileNoText;
    EditText otpInput;
    ImageView backArrow;
    /**
     * Read once from the intent in onCreate and reused by every send and verify call; if an extra
     * is missing the field stays null.
     */
    String name;
    /**
     * The new number. It is shown on screen and used for both the OTP request and the update, so
     * the code is checked against the same number it was sent to.
     */
    String mobileNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_mobile_no_otp);

        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        name = getIntent().getStringExtra("name");
        mobileNo = getIntent().getStringExtra("mobile_no");
        mobileNoText = (TextView) findViewById(R.id.txt_mobile_no);
        mobileNoText.setText(mobileNo);
        otpInput = (EditText) findViewById(R.id.edit_otp);
        verifyButton = (Button) findViewById(R.id.verify_otp_button);
        resendButton = (TextView) findViewById(R.id.resend_otp_button);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendOtp();
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected. Any other text, including spaces, goes to
                // updateCustomer as typed.
                if (otpInput.getText().toString().length() < 1) {
                    Toast.makeText(ChangeMobileNoOtpActivity.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                    return;
                }
                updateCustomer(otpInput.getText().toString());
            }
        });

        // The first code goes to the new number right away.
        sendOtp();
    }

    private void sendOtp() {
        // The dialog is hidden in every callback below, so each request ends with it closed
        // whether the server answers, rejects or cannot be reached.
        showProgress(this, "Sending OTP...");
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.sendOtp(mobileNo, AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideProgress();
                showMessage(response.body());
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgress();
                // parseErrorBody turns the error response into a JsonObject so showMessage can
                // read its "message" the same way as on success.
                showMessage(parseErrorBody(response));
            }

            @Override
            protected void onFailure(Throwable t) {
                // On a transport failure this handler only hides the progress and shows nothing
                // itself.
                hideProgress();
            }
        });
    }

    private void updateCustomer(String otp) {
        showProgress(this, "Verifying...");
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // The token is read at call time and sent as a Bearer header together with the name, new
        // number, typed code and device id.
        apiService.updateCustomer("Bearer " + AppHelper.getApiToken(this), name, mobileNo, otp, AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideProgress();
                JsonObject res = response.body();
                // The message is shown before the status is checked, so a rejected code still
                // reports the server's reason while the screen stays open for another try.
                showMessage(res);
                if (AppHelper.isStatusOk(ChangeMobileNoOtpActivity.this, res) && AppHelper.hasValue(res, "customer")) {
                    // The nested object is turned back into JSON and then into a Customer, and
                    // saved under "customer", the same key ChangePasswordActivity loads the number
                    // from.
                    Customer customer = AppHelper.fromJson(AppHelper.toJson(res.get("customer").getAsJsonObject()), Customer.class);
                    PreferenceHelper.saveObject(ChangeMobileNoOtpActivity.this, "customer", customer);
                    finish();
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgress();
                showMessage(parseErrorBody(response));
            }

            @Override
            protected void onFailure(Throwable t) {
                hideProgress();
            }
        });
    }

    /**
     * Shows a toast only when the response has a "message" value; otherwise the call stays silent.
     */
    private void showMessage(JsonObject res) {
        if (AppHelper.hasValue(res, "message")) {
            Toast.makeText(getApplicationContext(), res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
        }
    }
}
