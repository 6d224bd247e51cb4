/*
 * Verifies a one-time code for the mobile number passed in the "mobile_no" extra, either to log
 * the user in or, in forgot-password mode, to open the password change screen. onCreate reads the
 * extras and may request a code at once through resendOtp. The verify button passes the typed code
 * to verifyOtp. Both network calls share the dialog in progressDialog: showProgress opens it
 * before each request, and every callback hides it. The forgotMode field, set from the "byForgot"
 * extra in onCreate, decides which route verifyOtp's success path takes.
 */
package com.alvedor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.model.Customer;
import com.alvedor.util.PreferenceHelper;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

public class OtpVerificationActivity extends AppCompatActivity {

    Button verifyButton;
    TextView resendButton;
    EditText otpInput;
    String mobileNo;
    ImageView backArrow;

    private ProgressDialog progressDialog;
    /**
     * Set once in onCreate from the "byForgot" extra and read later in verifyOtp's success
     * callback. It defaults to false, so a launch without the extra is treated as a login.
     */
    boolean forgotMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the window may extend past the screen bounds, which lets the layout
        // draw behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_otp_verification);

        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Kept in a field because both click listeners use it. If the extra is missing the value
        // is null, and that null is passed on to the server calls unchanged.
        mobileNo = getIntent().getStringExtra("mobile_no");
        otpInput = (EditText) findViewById(R.id.edit_otp);
        verifyButton = (Button) findViewById(R.id.verify_otp_button);
        resendButton = (TextView) findViewById(R.id.resend_otp_button);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp(mobileNo);
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty entry is rejected here. Any other text is sent, and a "message" in
                // the reply, if there is one, is shown as a toast.
                if (otpInput.getText().toString().length() < 1) {
                    Toast.makeText(OtpVerificationActivity.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyOtp(mobileNo, otpInput.getText().toString(), "otp");
            }
        });

        // A launch from login or from forgot-password sends a code straight away, so the user need
        // not tap resend first. Any other launch waits for the resend button.
        boolean byLogin = getIntent().getBooleanExtra("byLogin", false);
        forgotMode = getIntent().getBooleanExtra("byForgot", false);

        if (byLogin || forgotMode)
            resendOtp(mobileNo);

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");

        Log.e("On", "On SmsReceiver");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Sends the code through the login endpoint with a null second argument and this device's id,
     * then routes the reply. If AppHelper.isStatusOk accepts the status, the app either opens
     * password change (forgot mode) or stores the session. A rejected status or an HTTP error
     * keeps the user here and toasts the server's message if it has one; a transport failure is
     * only logged.
     */
    private void verifyOtp(String mobileNo, String otp, String source) {
        showProgress("Logging In");
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.login(mobileNo, null, otp, source, AppHelper.getDeviceId(OtpVerificationActivity.this)).enqueue(new ApiCallback<JsonObject>(OtpVerificationActivity.this, false) {

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideProgress();
                JsonObject responseJson = response.body();
                Log.i("Otp failure", "Success");
                boolean status = AppHelper.isStatusOk(getApplicationContext(), responseJson);
                if (status) {
                    // In forgot mode nothing is saved. The number and the flag go to
                    // ChangePasswordActivity, which is started with NEW_TASK and CLEAR_TOP, and
                    // this screen finishes so Back does not return to it.
                    if (forgotMode) {
                        Intent changePasswordIntent = new Intent(OtpVerificationActivity.this, ChangePasswordActivity.class);
                        changePasswordIntent.putExtra("byForgot", forgotMode);
                        changePasswordIntent.putExtra("mobile_no", mobileNo);
                        changePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(changePasswordIntent);
                        finish();
                    } else {

                        // The customer and token are stored only when the reply carries
                        // "api_token". The "customer" object is re-parsed into a Customer and
                        // saved under the "customer" preference key, which PayStackActivity reads
                        // later. The token is then saved through AppHelper.saveLogin.
                        if (AppHelper.hasValue(responseJson, "api_token")) {
                            Customer customer = AppHelper.fromJson(AppHelper.toJson(responseJson.get("customer").getAsJsonObject()), Customer.class);
                            PreferenceHelper.saveObject(OtpVerificationActivity.this, "customer", customer);
                            String api_token = responseJson.get("api_token").getAsString();
                            AppHelper.saveLogin(getApplicationContext(), api_token);
                        }
                        if (AppHelper.hasValue(responseJson, "message")) {
                            String message = responseJson.get("message").getAsString();
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                        // Called whether or not a token came back. What follows the login is left
                        // to AppHelper.refreshStores, and this activity does not finish itself
                        // here.
                        AppHelper.refreshStores(OtpVerificationActivity.this);
                    }
                } else {
                    if (AppHelper.hasValue(responseJson, "message")) {
                        String message = responseJson.get("message").getAsString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgress();
                Log.i("Otp failure", response.errorBody() + "--" + response.code() + "--" + response.body());
                // parseErrorBody comes from ApiCallback. Only a "message" in the parsed error body
                // reaches the user; otherwise only the log line above records the error.
                JsonObject errorJson = parseErrorBody(response);
                if (AppHelper.hasValue(errorJson, "message")) {
                    String message = errorJson.get("message").getAsString();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onFailure(Throwable error) {
                hideProgress();
                Log.i("Otp", String.valueOf(error.getMessage()));
            }
        });
    }

    /**
     * Hides the dialog rather than dismissing it and keeps the instance, so the next showProgress
     * reuses the same dialog with a new message.
     */
    protected void hideProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    /**
     * Creates the spinner dialog on first use and makes it non-cancelable, so the user cannot back
     * out while a request is running. Later calls only change the message.
     */
    protected void showProgress(String title) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }

        progressDialog.setMessage(title);
        progressDialog.show();
    }

    /**
     * Asks the server to send a code to mobileNo for this device. The reply only ever produces a
     * toast: an accepted and a rejected status both show the server's "message" if present, and no
     * state changes.
     */
    private void resendOtp(String mobileNo) {
        showProgress("Sending OTP...");
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.sendOtp(mobileNo, AppHelper.getDeviceId(OtpVerificationActivity.this)).enqueue(new ApiCallback<JsonObject>(OtpVerificationActivity.this, false) {

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideProgress();
                JsonObject otpResponseJson = response.body();
                Log.i("Otp failure", "Success");
                boolean status = AppHelper.isStatusOk(getApplicationContext(), otpResponseJson);
                if (status) {

                    if (AppHelper.hasValue(otpResponseJson, "message")) {
                        String message = otpResponseJson.get("message").getAsString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (AppHelper.hasValue(otpResponseJson, "message")) {
                        String message = otpResponseJson.get("message").getAsString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgress();
                Log.i("Otp failure", response.errorBody() + "--" + response.code() + "--" + response.body());
                JsonObject errorJson = parseErrorBody(response);
                if (AppHelper.hasValue(errorJson, "message")) {
                    String errorMessage = errorJson.get("message").getAsString();
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailure(Throwable error) {
                hideProgress();
                Log.i("Otp", String.valueOf(error.getMessage()));
            }
        });
    }

}
