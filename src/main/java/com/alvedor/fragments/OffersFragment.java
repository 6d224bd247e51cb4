/*
 * Shows the selected store's offers as a vertical list. onAttach keeps the host context, and
 * onCreateView sets up the RecyclerView without an adapter. Each onResume fetches offers for the
 * store from AppHelper.getSelectedStore. Once the response passes AppHelper.isStatusOk, a new
 * OfferAdapter is built and installed. The host must be MainActivity, because the progress
 * indicator is switched through a cast of the stored context.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.OfferAdapter;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Offer;
import com.alvedor.model.Store;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Call;
import retrofit2.Response;

public class OffersFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private OfferAdapter offersAdapter;

    /**
     * Set in onAttach, which runs before onCreateView, so the layout manager and the API call
     * below both receive the host activity.
     */
    Context context;

    public OffersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_offers, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.message_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen fetches the offers again and swaps
        // in a new adapter rather than updating the old one.
        loadOffers();
    }

    private void loadOffers() {
        ((MainActivity)context).showProgress(true);

        Store store = AppHelper.getSelectedStore(context);

        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<JsonObject> call
                = apiService.getOffers("Bearer " + AppHelper.getApiToken(context),
                String.valueOf(store.getId()),AppHelper.getDeviceId(context));
        // Each outcome (failure, error or success) first turns the progress indicator off. Only a
        // success whose body passes isStatusOk touches the list, so any earlier adapter stays on
        // screen otherwise.
        call.enqueue(new ApiCallback<JsonObject>(context,false) {

            @Override
            protected void onFailure(Throwable t) {
                ((MainActivity)context).showProgress(false);
            }

            @Override
            protected void onError( Response<JsonObject> response) {
                ((MainActivity)context).showProgress(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                ((MainActivity)context).showProgress(false);

                JsonObject jsonObject = response.body();

                if(AppHelper.isStatusOk(context,jsonObject)){
                    JsonArray offersArray = jsonObject.get("offers").getAsJsonArray();

                    // The offers array is written back to a JSON string and parsed again as
                    // Offer[] through AppHelper's helpers, giving typed objects for the adapter.
                    Offer[] offers = AppHelper.fromJson(AppHelper.toJson(offersArray), Offer[].class);
                    offersAdapter = new OfferAdapter(context,offers,false);
                    recyclerView.setAdapter(offersAdapter);
                }
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }
}
