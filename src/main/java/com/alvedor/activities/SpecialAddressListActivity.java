/*
 * Lets the user pick a pickup or drop address for a special order and hands it back to the caller
 * as RESULT_OK. The "type" extra sets the title and decides the request code used when the
 * current-location row opens NewAddressActivity, whose returned address is forwarded unchanged.
 * The saved addresses are fetched on every resume and shown through a fresh AddressAdapter2. Its
 * callbacks delete an address through the API and reload, open an address for editing, or return
 * the chosen address.
 */
package com.alvedor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.AddressAdapter2;
import com.alvedor.api.AddressListener;
import com.alvedor.base.BaseActivity2;
import com.alvedor.model.Address;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

public class SpecialAddressListActivity extends BaseActivity2 {
    TextView titleText;
    RecyclerView addressList;
    LinearLayout hideLocationLayout;
    LinearLayout currentLocationLayout;
    /**
     * The address passed in by the caller, forwarded to NewAddressActivity when a new address is
     * created.
     */
    Address initialAddress;
    String addressType;
    private AddressAdapter2 addressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_address_list);

        titleText = (TextView) findViewById(R.id.txt_choose_lbl);
        initialAddress = (Address) getIntent().getSerializableExtra("address");
        addressType = getIntent().getStringExtra("type");

        // The "type" extra must be present; values other than "pickup" and "drop" keep the
        // layout's title and make the current-location row start nothing.
        if(addressType.equals("pickup")) {
            titleText.setText("Select Pickup Address");
        } else if(addressType.equals("drop")) {
            titleText.setText("Select Drop Address");
        }

        hideLocationLayout = (LinearLayout) findViewById(R.id.layoutHideMylocation);
        currentLocationLayout = (LinearLayout) findViewById(R.id.layoutCurrentLocation);

        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpecialAddressListActivity.this, NewAddressActivity.class);
                // Marks the new address as part of a special order and passes the type along, so
                // that screen knows which end is being set.
                intent.putExtra("is_special_order", true);
                intent.putExtra("type", addressType);
                intent.putExtra("address", initialAddress);
                if(addressType.equals("pickup")) {
                    // Codes 401 and 402 tell pickup and drop apart in onActivityResult, though
                    // both branches end the same way.
                    startActivityForResult(intent, 401);
                } else if(addressType.equals("drop")) {
                    startActivityForResult(intent, 402);
                }
            }
        });

        addressList = (RecyclerView) findViewById(R.id.address_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        addressList.setLayoutManager(layoutManager);
        addressList.setHasFixedSize(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the list after returning from the
        // edit screen, which is started without a result.
        loadAddresses();
    }

    public void loadAddresses() {
        ApiService webService = RetrofitClient.createService(ApiService.class);
        webService.getAddresses("Bearer " + AppHelper.getApiToken(this), AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject body = response.body();
                if (AppHelper.isStatusOk(SpecialAddressListActivity.this, body)) {
                    if (AppHelper.hasValue(body, "addresses")) {
                        Address[] addresses = AppHelper.fromJson(AppHelper.toJson(body.get("addresses").getAsJsonArray()), Address[].class);
                        // A new adapter is built on every load and replaces the previous one.
                        addressAdapter = new AddressAdapter2(SpecialAddressListActivity.this, addresses);
                        addressAdapter.setCallback(new AddressListener() {

                            @Override
                            public void deleteAddress(final int addressId) {
                                ApiService webService = RetrofitClient.createService(ApiService.class);
                                // Deletion goes through modifyAddress with the "DELETE" verb and
                                // the address id.
                                webService.modifyAddress("Bearer " + AppHelper.getApiToken(SpecialAddressListActivity.this), "DELETE",  addressId, AppHelper.getDeviceId(SpecialAddressListActivity.this)).enqueue(new ApiCallback<JsonObject>(SpecialAddressListActivity.this, false) {
                                    @Override
                                    protected void onSuccess(Response<JsonObject> response) {
                                        JsonObject body = response.body();
                                        if (AppHelper.isStatusOk(SpecialAddressListActivity.this, body)) {
                                            // The locally kept copy of this address is cleared
                                            // before the list is fetched again.
                                            AppHelper.clearAddressById(SpecialAddressListActivity.this, addressId);
                                            if (AppHelper.hasValue(body, "message")) {
                                                Toast.makeText(getApplicationContext(), body.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                                            }
                                            // The list is fetched again instead of removing the
                                            // row locally, so the rows come from the server's
                                            // current list.
                                            loadAddresses();
                                        }
                                    }

                                    @Override
                                    protected void onError(Response<JsonObject> response) {

                                    }

                                    @Override
                                    protected void onFailure(Throwable t) {

                                    }
                                });
                            }

                            @Override
                            public void editAddress(Address address) {
                                // Started without a result; any changes show up through the reload
                                // in onResume.
                                Intent intent = new Intent(getBaseContext(), NewAddressActivity.class);
                                intent.putExtra("address", address);
                                startActivity(intent);
                            }

                            @Override
                            public void selectAddress(Address address) {
                                // Choosing a saved address ends this screen with that address as
                                // the result.
                                Intent intent = new Intent();
                                intent.putExtra("address", address);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                        addressList.setAdapter(addressAdapter);
                    }
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes forward the new address to the caller and finish; a cancelled or
        // empty result leaves this screen open.
        if (requestCode == 401 && resultCode == RESULT_OK && data != null) {
            Address address = (Address) data.getSerializableExtra("address");
            Intent intent = new Intent();
            intent.putExtra("address", address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (requestCode == 402 && resultCode == RESULT_OK && data != null) {
            Address address = (Address) data.getSerializableExtra("address");
            Intent intent = new Intent();
            intent.putExtra("address", address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
