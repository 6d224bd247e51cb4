/*
 * Lists the coupons offered for the selected store and lets the user apply one by code. onCreate
 * sets up a vertical list and the apply button, then calls loadCoupons, which fetches the store's
 * coupons and shows them through CouponAdapter. applyCoupon sends a typed code. When the server
 * accepts it, the cart from the response is stored under the "cart" preference key and the
 * activity finishes, so the screen that opened it can read the updated cart. Both requests send
 * the saved API token, the device id and the selected store's id.
 */
package com.alvedor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.CouponAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.model.Cart;
import com.alvedor.model.Coupon;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;
import com.alvedor.util.PreferenceHelper;

import retrofit2.Response;

import java.util.Arrays;

public class CouponActivity extends BaseActivity2 {

    RecyclerView recyclerView;


    EditText couponEditText;
    TextView applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        recyclerView=(RecyclerView)findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Declares that the list's own size does not depend on its contents, so adapter changes
        // need not trigger a relayout of the surrounding layout.
        recyclerView.setHasFixedSize(true);

        couponEditText=(EditText)findViewById(R.id.txt_coupon);
        applyButton=(TextView)findViewById(R.id.txt_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code=couponEditText.getText().toString();
                // A code of only spaces is rejected here, but the trimmed form is used only for
                // this check; the text goes to applyCoupon exactly as typed.
                if (code == null || code.trim().length() == 0) {
                    Toast.makeText(CouponActivity.this, "Enter coupon code", Toast.LENGTH_SHORT).show();
                } else {
                    applyCoupon(couponEditText.getText().toString());
                }
            }
        });

        loadCoupons();

    }

    public void loadCoupons() {
        // The loading state is turned off again in each callback branch (failure, error and
        // success), so it cannot stay on after the request ends.
        setLoading(true);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Store store = AppHelper.getSelectedStore(this);

        apiService.getCoupons(AppHelper.getApiToken(this), store.getId(), AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this,true, false) {
            @Override
            protected void onFailure(Throwable t) {
                setLoading(false);
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                setLoading(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                setLoading(false);
                JsonObject res = response.body();
                if (!AppHelper.isStatusOk(CouponActivity.this, res)) {
                    return;
                }
                // Without a "coupons" field the adapter is never set and the list stays empty; the
                // array is turned back into JSON text and then mapped onto Coupon objects.
                if (AppHelper.hasValue(res, "coupons")) {
                    Coupon[] coupons = AppHelper.fromJson(AppHelper.toJson(res.get("coupons")), Coupon[].class);
                    CouponAdapter adapter = new CouponAdapter(CouponActivity.this, CouponActivity.this, Arrays.asList(coupons));
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }


    public void applyCoupon(String coupon) {
        String deviceId = AppHelper.getDeviceId(this);
        ApiService apiService = RetrofitClient.createService(ApiService.class);

        apiService.applyCoupon(
                "Bearer " + AppHelper.getApiToken(this),
                coupon,
                deviceId,
                AppHelper.getSelectedStore(this).getId()
        ).enqueue(new ApiCallback<JsonObject>(this, true) {
            @Override
            protected void onFailure(Throwable t) {

            }

            @Override
            protected void onError(Response<JsonObject> response) {
                // The server's message, if the error body carries one, is shown as a toast;
                // otherwise the error passes silently.
                JsonObject res = parseErrorBody(response);
                if (!AppHelper.hasValue(res, "message")) {
                    return;
                }
                if (res.has("message") && res.get("message") != null && !res.get("message").isJsonNull()) {
                    Toast.makeText(CouponActivity.this, res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                try {
                    JsonObject res = response.body();
                    // Any exception while reading or saving the cart lands in the catch below,
                    // which shows its message as a long toast and keeps the screen open.
                    if (AppHelper.isStatusOk(CouponActivity.this, res)) {
                        Cart cart = AppHelper.fromJson(AppHelper.toJson(res.get("cart")), Cart.class);
                        // Saving the cart before finish() means the caller finds the cart returned
                        // by the server as soon as it resumes.
                        PreferenceHelper.saveObject(CouponActivity.this, "cart", cart);
                        finish();
                    } else if (AppHelper.hasValue(res, "message")) {
                        if (res.has("message") && res.get("message") != null && !res.get("message").isJsonNull()) {
                            Toast.makeText(CouponActivity.this, res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CouponActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
