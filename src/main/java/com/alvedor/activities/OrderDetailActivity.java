/*
 * Shows one order's full details, fetched from the server by the id passed in the launching
 * intent. onCreate caches view references and wires the tracking button, then loadOrder requests
 * the order asynchronously. A good response is parsed into the shared order field, and
 * bindOrderViews fills the items, contact and address, delivery times, status progress and price
 * breakdown from it. bindOrderViews then calls bindPaymentMethods, which builds one row per
 * recorded payment. The order field stays null until that response arrives, and every amount is
 * prefixed with the currency of the store that AppHelper reports as selected.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.adapter.CheckoutItemAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.font.TextViewNunitoSemiBold;
import com.alvedor.model.Address;
import com.alvedor.model.Order;
import com.alvedor.model.Store;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity2 {

    private View orderDetailView;
    private LinearLayout offerDiscountLayout,taxLayout;
    private  LinearLayout couponLayout, paymentMethodLayout;
    /**
     * Read from the "order_id" intent extra, defaulting to 0 when the extra is absent, and sent
     * unchanged in the details request.
     */
    int orderId;
    Store store;
    /**
     * Assigned only by a successful details response; the track click handler and both bind
     * methods read it.
     */
    Order order;
    TextView orderAmountView;
    private TextView actualOrderValueText, offerDiscountText,deliveryTimeText,couponValueText, deliveryChargeText,payableAmountText;
    private LinearLayout trackLayout;
    LinearLayout tipLayout,specialPickupLayout;
    TextView tipText;

    /**
     * Progress markers for the order stages; bindOrderViews highlights them cumulatively according
     * to the order status.
     */
    private ImageView pendingIcon, confirmedIcon, packedIcon, dispatchedIcon, deliveredIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_drawer);

        // getIntExtra returns the default 0 when the caller passed no "order_id".
        orderId = getIntent().getIntExtra("order_id",0);
        tipLayout =findViewById(R.id.layoutTip);
        tipText = findViewById(R.id.txt_dasher_tip);
        specialPickupLayout = findViewById(R.id.ll_special_pickup);
        pendingIcon = findViewById(R.id.img_pending);
        confirmedIcon = findViewById(R.id.img_confirmed);
        packedIcon = findViewById(R.id.img_packed);
        dispatchedIcon = findViewById(R.id.img_dispatched);
        deliveredIcon = findViewById(R.id.img_delivered);

        paymentMethodLayout= findViewById(R.id.linearPaymentMethod);

        trackLayout = findViewById(R.id.layoutTrack);
        // Opens TrackingActivity with the whole order as the "order" extra only when a runner id
        // is positive; otherwise it just shows a toast. bindOrderViews makes this layout visible
        // only for dispatched orders that have a runner.
        trackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order.getRunner_id() > 0) {
                    Intent intent = new Intent(OrderDetailActivity.this, TrackingActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                } else {
                    Toast.makeText(OrderDetailActivity.this, "Runner not assigned", Toast.LENGTH_SHORT).show();
                }
            }
        });

        deliveryTimeText=findViewById(R.id.order_delivery_time);
        actualOrderValueText = findViewById(R.id.actual_order_value);
        offerDiscountLayout = findViewById(R.id.offerDiscountLayout);
        taxLayout = findViewById(R.id.taxLayout);
        couponLayout = findViewById(R.id.couponLayout);
        offerDiscountText = findViewById(R.id.txt_offer_discount);
        deliveryChargeText = findViewById(R.id.txt_delivery_charge);
        couponValueText = findViewById(R.id.txt_coupon_value);
        payableAmountText = findViewById(R.id.payable_amount);
        orderDetailView = findViewById(R.id.order_detail);

        // Called last, because the binding that follows the response reads the view fields
        // assigned above.
        loadOrder();
    }


    /**
     * Starts the details request and returns at once; the result arrives in the callback, which
     * either binds the views or shows an error toast.
     */
    public void loadOrder () {
        setLoading(true);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // Authenticates with a "Bearer " header built from the stored API token and also sends the
        // order id and the device id.
        Call<JsonObject> call = apiService.getOrderDetails("Bearer " + AppHelper.getApiToken(this), orderId,AppHelper.getDeviceId(this));

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The loading state is cleared before the body is checked, so the indicator goes
                // away on both success and error.
                setLoading(false);
                JsonObject responseObj = response.body();
                // Acceptance is decided by AppHelper.isStatusOk on the parsed body, not by the
                // HTTP code alone; Retrofit gives a null body for unsuccessful HTTP responses.
                if (AppHelper.isStatusOk(OrderDetailActivity.this, responseObj)) {
                    // The nested "order" object is serialised back to JSON text and parsed again
                    // as an Order through the AppHelper helpers.
                    order= AppHelper.fromJson(AppHelper.toJson(responseObj.get("order").getAsJsonObject()),Order.class);
                    bindOrderViews();
                }
                else {
                    // Shows the HTTP status code so the failing response can be identified.
                    Toast.makeText(OrderDetailActivity.this, "ErrorCode:"+response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                setLoading(false);
                // Retrofit calls onFailure for transport errors and for conversion exceptions, but
                // the message shown is the same for every cause.
                Toast.makeText(OrderDetailActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();

            }

        });

    }


    /**
     * Fills every section from the loaded order and must run only after the order field is set. It
     * ends by calling bindPaymentMethods.
     */
    public void  bindOrderViews()
    {
        //Bind Order Items
        ListView listView = findViewById(R.id.order_item_list);
        CheckoutItemAdapter itemsAdapter = new CheckoutItemAdapter(this, android.R.layout.simple_list_item_1);
        itemsAdapter.setProducts(order.getOrder_products());
        listView.setAdapter(itemsAdapter);
        AppHelper.adjustListViewHeight(listView);
        store =AppHelper.getSelectedStore(this);
        // Used as a plain prefix on every amount below; with currency "$" and an amount of 12.5 a
        // row reads "$12.5".
        String currency =store.getCurrency();

        TextView contactName = findViewById(R.id.contact_name);
        TextView contactAddressType = findViewById(R.id.contact_address_type);
        TextView contactMobile = findViewById(R.id.contact_mobile);
        TextView contactAddress = findViewById(R.id.contact_address);
        TextView specialContactName = findViewById(R.id.special_contact_name);
        TextView pickup_time = findViewById(R.id.special_order_pickup_time);
        TextView drop_time = findViewById(R.id.special_order_drop_time);
        TextView specialContactAddressType = findViewById(R.id.special_contact_address_type);
        TextView specialContactMobile = findViewById(R.id.special_contact_mobile);
        TextView specialContactAddress = findViewById(R.id.special_contact_address);

        // The shipping name and mobile fill the main contact fields first; the pickup and special
        // branches below may overwrite them.
        contactName.setText(order.getShipping_name());
        if(order.getShipping_mobile_no()!=null)
            contactMobile.setText(order.getShipping_mobile_no());
        // The comparison here is case-sensitive, unlike the checks for "special". A pickup order
        // shows the fixed words "Pickup" and "Order" in place of a person and a phone number.
        if(order.getDelivery_type()!=null && order.getDelivery_type().equals("pickup"))
        {
            contactName.setText("Pickup");
            contactMobile.setText("Order");
        }
        // A special delivery shows its pickup address in a separate section and puts its drop
        // address into the main contact fields. Every other delivery type uses the order's
        // shipping fields.
        if ("special".equalsIgnoreCase(order.getDelivery_type())) {
            if(order.getPickup_address()!=null) {
                specialPickupLayout.setVisibility(View.VISIBLE);

                // The pickup address arrives as a JSON string and is parsed into an Address; each
                // field is set only when present.
                Address pickupAddress = AppHelper.fromJson(order.getPickup_address(),Address.class);
                if (pickupAddress!=null) {
                    if(pickupAddress.getName()!=null)
                        specialContactName.setText(pickupAddress.getName());

                    // Landmark and locality are appended only when non-null, so "12 Main St" with
                    // landmark "Near Park" and no locality becomes "12 Main St, Near Park".
                    String addressString = pickupAddress.getAddress();
                    if (pickupAddress.getLandmark() != null)
                        addressString += ", " + pickupAddress.getLandmark();
                    if (pickupAddress.getLocality() != null)
                        addressString += ", " + pickupAddress.getLocality();

                    specialContactAddress.setText(addressString);
                    if(pickupAddress.getMobile_no()!=null)
                        specialContactMobile.setText(pickupAddress.getMobile_no());
                    if(pickupAddress.getType()!=null)
                        specialContactAddressType.setText(pickupAddress.getType());
                }
            }
            if(order.getDrop_address()!=null) {
                Address dropAddress = AppHelper.fromJson(order.getDrop_address(),Address.class);
                if (dropAddress!=null) {
                    // Unlike the drop address's other fields, the name is set without a null
                    // check.
                    contactName.setText(dropAddress.getName());

                    String addressString = dropAddress.getAddress();
                    if (dropAddress.getLandmark() != null)
                        addressString += ", " + dropAddress.getLandmark();
                    if (dropAddress.getLocality() != null)
                        addressString += ", " + dropAddress.getLocality();

                    contactAddress.setText(addressString);
                    if(dropAddress.getMobile_no()!=null)
                        contactMobile.setText(dropAddress.getMobile_no());
                    if(dropAddress.getType()!=null)
                        contactAddressType.setText(dropAddress.getType());

                }
            }
        }else{

            // Non-special orders build the address the same way from the shipping address,
            // landmark and locality.
            contactAddressType.setText(order.getShipping_address_type());

            String addressString = order.getShipping_address();

            if(order.getShipping_landmark()!=null)
                addressString += ", " + order.getShipping_landmark();
            if(order.getShipping_locality()!=null)
                addressString +=", " + order.getShipping_locality();

            contactAddress.setText(addressString);
        }

        String deliveryTime = "";
        String pickupDate="",dropDate="";
        if("special".equalsIgnoreCase(order.getDelivery_type())){
            // Special orders show full pickup and drop timestamps, reformatted from "yyyy-MM-dd
            // HH:mm:ss" to "dd-MMM-yyyy hh:mm a".
            pickupDate = AppHelper.formatDate(order.getPickup_time(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yyyy hh:mm a");
            dropDate = AppHelper.formatDate(order.getDrop_time(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yyyy hh:mm a");
            // Only the drop time view is made visible here; the pickup time view keeps the
            // visibility it has in the layout.
            drop_time.setVisibility(View.VISIBLE);
        }else {
            if (order.getDelivery_date() != null) {
                deliveryTimeText.setVisibility(View.VISIBLE);
                // The delivery date is reformatted from "yyyy-MM-dd" to "dd-MMM-yyyy" and unhides
                // the delivery time row.
                deliveryTime = AppHelper.formatDate(order.getDelivery_date(), "yyyy-MM-dd", "dd-MMM-yyyy");
            }
            if (order.getDelivery_start_time() != null && order.getDelivery_end_time() != null) {
                // The time window is appended after a space, so slots "13:30:00" and "15:00:00"
                // add " 01:30 PM to 03:00 PM". Without a delivery date the text starts with that
                // space, and the row stays hidden unless the date made it visible.
                deliveryTime = deliveryTime + " " + AppHelper.formatDate(order.getDelivery_start_time(), "HH:mm:ss", "hh:mm a") + " to " + AppHelper.formatDate(order.getDelivery_end_time(), "HH:mm:ss", "hh:mm a");
            }
        }
        // All three texts are set in both branches; those not used by the branch receive empty
        // strings.
        pickup_time.setText(pickupDate);
        drop_time.setText(dropDate);
        deliveryTimeText.setText(deliveryTime);

        orderAmountView = findViewById(R.id.order_amount);
        TextView orderIdView = findViewById(R.id.order_id);
        TextView orderDateView = findViewById(R.id.order_date);
        TextView orderMonthView = findViewById(R.id.order_month);
        TextView orderYearView = findViewById(R.id.order_year);
        TextView orderItems = findViewById(R.id.order_items);

        // The " Item" suffix is added whatever the count.
        orderItems.setText(order.getTotal_products()+" Item");
        // The placement timestamp is formatted three times to fill the day, short month and year
        // views separately.
        orderDateView.setText(AppHelper.formatDate(order.getOrder_placed_at(),"yyyy-MM-dd HH:mm:ss","dd"));
        orderMonthView.setText(AppHelper.formatDate(order.getOrder_placed_at(),"yyyy-MM-dd HH:mm:ss","MMM"));
        orderYearView.setText(AppHelper.formatDate(order.getOrder_placed_at(),"yyyy-MM-dd HH:mm:ss","yyyy"));
        orderIdView.setText("Order #" + order.getOrder_id());


        String orderStatus = order.getStatus();
        // The stage markers are cumulative, so each status highlights its own marker and every
        // earlier one. Matching ignores case, and a status outside these five, such as
        // "Cancelled", highlights none.
        if ("pending".equalsIgnoreCase(orderStatus))
            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
        else if ("Confirmed".equalsIgnoreCase(orderStatus)) {
            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            confirmedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
        }
        else if ("Packed".equalsIgnoreCase(orderStatus)) {
            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            confirmedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            packedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );

        }
        else if ("dispatched".equalsIgnoreCase(orderStatus)) {
            // The track button appears only at the dispatched stage and only when a runner is
            // assigned.
            if(order.getRunner_id()>0)
                trackLayout.setVisibility(View.VISIBLE);
            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            confirmedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            packedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            dispatchedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );

        }
        else if ("Delivered".equalsIgnoreCase(orderStatus)) {
            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            confirmedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            packedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            dispatchedIcon.setBackgroundResource(R.drawable.circle_track_highlighted );
            deliveredIcon.setBackgroundResource(R.drawable.circle_track_highlighted );

        }

        TextView orderStatusView = findViewById(R.id.order_status);

        // The status is shown upper-cased in red for cancelled, green for delivered and yellow for
        // every other status. On API level M and above the theme-aware getColor overload is used.
        if("Cancelled".equalsIgnoreCase(orderStatus)) {
            orderStatusView.setText(orderStatus.toUpperCase());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                orderStatusView.setTextColor(getResources().getColor(R.color.material_red_700, this.getTheme()));
            } else {
                orderStatusView.setTextColor(getResources().getColor(R.color.material_red_700));
            }
        }
        else if("delivered".equalsIgnoreCase(orderStatus)){
            orderStatusView.setText(orderStatus.toUpperCase());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                orderStatusView.setTextColor(getResources().getColor(R.color.material_green_700, this.getTheme()));
            } else {
                orderStatusView.setTextColor(getResources().getColor(R.color.material_green_700));
            }
        }
        else {
            orderStatusView.setText(orderStatus.toUpperCase());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                orderStatusView.setTextColor(getResources().getColor(R.color.material_yellow_700, this.getTheme()));
            } else {
                orderStatusView.setTextColor(getResources().getColor(R.color.material_yellow_700));
            }
        }


        // Each entry is matched by name, ignoring case, and fills its own row; entries with other
        // names are ignored. Entries are processed in list order, so a later entry with the same
        // name overwrites an earlier one, except tax entries, which each add a row.
        for( Order.OrderTotal orderTotal : order.getOrder_totals() ) {
            if (orderTotal.getName().equalsIgnoreCase("offer_discount")) {
                if(orderTotal.getAmount()!=null) {
                    // The offer and coupon rows are hidden whenever the amount is null, so a null
                    // entry hides a row that an earlier entry showed.
                    offerDiscountLayout.setVisibility(View.VISIBLE);
                    offerDiscountText.setText("-" + currency + orderTotal.getAmount());
                }else{
                    offerDiscountLayout.setVisibility(View.GONE);
                }
            }else if (orderTotal.getName().equalsIgnoreCase("coupon_discount")) {
                if(orderTotal.getAmount()!=null) {
                    couponLayout.setVisibility(View.VISIBLE);
                    couponValueText.setText("-" + currency + orderTotal.getAmount());
                }else{
                    couponLayout.setVisibility(View.GONE);
                }
            }else if (orderTotal.getName().equalsIgnoreCase("sub_total")) {
                // The subtotal is written without a null check, unlike the other rows.
                actualOrderValueText.setText(currency + orderTotal.getAmount());
            }else if (orderTotal.getName().equalsIgnoreCase("tax")) {
                if(orderTotal.getAmount()!=null) {
                    taxLayout.setVisibility(View.VISIBLE);
                    // Each tax entry appends a new horizontal row to taxLayout holding its display
                    // name and amount. Two tax entries therefore give two rows, each with a
                    // 10-pixel bottom margin.
                    LinearLayout linearTaxLayout = new LinearLayout(this);
                    TextViewNunitoRegular taxName = new TextViewNunitoRegular(this);
                    taxName.setText(orderTotal.getDisplay_name());
                    taxName.setTextColor(getResources().getColor(R.color.titleColor));
                    taxName.setTextSize(12f);
                    TextViewNunitoRegular taxAmount = new TextViewNunitoRegular(this);
                    taxAmount.setText(currency + orderTotal.getAmount());
                    taxAmount.setTextColor(getResources().getColor(R.color.titleColor));
                    taxAmount.setTextSize(12f);
                    linearTaxLayout.addView(taxName);
                    linearTaxLayout.addView(taxAmount);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Weight 1 lets the name expand into the spare width, which pushes the amount
                    // to the row's right edge.
                    layoutParams.weight = 1;
                    taxName.setLayoutParams(layoutParams);
                    taxLayout.addView(linearTaxLayout);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 10);
                    linearTaxLayout.setLayoutParams(params);
                }
            }
            else if (orderTotal.getName().equalsIgnoreCase("delivery_charges")) {
                if(orderTotal.getAmount()!=null) {
                    // With a null amount the delivery charge text keeps its layout value.
                    deliveryChargeText.setText(currency + orderTotal.getAmount());
                }
            }
            else if (orderTotal.getName().equalsIgnoreCase("order_tip")) {
                // The tip row is hidden in the layout and becomes visible only when an "order_tip"
                // entry exists.
                tipText.setText(currency + orderTotal.getAmount());
                tipLayout.setVisibility(View.VISIBLE);
            }
            else if (orderTotal.getName().equalsIgnoreCase("total")) {

                // The grand total fills both the payable amount and the summary amount at the top.
                payableAmountText.setText(currency + orderTotal.getAmount());
                orderAmountView.setText(currency + orderTotal.getAmount());
            }
        }


        bindPaymentMethods();
    }
    /**
     * Appends one row per payment to paymentMethodLayout. An online payment shows a gateway logo
     * only for "paytm", "stripe" or "paystack", each with its own fixed pixel size. "cash" shows
     * an icon with "Cash", and any other method shows the cash icon with "Cash on Delivery". With
     * no payments, a single "Cash on Delivery" row is added.
     */
    public void  bindPaymentMethods(){
        if (order.getOrder_payment() != null && order.getOrder_payment().length >0) {
            for (Order.OrderPayment orderPayment : order.getOrder_payment()) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 20, 0, 0);

                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.CENTER_VERTICAL);
                ImageView paymentImage  = new ImageView(this);
                TextViewNunitoSemiBold txt_title = new TextViewNunitoSemiBold(this);
                if(orderPayment.getPayment_method().equals("online_payment")){
                    if(orderPayment.getGateway_name().equals("paytm")) {
                        paymentImage.setBackgroundResource(AppHelper.getDrawableId(this,orderPayment.getGateway_name()));
                        // LinearLayout.LayoutParams sizes are raw pixels, so the logo has the same
                        // pixel size on every screen density.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 30);//width, height
                        paymentImage.setLayoutParams(layoutParams);
                        ll.addView(paymentImage);
                    }else if (orderPayment.getGateway_name().equals("stripe")){
                        paymentImage.setBackgroundResource(AppHelper.getDrawableId(this,orderPayment.getGateway_name()));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 40);//width, height
                        paymentImage.setLayoutParams(layoutParams);
                        ll.addView(paymentImage);
                    }else if(orderPayment.getGateway_name().equals("paystack")){
                        paymentImage.setBackgroundResource(AppHelper.getDrawableId(this,orderPayment.getGateway_name()));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(130, 40);//width, height
                        paymentImage.setLayoutParams(layoutParams);
                        ll.addView(paymentImage);
                    }

                    // The online row is added even when the gateway matched none of the three
                    // names, which leaves an empty row.
                    paymentMethodLayout.addView(ll, params);
                }
                else if(orderPayment.getPayment_method().equals("cash")) {
                    paymentImage.setBackgroundResource(AppHelper.getDrawableId(this,"cash"));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40, 50);//width, height
                    paymentImage.setLayoutParams(layoutParams);
                    txt_title.setText("Cash");
                    txt_title.setTextSize(13.3f);
                    txt_title.setTextColor(getResources().getColor(R.color.black));
                    ll.addView(paymentImage);
                    ll.addView(txt_title);
                    paymentMethodLayout.addView(ll, params);
                }
                else {
                    // No layout params are set on the image in this branch, so the LinearLayout
                    // gives it wrap-content defaults and it takes the drawable's own size.
                    paymentImage.setBackgroundResource(AppHelper.getDrawableId(this,"cash"));

                    txt_title.setText("Cash on Delivery");
                    txt_title.setTextSize(13.3f);
                    txt_title.setTextColor(getResources().getColor(R.color.black));
                    ll.addView(paymentImage);
                    ll.addView(txt_title);
                    paymentMethodLayout.addView(ll, params);
                }

            }
        }else{
            // Used when the payment array is null or empty; it builds the same "Cash on Delivery"
            // row as the fallback branch above.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 0);
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ImageView paymentImage  = new ImageView(this);
            paymentImage.setBackgroundResource(AppHelper.getDrawableId(this,"cash"));
            TextViewNunitoSemiBold txt_title = new TextViewNunitoSemiBold(this);
            txt_title.setText("Cash on Delivery");
            txt_title.setTextSize(13.3f);
            txt_title.setTextColor(getResources().getColor(R.color.black));
            ll.addView(paymentImage);
            ll.addView(txt_title);
            paymentMethodLayout.addView(ll, params);
        }
    }
}
