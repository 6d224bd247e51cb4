/*
 * Lists the user's saved addresses from the server and lets the user add, edit, delete or pick
 * one. onCreate wires the buttons and the RecyclerView. onResume calls loadAddresses, so the list
 * is fetched again whenever the screen comes back, including after NewAddressActivity closes. Each
 * successful load builds a new AddressAdapter whose listener opens the editor, deletes through the
 * API and reloads, or saves the chosen address and finishes.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.AddressAdapter;
import com.alvedor.api.AddressListener;
import com.alvedor.base.BaseActivity2;
import com.alvedor.model.Address;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

public class AddressListActivity extends BaseActivity2 {

    private AddressAdapter addressAdapter;
    RecyclerView addressList;
    LinearLayout hideLocationLayout;
    LinearLayout currentLocationLayout;
    Button addNewAddressButton;
    /**
     * Read from the "hide_my_location" extra; it is false when the extra is absent.
     */
    boolean hideMyLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);

        hideMyLocation = getIntent().getBooleanExtra("hide_my_location", false);
        addNewAddressButton = findViewById(R.id.add_new_addres);
        // Opens NewAddressActivity without an "address" extra, unlike the edit callback, which
        // passes the address to edit.
        addNewAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), NewAddressActivity.class);
                startActivity(intent);
            }
        });
        hideLocationLayout = findViewById(R.id.layoutHideMylocation);
        // When true, the add button is shown and the location row is hidden; when false, both keep
        // the visibility the layout gives them.
        if (hideMyLocation) {
            addNewAddressButton.setVisibility(View.VISIBLE);
            hideLocationLayout.setVisibility(View.GONE);
        }
        currentLocationLayout = findViewById(R.id.layoutCurrentLocation);
        // Also opens the address form with no extra, the same as the add button.
        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), NewAddressActivity.class);
                startActivity(intent);
            }
        });

        addressList = findViewById(R.id.address_list_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        addressList.setLayoutManager(mLayoutManager);
        addressList.setHasFixedSize(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list after an address is added or
        // edited on another screen.
        loadAddresses();
    }

    /**
     * Reached through the adapter's selectAddress callback: it stores the address via AppHelper
     * and closes the screen.
     */
    private void selectAddress(Address address) {
        AppHelper.saveAddress(AddressListActivity.this, address);
        this.finish();
    }

    /**
     * Sends the API token as a Bearer header along with the device id. Only a response that passes
     * isStatusOk and has an "addresses" value replaces the adapter; otherwise the list keeps what
     * it showed before.
     */
    public void loadAddresses() {
        ApiService service = RetrofitClient.createService(ApiService.class);
        service.getAddresses("Bearer " + AppHelper.getApiToken(this), AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject body = response.body();
                if (AppHelper.isStatusOk(AddressListActivity.this, body) && AppHelper.hasValue(body, "addresses")) {
                    // Serialises the JSON array and parses it back into an Address array through
                    // AppHelper's helpers.
                    Address[] addresses = AppHelper.fromJson(AppHelper.toJson(body.get("addresses").getAsJsonArray()), Address[].class);
                    addressAdapter = new AddressAdapter(AddressListActivity.this, addresses);
                    addressAdapter.setListener(new AddressListener() {
                        @Override
                        public void editAddress(Address address) {
                            Intent intent = new Intent(getBaseContext(), NewAddressActivity.class);
                            intent.putExtra("address", address);
                            startActivity(intent);
                        }

                        @Override
                        public void selectAddress(Address address) {
                            AddressListActivity.this.selectAddress(address);
                        }

                        @Override
                        public void deleteAddress(int addressId) {

                            ApiService service = RetrofitClient.createService(ApiService.class);
                            // Deletes by id, using the same Bearer token and device id as the list
                            // request.
                            service.deleteAddress("Bearer " + AppHelper.getApiToken(AddressListActivity.this), "DELETE", addressId, AppHelper.getDeviceId(AddressListActivity.this))
                                    .enqueue(new ApiCallback<JsonObject>(AddressListActivity.this, false) {
                                        @Override
                                        protected void onSuccess(Response<JsonObject> response) {
                                            JsonObject body = response.body();
                                            if (AppHelper.isStatusOk(AddressListActivity.this, body)) {
                                                // Also clears the locally stored address with this
                                                // id, then reloads, which builds a fresh adapter
                                                // from the server's list.
                                                AppHelper.clearAddressById(AddressListActivity.this, addressId);
                                                if (AppHelper.hasValue(body, "message")) {
                                                    Toast.makeText(getApplicationContext(), body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                                }
                                                loadAddresses();
                                            }
                                        }

                                        // Failures and error responses leave the list as it is.
                                        @Override
                                        protected void onFailure(Throwable t) {

                                        }

                                        @Override
                                        protected void onError(Response<JsonObject> response) {

                                        }
                                    });

                        }
                    });
                    addressList.setAdapter(addressAdapter);
                }
            }

            @Override
            protected void onFailure(Throwable t) {
            }

            @Override
            protected void onError(Response<JsonObject> response) {
            }
        });
    }

}
