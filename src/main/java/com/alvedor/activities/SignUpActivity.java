/*
 * Registers a new account from a name, mobile number, email, password and an optional referral
 * code. Tapping the sign-up button runs the checks in onClick, and only when all four required
 * fields are filled does submitRegistration show the shared progress dialog and send the register
 * request with the device id. A success status opens a dialog titled with the server's message,
 * whose OK button starts OTP verification for the typed mobile number; a failing status or an
 * error reply shows the server's message as a toast. The screen also pre-fills the mobile number
 * from the starting intent and links to login and the legal pages.
 */
package com.alvedor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    EditText       nameField;
    EditText       mobileField;
    EditText       emailField;
    EditText       passwordField;
    EditText       referralCodeField;
    Button         signUpButton;
    LinearLayout   signInLayout;
    TextView       legalText;
    ImageView      backArrow;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decor, so the layout
            // draws behind the system bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_sign_up);

        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameField = (EditText) findViewById(R.id.edit_name);
        referralCodeField = (EditText) findViewById(R.id.edit_referral_code);
        mobileField = (EditText) findViewById(R.id.edit_mobile_no);
        // Optional extra: a null or blank value leaves the field empty, and the same key carries
        // the number on to OTP verification.
        String mobileNo = getIntent().getStringExtra("mobile_no");
        if(mobileNo != null && mobileNo.trim().length() > 0) {
            mobileField.setText(mobileNo);
        }
        emailField = (EditText) findViewById(R.id.edit_email);
        passwordField = (EditText) findViewById(R.id.edit_password);

        signUpButton = (Button) findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(this);

        signInLayout = (LinearLayout) findViewById(R.id.layoutSignIn);
        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(SignUpActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                // Finishing after starting login keeps sign-up out of the back stack.
                finish();
            }
        });

        legalText = (TextView) findViewById(R.id.txt_legal);
        setLegalText(legalText);
    }

    private void submitRegistration() {
        // The dialog is non-cancelable and every callback branch below hides it, so the user waits
        // for an answer.
        showProgress("Loading..");
        ApiService webService = RetrofitClient.createService(ApiService.class);

        // Values are sent as typed; only the emptiness checks in onClick trim them.
        String name = nameField.getText().toString();
        String mobile = mobileField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String referralCode = referralCodeField.getText().toString();

        webService.register(name, mobile, email, password, referralCode, AppHelper.getDeviceId(SignUpActivity.this)).enqueue(new ApiCallback<JsonObject>(SignUpActivity.this, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideProgress();
                JsonObject body = response.body();
                // The server's message doubles as the dialog title, so a success reply without a
                // message shows nothing at all.
                if (AppHelper.isStatusOk(SignUpActivity.this.getApplicationContext(), body)) {
                    if (AppHelper.hasValue(body, "message")) {
                        showOtpDialog(body.get("message").getAsString());
                    }
                } else {
                    if (AppHelper.hasValue(body, "message")) {
                        Toast.makeText(getApplicationContext(), body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgress();
                // An error reply carries no parsed body, so the message is read from the parsed
                // error body instead, and nothing shows when it has none.
                JsonObject errorJson = parseErrorBody(response);
                if (AppHelper.hasValue(errorJson, "message")) {
                    Toast.makeText(getApplicationContext(), errorJson.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailure(Throwable t) {
                // A network failure only removes the progress dialog; the user gets no message.
                hideProgress();
            }
        });
    }

    protected void hideProgress() {
        // The null check covers calls made before showProgress has ever created the dialog; hide
        // keeps the instance for reuse.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }

    protected void showProgress(String message) {
        // Created once and reused, with only the message changing between calls.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back cannot dismiss it, so it stays up until a callback hides it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up button uses this listener; the other clickable views have their own.
        switch (v.getId()) {
            case R.id.sign_up_button:
                // Checks run in field order and stop at the first blank field, so only one error
                // is marked per tap; whitespace-only input counts as blank, and the referral code
                // is never checked.
                if (nameField.getText().toString().trim().equals("")) {
                    nameField.setError("Enter First Name");
                    return;
                }

                if (mobileField.getText().toString().trim().equals("")) {
                    mobileField.setError("Enter Mobile No.");
                    return;
                }

                if (emailField.getText().toString().trim().equals("")) {
                    emailField.setError("Enter Email");
                    return;
                }

                if (passwordField.getText().toString().trim().equals("")) {
                    passwordField.setError("Enter Password");
                    return;
                }

                submitRegistration();
                break;
        }
    }

    public void showOtpDialog(String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage("A OTP has been sent to registered mobile number");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SignUpActivity.this, OtpVerificationActivity.class);
                // The OTP screen is started without finishing this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("mobile_no", mobileField.getText().toString());
                startActivity(intent);
            }
        });

        builder.show();
    }

    /**
     * Builds "By logging in, you agree to our Term & Conditions & Privacy Policy" with the two
     * titles clickable, each opening LegalActivity with its own URL and title. Each clickable span
     * is placed by subtracting the title's length from the builder's length right after that title
     * is appended.
     */
    private void setLegalText(TextView textView) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("By logging in, you agree to our ");
        spanBuilder.append("Term & Conditions");
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SignUpActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_terms));
                intent.putExtra("type", "Term & Conditions");
                startActivity(intent);
            }
        }, spanBuilder.length() - "Term & Conditions".length(), spanBuilder.length(), 0);
        spanBuilder.append(" & ");
        spanBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 51, spanBuilder.length(), 0);
        spanBuilder.append("Privacy Policy");
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SignUpActivity.this, LegalActivity.class);
                intent.putExtra("url", getResources().getString(R.string.url_legal_privacy));
                intent.putExtra("type", "Privacy Policy");
                startActivity(intent);
            }
        }, spanBuilder.length() - "Privacy Policy".length(), spanBuilder.length(), 0);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanBuilder, TextView.BufferType.SPANNABLE);
    }
}
