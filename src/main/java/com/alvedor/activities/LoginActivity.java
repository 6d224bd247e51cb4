/*
 * Login screen that signs a customer in by mobile number, either with a password or through a
 * one-time code. A customer who is already logged in is forwarded at once to the store chooser or
 * the main screen, depending on the show_stores string resource. Both the sign-in tap and the
 * forgot-password tap go through login() with an action of "password", "validate" or "forgot". The
 * success handler uses that action either to save the customer and token or to open
 * OtpVerificationActivity. A layout listener hides the logo while the soft keyboard is open, and
 * one lazily built progress dialog is shared by every request.
 */
package com.alvedor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.model.Customer;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;

import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText usernameInput, passwordInput;
    Button signInButton;
    TextView forgotPasswordView;
    LinearLayout signUpLayout;
    RelativeLayout mainLayout,logoLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logoLayout=(RelativeLayout)findViewById(R.id.logoLayout);
        forgotPasswordView=(TextView)findViewById(R.id.forgot_password);
        forgotPasswordView.setOnClickListener(this);
        mainLayout=(RelativeLayout)findViewById(R.id.main);
        signUpLayout=(LinearLayout)findViewById(R.id.layoutSignUp);
        signUpLayout.setOnClickListener(this);

        // finish() does not end onCreate, so after a logged-in customer is forwarded the rest of
        // the setup below still runs on this closing activity.
        if (AppHelper.isLoggedIn(getBaseContext())) {
            // The flag is read from a string resource and compared to "1"; any other value takes
            // the single-store path.
            if (getResources().getString(R.string.show_stores).equals("1")) { // Handle Multiple Stores
                Intent i = new Intent(this, StoreChooserActivity.class);
                // NEW_TASK with CLEAR_TOP removes any activities above an existing instance of the
                // target, and finishing here keeps the login screen out of the back stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else { // Handle Single Store
                Intent i = new Intent(this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }

        }
        usernameInput=(EditText)findViewById(R.id.username);
        passwordInput=(EditText)findViewById(R.id.password);
        signInButton=(Button)findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);
        // The listener fires on every layout pass of the window, so the logo's visibility follows
        // the keyboard as it opens and closes.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = mainLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                int keypadHeight = screenHeight - r.bottom;
                Log.d("Login", "keypadHeight = " + keypadHeight);

                // With a 2000 px root view and a visible frame ending at 1300 px, keypadHeight is
                // 700, above the 300 px limit, so the logo is hidden; a 100 px navigation bar on
                // its own stays under the limit and leaves the logo visible.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                   logoLayout.setVisibility(View.GONE);
                }
                else {
                    logoLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {


            // Back finishes the activity, and the event is then still passed on to the default
            // handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The username is read and trimmed once before the switch, so the sign-in and
        // forgot-password branches validate the same value.
        String username=usernameInput.getText().toString().trim();
        switch (id) {
            case R.id.layoutSignUp:
               Intent intent=new Intent(LoginActivity.this,SignUpActivity.class);
                startActivity(intent);

                break;

            case R.id.sign_in_button:


                usernameInput.setError(null);
                boolean cancel = false;
                View focusView = null;


                // Only the mobile number is required; the password field is optional and decides
                // which login action is sent.
                if (TextUtils.isEmpty(username)) {
                    usernameInput.setError("Enter mobile no.");
                    focusView = usernameInput;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt login and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {

                    String password=passwordInput.getText().toString().trim();
                    String mobile_no=usernameInput.getText().toString().trim();
                    // With a password the request is a direct "password" login; an empty password
                    // sends "validate" with a null password, which on success opens the one-time
                    // code screen.
                    if(!TextUtils.isEmpty(password)){
                        login(mobile_no,password,"password");
                    }else {
                        login(mobile_no, null, "validate");
                    }
                }

                break;

            case R.id.forgot_password:


                usernameInput.setError(null);
                 // These locals were declared in the sign-in case; Java scopes them to the whole
                 // switch block but leaves them unassigned in this case, so they must be set again
                 // here before use.
                 cancel = false;
                 focusView = null;



                if (TextUtils.isEmpty(username)) {
                    usernameInput.setError("Enter mobile no.");
                    focusView = usernameInput;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt login and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {

                    login(usernameInput.getText().toString().trim(), null, "forgot");
                }

                break;
        }


    }

    /**
     * mobileNo and action are captured by the anonymous callback, so they must stay effectively
     * final; the third argument to the service call is always null here.
     */
    private void login(String mobileNo, String password, final String action) {
        showProgress("Logging In");

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.login(mobileNo,password, null,action, AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onFailure(Throwable t) {
                hideProgress();
                Log.i("Login", String.valueOf(t.getMessage()));

            }


            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgress();
                Log.i("Login failure",String.valueOf(response.body()));
                JsonObject res=parseErrorBody(response);
                // The error body is parsed separately because Retrofit leaves body() null for
                // non-success HTTP codes; only a "message" field is shown.
                if (AppHelper.hasValue(res, "message"))
                    Toast.makeText(getApplicationContext(), res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
            }
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                Log.i("SignUp failure","Success");
                hideProgress();
                JsonObject res = response.body();
                // A failed status whose mobile_no_verified field is 0 sends the user to
                // OtpVerificationActivity with the byLogin extra instead of showing the message.
                if (!AppHelper.isStatusOk(getApplicationContext(), res)) {
                    if (AppHelper.hasValue(res, "mobile_no_verified") && res.get("mobile_no_verified").getAsInt() == 0) {
                        Intent i = new Intent(LoginActivity.this, OtpVerificationActivity.class);
                        i.putExtra("mobile_no", mobileNo);
                        i.putExtra("byLogin", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else if (AppHelper.hasValue(res, "message"))
                        Toast.makeText(getApplicationContext(), res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                } else {
                    // On success the action chosen in onClick picks the next step: "validate" and
                    // "forgot" both open the code screen, differing only in the byLogin or
                    // byForgot extra.
                    switch (action) {
                        case "validate": {
                            Intent i = new Intent(LoginActivity.this, OtpVerificationActivity.class);
                            i.putExtra("mobile_no", mobileNo);
                            i.putExtra("byLogin", true);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;
                        }
                        case "forgot":
                        {
                            Intent i = new Intent(LoginActivity.this, OtpVerificationActivity.class);
                            i.putExtra("mobile_no", mobileNo);
                            i.putExtra("byForgot", true);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;
                        }
                        case "password":
                            // The customer is saved before the token, and refreshStores is called
                            // last, once both are stored; a success without api_token only shows
                            // the message.
                            if (AppHelper.hasValue(res, "api_token")) {
                                Customer customer = AppHelper.fromJson(
                                        AppHelper.toJson(res.get("customer").getAsJsonObject()), Customer.class);
                                PreferenceHelper.saveObject(LoginActivity.this, "customer", customer);

                                AppHelper.saveLogin(getApplicationContext(), res.get("api_token").getAsString());
                                if (AppHelper.hasValue(res, "message"))
                                    Toast.makeText(getApplicationContext(), res.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                                AppHelper.refreshStores(LoginActivity.this);
                            } else if (AppHelper.hasValue(res, "message"))
                                Toast.makeText(getApplicationContext(), res.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                            break;
                        // An action other than the three above only shows the server's message, if
                        // one is present.
                        default:
                            if (AppHelper.hasValue(res, "message"))
                                Toast.makeText(getApplicationContext(), res.get("message").getAsString(), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });


    }



    /**
     * hide() rather than dismiss() keeps the dialog object alive, so the next showProgress reuses
     * it with only a new message.
     */
    protected 	void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.hide();
    }



    protected void showProgress(String message) {

        // The dialog is built once per activity: a spinner whose drawable comes from a throwaway
        // ProgressBar, tinted orange, and made non-cancelable so the user cannot close it
        // mid-request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // mutate() gives this drawable its own state, so the color filter does not spread to
            // other progress bars that share the same drawable resource.
            Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
            drawable.setColorFilter(ContextCompat.getColor(this,R.color.material_orange_600),
                    PorterDuff.Mode.SRC_IN);
            progressDialog.setIndeterminateDrawable(drawable);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

}
