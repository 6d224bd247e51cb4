/*
 * Builds a pickup-and-drop order from two addresses chosen on a separate screen, a pickup and a
 * drop moment chosen through chained date and time dialogs, items picked from a searchable product
 * list, and a payment option. Products are fetched once when the screen is created and filtered
 * locally by title. Picked items collect in selectedItems, and updateTotals turns their prices and
 * quantities, plus a delivery charge derived from the pickup-to-drop distance, into the shown
 * amounts. The continue button validates addresses and items before expanding the bottom sheet.
 * The place button then builds orderPayload and either sends it at once or opens a payment screen;
 * the token that screen returns is added to the same payload in onActivityResult before placeOrder
 * posts it.
 */
package com.alvedor.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alert.dialog.AlertBuilder;
import com.alert.dialog.ButtonListener;
import com.alert.dialog.Dialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.alvedor.adapter.CartAdapter2;
import com.alvedor.adapter.ProductGridAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.font.RadioButtonRegularNunito;
import com.alvedor.model.Address;
import com.alvedor.model.Order;
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SpecialOrderActivity extends BaseActivity2 implements View.OnClickListener, ProductGridAdapter.ProductClickListener, CartAdapter2.CartChangeListener {


    /**
     * Every product of the selected store, as returned by fetchProducts. It stays null until a
     * response arrives that passes the status check and has a products array.
     */
    Product[] allProducts;
    TextView placeText;
    LinearLayout amountDetailLayout;
    TextView pickUpText;
    TextView dropText;
    LinearLayout pickupTimeLayout;
    LinearLayout dropTimeLayout;
    EditText remarksField;

    TextView pickupTimeText;
    TextView dropTimeText;

    TimePickerDialog pickupTimePicker;
    DatePickerDialog pickupDatePicker;
    TimePickerDialog dropTimePicker;
    DatePickerDialog dropDatePicker;

    BottomSheetBehavior bottomSheet;


    TextView subtotalText;

    TextView deliveryChargeText;

    TextView searchProductText;

    TextView totalText;

    TextView continueText;

    LinearLayout searchContainer;

    RecyclerView searchRecycler;

    LinearLayout searchLayout;

    RecyclerView itemRecycler;


    ProductGridAdapter searchAdapter;
    CartAdapter2 itemAdapter;

    /**
     * Set only from the address list screen's result (requests 401 and 402). While either address
     * is null the continue button refuses to go on, and updateTotals falls back to the flat
     * shipping charge.
     */
    Address pickupAddress;
    Address dropAddress;

    /**
     * Each moment is kept split into a yyyy-MM-dd date and an HH:mm:ss time. Wherever the two are
     * compared, shown or sent they are joined with one space, which matches the dateTimeFormat
     * pattern exactly.
     */
    String pickupDate;
    String dropDate;
    // The dates picked last, kept until their time is accepted.
    String pickedPickupDate;
    String pickedDropDate;
    String pickupTime;
    String dropTime;

    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dateTimeFormat;

    /**
     * The cart. Each product id appears once, and its count is held in that product's own selected
     * quantity rather than in this list.
     */
    List<Product> selectedItems = new ArrayList<>();

    int maxItems = 100;
    int pendingRequests = 0;

    String searchQuery = "";

    /**
     * Recomputed by updateTotals and sent as delivery_charges. If no store is selected, it keeps
     * whatever value it had before.
     */
    double deliveryCharges = 0;
    String currencySymbol = "$";

    /**
     * Name of the checked payment gateway. It is null only while no gateway radio has been
     * checked, which the place button reports as an error.
     */
    String paymentMethod = null;
    /**
     * Built by the place button and kept across a payment screen, so that onActivityResult can add
     * the returned token to it before it is sent.
     */
    JsonObject orderPayload = new JsonObject();
    Store storeInfo;

    EditText searchField;

    ImageView searchCloseIcon;
    /**
     * Sum of selling price times quantity over selectedItems, refreshed by each updateTotals call
     * and also used as the amount passed to payment screens.
     */
    double subtotal = 0;

    /**
     * Reused buffer for search matches. It is cleared at the start of every filter and copied to
     * an array for the adapter.
     */
    ArrayList<Product> filteredProducts = new ArrayList<>();

    /**
     * Always prints two decimals, so 11.5 becomes 11.50 and 8 becomes 8.00.
     */
    private static DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * True from the moment placeOrder sends a request until any of its three callbacks runs.
     * Meanwhile the place button shows a toast instead of building a new order.
     */
    private boolean orderInProgress;

    /**
     * Wires every view and listener, seeds both moments, creates the four picker dialogs, and then
     * builds the payment radios and starts the product fetch. Each dialog is created here before
     * any click can reach the code that shows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setSpecial(this, true);
        // The store is read once here for its currency and payment gateways. Other methods look
        // the selected store up again on each use.
        storeInfo = AppHelper.getSelectedStore(this);
        if (storeInfo != null && storeInfo.getCurrency() != null)
            currencySymbol = storeInfo.getCurrency();


        setContentView(R.layout.activity_special_order);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        // Re-runs the filter with the last query, so tapping the search area reopens the result
        // list; an empty query lists every product.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterProducts(searchQuery);
                searchCloseIcon.setVisibility(View.VISIBLE);
            }
        });
        pickupTimeLayout = (LinearLayout) findViewById(R.id.ll_pickup_time);
        pickupTimeLayout.setOnClickListener(this);
        dropTimeLayout = (LinearLayout) findViewById(R.id.ll_drop_time);
        dropTimeLayout.setOnClickListener(this);
        pickupTimeText = (TextView) findViewById(R.id.txt_pickup_time);
        dropTimeText = (TextView) findViewById(R.id.txt_drop_time);
        placeText = (TextView) findViewById(R.id.txt_place);

        // Seeds the pickup moment one hour from now. At 14:20 the pickup becomes 15:20 today; the
        // later add puts the drop at 19:20.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeFormat = new SimpleDateFormat("HH:mm:ss");
        pickupDate = dateFormat.format(calendar.getTime());
        pickupTime = timeFormat.format(calendar.getTime());
        // The drop starts four hours after the pickup. This add can cross midnight, so at 21:30
        // the pickup is 22:30 today and the drop is 02:30 on the next date.
        calendar.add(Calendar.HOUR, 4);
        dropDate = dateFormat.format(calendar.getTime());
        dropTime = timeFormat.format(calendar.getTime());
        // Stored values stay in the machine-readable patterns; only the label is converted to a
        // 12-hour display form.
        pickupTimeText.setText(AppHelper.formatDate(pickupDate+" "+pickupTime, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm a"));
        dropTimeText.setText(AppHelper.formatDate(dropDate+" "+dropTime, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm a"));

        remarksField = (EditText) findViewById(R.id.edt_remarks);
        bottomSheet = BottomSheetBehavior.from((RelativeLayout) findViewById(R.id.bottomsheet_place));
        continueText = (TextView) findViewById(R.id.continue_txt);
        // The three checks run in order, and the first one that fails shows its alert and stops.
        // The sheet is expanded only when both addresses have text and at least one item is in the
        // cart.
        continueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickupAddress == null || pickupAddress.getAddress() == null) {
                    new AlertBuilder(SpecialOrderActivity.this).setTitle("Error ")
                            .setMessage("Please select pickup address")
                            .setCancelable(true).setCanceledOnTouchOutside(false)
                            .setPositiveButton("Ok", new ButtonListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                }

                if (dropAddress == null || dropAddress.getAddress() == null) {
                    new AlertBuilder(SpecialOrderActivity.this).setTitle("Error ")
                            .setMessage("Please select drop address")
                            .setCancelable(true).setCanceledOnTouchOutside(false)
                            .setPositiveButton("Ok", new ButtonListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                }

                if (selectedItems == null || selectedItems.size() == 0) {
                    new AlertBuilder(SpecialOrderActivity.this).setTitle("Error ")
                            .setMessage("Please add at least one item for delivery")
                            .setCancelable(true).setCanceledOnTouchOutside(false)
                            .setPositiveButton("Ok", new ButtonListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                }


                if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED)
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        placeText = (TextView) findViewById(R.id.txt_place);
        placeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second submission while placeOrder's request is still open.
                if (orderInProgress) {
                    Toast.makeText(SpecialOrderActivity.this, "Order already in process", Toast.LENGTH_LONG).show();
                    return;
                }
                if (paymentMethod == null) {
                    new AlertBuilder(SpecialOrderActivity.this).setTitle("Error ")
                            .setMessage("Please select payment method")
                            .setCancelable(true).setCanceledOnTouchOutside(false)
                            .setPositiveButton("Ok", new ButtonListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    return;
                }
                // Rebuilt from scratch on every tap, so a second tap after leaving a payment
                // screen sends the current addresses, times and items.
                orderPayload = new JsonObject();
                JsonObject pickup_address = new JsonObject();
                pickup_address.addProperty("address", pickupAddress.getAddress());
                pickup_address.addProperty("landmark", pickupAddress.getLandmark());
                pickup_address.addProperty("locality", pickupAddress.getLocality());
                pickup_address.addProperty("type", pickupAddress.getType());
                pickup_address.addProperty("name", pickupAddress.getName());
                pickup_address.addProperty("mobile_no", pickupAddress.getMobile_no());

                // The joined date and time, for example a stored date D and time 15:20:00 send "D
                // 15:20:00".
                orderPayload.addProperty("pickup_time", pickupDate + " " + pickupTime);
                orderPayload.add("pickup_address", pickup_address);
                orderPayload.addProperty("pickup_latitude", pickupAddress.getLatitude());
                orderPayload.addProperty("pickup_longitude", pickupAddress.getLongitude());

                JsonObject drop_address = new JsonObject();
                drop_address.addProperty("address", dropAddress.getAddress());
                drop_address.addProperty("landmark", dropAddress.getLandmark());
                drop_address.addProperty("locality", dropAddress.getLocality());
                drop_address.addProperty("type", dropAddress.getType());
                drop_address.addProperty("name", dropAddress.getName());
                drop_address.addProperty("mobile_no", dropAddress.getMobile_no());
                orderPayload.addProperty("drop_time", dropDate + " " + dropTime);
                orderPayload.add("drop_address", drop_address);
                orderPayload.addProperty("drop_latitude", dropAddress.getLatitude());
                orderPayload.addProperty("drop_longitude", dropAddress.getLongitude());

                // One entry per cart line, carrying the quantity together with the catalogue's mrp
                // and selling price.
                JsonArray items = new JsonArray();
                for (Product product : selectedItems) {
                    JsonObject item = new JsonObject();
                    item.addProperty("product_id", product.getId());
                    item.addProperty("product_image_url", product.getImage_path());
                    item.addProperty("quantity", product.getSelectedQuantity());
                    item.addProperty("mrp", product.getMrp());
                    item.addProperty("price", product.getSelling_price());
                    item.addProperty("product_name", product.getTitle());
                    items.add(item);
                }

                orderPayload.addProperty("remarks", remarksField.getText().toString());
                orderPayload.add("items", items);
                orderPayload.addProperty("payment_method", paymentMethod);
                orderPayload.addProperty("delivery_charges", deliveryCharges);
                orderPayload.addProperty("store_id", AppHelper.getSelectedStore(SpecialOrderActivity.this).getId());
                orderPayload.addProperty("device_id", AppHelper.getDeviceId(SpecialOrderActivity.this));

                // The gateway name is matched case-insensitively. Any other name matches no case,
                // so the tap then does nothing after building the payload.
                switch (paymentMethod.toLowerCase()) {
                    case "cod":
                        placeOrder(orderPayload);
                        break;
                    case "stripe":
                        Intent stripeIntent = new Intent(SpecialOrderActivity.this, StripePayActivity.class);
                        // The charged amount is the subtotal plus delivery. For example, 11.50
                        // plus 8.0 passes 19.5 to the payment screen.
                        stripeIntent.putExtra("amount", subtotal + deliveryCharges);
                        startActivityForResult(stripeIntent, 511);
                        break;
                    case "paystack":
                        Intent intent = new Intent(SpecialOrderActivity.this, PayStackActivity.class);
                        intent.putExtra("amount", subtotal + deliveryCharges);
                        startActivityForResult(intent, 510);
                        break;
                }
            }
        });
        pickUpText = (TextView) findViewById(R.id.pickUp);
        pickUpText.setOnClickListener(this);
        dropText = (TextView) findViewById(R.id.drop);
        dropText.setOnClickListener(this);
        searchContainer = (LinearLayout) findViewById(R.id.ll_search_recycler);
        searchRecycler = (RecyclerView) findViewById(R.id.searchProductRecyclerView);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchRecycler.setHasFixedSize(true);
        // This activity is passed as the product click listener, so a tapped search result arrives
        // in onProductClick.
        searchAdapter = new ProductGridAdapter(this, this);
        searchRecycler.setAdapter(searchAdapter);

        itemRecycler = (RecyclerView) findViewById(R.id.itemRecyclerView);
        itemRecycler.setLayoutManager(new LinearLayoutManager(this));
        itemRecycler.setHasFixedSize(true);
        // This activity is passed as the cart change listener, so cart edits arrive in
        // onCartChanged.
        itemAdapter = new CartAdapter2(this, this);
        itemRecycler.setAdapter(itemAdapter);

        searchProductText = (TextView) findViewById(R.id.txt_search_product);
        searchProductText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(SpecialOrderActivity.this);
                filterProducts(searchQuery);
            }
        });

        searchCloseIcon = (ImageView) findViewById(R.id.img_search_close);
        searchCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty value, which hides both the
                // close icon and the result list.
                searchField.setText("");
            }
        });
        searchField = (EditText) findViewById(R.id.search_field);
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterProducts(searchQuery);
                searchCloseIcon.setVisibility(View.VISIBLE);
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the results rather than listing everything.
                // afterTextChanged still runs and sets searchQuery to an empty string.
                if (s == null || s.toString().length() == 0) {
                    searchCloseIcon.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.GONE);
                    return;
                }
                filterProducts(String.valueOf(s));
                searchCloseIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onTextChanged has already stored the same text through filterProducts; this
                // keeps searchQuery current even when the text becomes empty.
                searchQuery = s.toString();
            }


        });

        // INFO: Enter Key
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL is what a hardware Enter key reports. The keyboard is hidden, and
                // returning true stops the default editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;


            }

        });
        subtotalText = (TextView) findViewById(R.id.txt_subtotal_value);
        deliveryChargeText = (TextView) findViewById(R.id.txt_delivery_charge);

        totalText = (TextView) findViewById(R.id.txt_total_pay);
        amountDetailLayout = (LinearLayout) findViewById(R.id.ll_amount_detail);

        // The starting date is overwritten by updateDate in onClick before every show, so the
        // value given here is never what the user sees.
        pickupDatePicker = new DatePickerDialog(
                this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    // Picking a date chains straight into the time picker, so date and time are
                    // chosen as one step; the date is stored only with an accepted time.
                    @Override
                    public void onDateSet(DatePicker v, int year, int month, int day) {
                        // Calendar.set keeps the current time of day, but only the date part is
                        // formatted, so the time part has no effect.
                        Calendar pickupDateCal = Calendar.getInstance();
                        pickupDateCal.set(year, month, day);
                        pickedPickupDate = dateFormat.format(pickupDateCal.getTime());
                        Calendar pickupTimeCal = Calendar.getInstance();
                        //update timepicker with current selected pickup time
                        try {
                            // Seeds the time picker with the stored pickup time rather than the
                            // current time. On a parse failure the calendar keeps the current time
                            // instead.
                            pickupTimeCal.setTime(timeFormat.parse(pickupTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        pickupTimePicker.updateTime(pickupTimeCal.get(Calendar.HOUR_OF_DAY), pickupTimeCal.get(Calendar.MINUTE));
                        pickupTimePicker.setTitle("Pickup Time");
                        pickupTimePicker.show();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // The final false selects a 12-hour clock. This dialog is shown only from the pickup date
        // listener, so pickedPickupDate has been set before onTimeSet can run.
        pickupTimePicker = new TimePickerDialog(SpecialOrderActivity.this,
                TimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Only the hour and minute matter here, with seconds zeroed. They are
                        // formatted as HH:mm:ss and joined to the picked date, for example D and
                        // 09:05 give "D 09:05:00".
                        Calendar pickupTimeCal = Calendar.getInstance();
                        pickupTimeCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        pickupTimeCal.set(Calendar.MINUTE, minute);
                        pickupTimeCal.set(Calendar.SECOND, 0);
                        try {
                            // The chosen time on the picked date.
                            pickupTimeCal.setTime(dateTimeFormat.parse(pickedPickupDate + " " + timeFormat.format(pickupTimeCal.getTime())));
                            // A rejected time leaves pickupDate, pickupTime and their label
                            // unchanged; only an accepted time is written back with its date.
                            if(pickupTimeCal.getTime().before(new Date())){
                                new AlertBuilder(SpecialOrderActivity.this).setTitle("Error ")
                                        .setMessage("Pickup time not less then current time")
                                        .setCancelable(true).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("Ok", new ButtonListener() {
                                            @Override
                                            public void onClick(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                            else
                            if(pickupTimeCal.getTime().after(dateTimeFormat.parse(dropDate+" "+dropTime))){
                                new AlertBuilder(SpecialOrderActivity.this).setTitle("Error ")
                                        .setMessage("Pickup time not greater then drop time")
                                        .setCancelable(true).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("Ok", new ButtonListener() {
                                            @Override
                                            public void onClick(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                            else {
                                // The accepted pickup can equal the drop moment, because only a
                                // strictly later pickup is rejected. The time is re-formatted from
                                // the calendar, so its seconds are always 00.
                                pickupDate = pickedPickupDate;
                                pickupTime = timeFormat.format(pickupTimeCal.getTime());
                                pickupTimeText.setText(AppHelper.formatDate(pickupDate+" "+pickupTime, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm a"));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);
        // Mirrors the pickup pair: picking a date stores it in pickedDropDate and chains into the
        // drop time picker, which is seeded with the stored drop time.
        dropDatePicker = new DatePickerDialog(
                this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker v, int year, int month, int day) {
                        Calendar dropDateCal = Calendar.getInstance();
                        dropDateCal.set(year, month, day);
                        pickedDropDate = dateFormat.format(dropDateCal.getTime());
                        Calendar dropTimeCal = Calendar.getInstance();
                        //update timepicker with current selected drop time
                        try {
                            dropTimeCal.setTime(timeFormat.parse(dropTime));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dropTimePicker.updateTime(dropTimeCal.get(Calendar.HOUR_OF_DAY), dropTimeCal.get(Calendar.MINUTE));
                        dropTimePicker.setTitle("Drop Time");
                        dropTimePicker.show();
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // The drop is compared only against the stored pickup moment, not against the current
        // time.
        dropTimePicker = new TimePickerDialog(SpecialOrderActivity.this,
                TimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar dropTimeCal = Calendar.getInstance();
                        dropTimeCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        dropTimeCal.set(Calendar.MINUTE, minute);
                        dropTimeCal.set(Calendar.SECOND, 0);
                        try {
                            // The chosen time on the picked date.
                            dropTimeCal.setTime(dateTimeFormat.parse(pickedDropDate + " " + timeFormat.format(dropTimeCal.getTime())));
                            // The check is strict, so a drop equal to the pickup time is accepted;
                            // a rejected time leaves dropDate and dropTime unchanged.
                            if(dropTimeCal.getTime().before(dateTimeFormat.parse(pickupDate+" "+pickupTime))){
                                new AlertBuilder(SpecialOrderActivity.this).setTitle("Error ")
                                        .setMessage("Drop time not less then pickup time")
                                        .setCancelable(true).setCanceledOnTouchOutside(false)
                                        .setPositiveButton("Ok", new ButtonListener() {
                                            @Override
                                            public void onClick(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                            else {
                                // Only this branch writes dropDate and dropTime. A rejected time
                                // leaves the picked date unused until the next pick overwrites it.
                                dropDate = pickedDropDate;
                                dropTime = timeFormat.format(dropTimeCal.getTime());
                                dropTimeText.setText(AppHelper.formatDate(dropDate+" "+dropTime, "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm a"));
                            }
                        } catch (Exception e) {
                           // toss it
                        }

                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false);

        // populatePaymentOptions may pre-check a gateway and so set paymentMethod. fetchProducts
        // returns at once when no store is selected.
        populatePaymentOptions();
        fetchProducts();
    }

    /**
     * Handles the two moment rows and the two address fields. Each moment row opens its date
     * dialog, which then leads into the matching time dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pickup_time: {
                Calendar dateCal = Calendar.getInstance();
                try {
                    // Seeds the dialog with the stored pickup date. On a parse failure it falls
                    // back to today's date.
                    dateCal.setTime(dateFormat.parse(pickupDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                pickupDatePicker.updateDate(dateCal.get(Calendar.YEAR),
                        dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DAY_OF_MONTH));
                pickupDatePicker.setTitle("Pickup Date");
                pickupDatePicker.show();
                break;
            }
            case R.id.ll_drop_time: {
                Calendar dateCal = Calendar.getInstance();
                try {
                    dateCal.setTime(dateFormat.parse(dropDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                dropDatePicker.updateDate(dateCal.get(Calendar.YEAR),
                        dateCal.get(Calendar.MONTH),
                        dateCal.get(Calendar.DAY_OF_MONTH));
                dropDatePicker.setTitle("Drop Date");
                dropDatePicker.show();
                break;
            }
            case R.id.pickUp: {
                // Passes the current address, which may be null, together with a pickup or drop
                // type. The request codes 401 and 402 tell the returned addresses apart in
                // onActivityResult.
                Intent intent = new Intent(this, SpecialAddressListActivity.class);
                intent.putExtra("is_special_order", true);
                intent.putExtra("address", pickupAddress);
                intent.putExtra("type", "pickup");
                startActivityForResult(intent, 401);
                break;
            }
            case R.id.drop: {
                Intent intent = new Intent(this, SpecialAddressListActivity.class);
                intent.putExtra("is_special_order", true);
                intent.putExtra("address", dropAddress);
                intent.putExtra("type", "drop");
                startActivityForResult(intent, 402);
                break;
            }
        }
    }

    /**
     * The branches are tried in order. Address results need RESULT_OK and data, the 23111 result
     * code is matched whatever the request code is, and request 510 needs RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent output) {
        super.onActivityResult(requestCode, resultCode, output);
        if (requestCode == 401 && resultCode == RESULT_OK && output != null) {
            pickupAddress = (Address) output.getSerializableExtra("address");
            // The label joins the address with its landmark and locality only when those are
            // non-empty. For example, address A, landmark B and an empty locality give "A, B".
            String addressString = "";
            addressString = pickupAddress.getAddress();
            if (!TextUtils.isEmpty(pickupAddress.getLandmark())) {
                addressString += ", " + pickupAddress.getLandmark();
            }
            if (!TextUtils.isEmpty(pickupAddress.getLocality())) {
                addressString += ", " + pickupAddress.getLocality();
            }
            pickUpText.setText(addressString);
            // A new address changes the distance and so the delivery charge, which means the
            // totals are recomputed.
            updateTotals();
        } else if (requestCode == 402 && resultCode == RESULT_OK && output != null) {
            dropAddress = (Address) output.getSerializableExtra("address");
            String addressString = "";
            addressString = dropAddress.getAddress();
            if (!TextUtils.isEmpty(dropAddress.getLandmark())) {
                addressString += ", " + dropAddress.getLandmark();
            }
            if (!TextUtils.isEmpty(dropAddress.getLocality())) {
                addressString += ", " + dropAddress.getLocality();
            }
            dropText.setText(addressString);
            updateTotals();
        } else if (resultCode == 23111) {
            // Adds the returned token and its type to the payload built by the place button, then
            // sends it.
            orderPayload.addProperty("token", output.getStringExtra("token"));
            orderPayload.addProperty("token_type", output.getStringExtra("token_type"));
            placeOrder(orderPayload);
        } else if (requestCode == 510 && resultCode == RESULT_OK) {
            // This gateway returns only a token, which is added to the waiting payload before it
            // is sent.
            orderPayload.addProperty("token", output.getStringExtra("token"));
            placeOrder(orderPayload);
        }
    }

    /**
     * Always shows the result list and stores the query. Matching is a case-insensitive substring
     * test on the product title.
     */
    private void filterProducts(String query) {
        searchContainer.setVisibility(View.VISIBLE);
        searchQuery = query;

        filteredProducts.clear();


        // Without loaded products, or for an empty query, the adapter receives allProducts
        // unfiltered, which is still null before the fetch completes.
        if (allProducts == null || searchQuery.length() == 0) {
            searchAdapter.setProducts(allProducts);
        } else {
            for (int i = 0; i < allProducts.length; i++) {
                Product product = allProducts[i];

                if (searchQuery.length() > 0) {
                    // For example, the query "ROL" matches the title "Cheese Roll", because both
                    // sides are lower-cased before the contains test.
                    if (product.getTitle().toLowerCase().contains(searchQuery.toLowerCase()))
                        filteredProducts.add(product);
                }
            }
            searchAdapter.setProducts(filteredProducts.toArray(new Product[0]));

        }
    }

    /**
     * Requests the selected store's products, authenticated with a bearer token and the device id;
     * the four null arguments leave those request parameters empty. The response replaces
     * allProducts only if it passes the status check and carries products; on failure allProducts
     * is left as it was.
     */
    private void fetchProducts() {
        if (AppHelper.getSelectedStore(this) == null) return;
        Call<JsonObject> callService = RetrofitClient.createService(ApiService.class)
                .getProducts("Bearer " + AppHelper.getApiToken(this), AppHelper.getSelectedStore(this).getId(), null, null, null, null, AppHelper.getDeviceId(this));
        pendingRequests++;
        callService.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();

                if (AppHelper.isStatusOk(SpecialOrderActivity.this, result) && AppHelper.hasValue(result, "products")) {

                    // The JSON array is converted to text and parsed back into a Product array
                    // through AppHelper.
                    allProducts = AppHelper.fromJson(AppHelper.toJson(result.get("products").getAsJsonArray()), Product[].class);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * A product already in the cart, matched by id, has its quantity raised by one. Otherwise the
     * clicked product object itself is added with a quantity of 1.
     */
    @Override
    public void onProductClick(Product product) {
        boolean matched = false;
        for (Product selected : selectedItems) {
            if (selected.getId() == product.getId()) {
                selected.setSelectedQuantity(selected.getSelectedQuantity() + 1);
                matched = true;
                break;
            }
        }
        if (!matched) {
            product.setSelectedQuantity(1);
            selectedItems.add(product);
        }
        // After each pick the result list closes and the totals are recomputed from the updated
        // cart.
        itemAdapter.setProducts(selectedItems);
        searchContainer.setVisibility(View.GONE);
        updateTotals();
    }

    /**
     * Recomputes the delivery charge, subtotal and total from the two addresses and the cart, and
     * updates their labels. It is called after address results, product picks and cart changes.
     */
    public void updateTotals() {
        float distance = 0;
        // distanceKm returns kilometres. Identical coordinates give 0, which sends the calculation
        // to the flat shipping charge below.
        if (pickupAddress != null && dropAddress != null)
            distance = distanceKm(pickupAddress.getLatitude(), pickupAddress.getLongitude(), dropAddress.getLatitude(), dropAddress.getLongitude());


        // Distance tiers are used only when the store defines at least one, a pickup address
        // exists and the distance is above zero. Otherwise the flat shipping charge applies.
        if (AppHelper.getSelectedStore(this) != null && AppHelper.getSelectedStore(this).getShipping_distance_charges() != null && AppHelper.getSelectedStore(this).getShipping_distance_charges().length > 0 && pickupAddress != null && distance > 0) {

            // Tiers are walked in array order, each one overwriting the charge, until one's
            // distance in metres exceeds the trip. With tiers (2000, 5), (5000, 8) and (10000,
            // 12), a 3.2 km trip (3200 m) ends at 8, while a 12 km trip passes every tier and
            // keeps the last one's 12.
            for (Store.ShippingDistanceCharges tier : AppHelper.getSelectedStore(this).getShipping_distance_charges()) {
                deliveryCharges = tier.getAmount();
                if (tier.getDistance() > distance * 1000) {
                    break;
                }
            }
        } else if (AppHelper.getSelectedStore(SpecialOrderActivity.this) != null) {
            deliveryCharges = AppHelper.getSelectedStore(SpecialOrderActivity.this).getShipping_charges();
        }
        // The charge is concatenated as a plain double, without priceFormat, so 8 is shown as 8.0.
        deliveryChargeText.setText(currencySymbol + deliveryCharges);
        if (selectedItems.size() > 0)
            amountDetailLayout.setVisibility(View.VISIBLE);
        else
            amountDetailLayout.setVisibility(View.GONE);
        // For example, two items at 2.50 and one at 4.00 give 2.50 × 2 + 4.00 × 1 = 9.00, shown as
        // 9.00.
        subtotal = 0;
        for (Product product : selectedItems) {
            subtotal = subtotal + product.getSelling_price() * product.getSelectedQuantity();
        }
        subtotalText.setText(currencySymbol + priceFormat.format(subtotal));
        // An empty cart shows a total of 0 even when a delivery charge is set. Otherwise the total
        // is the subtotal plus delivery, for example 9.00 + 8.0 shows 17.00.
        if (selectedItems.size() > 0)
            totalText.setText(currencySymbol + priceFormat.format(subtotal + deliveryCharges));
        else totalText.setText(currencySymbol + "0");
    }


    /**
     * Posts the given payload wrapped under an "order" key with the bearer token. orderInProgress
     * is set before sending, and each of the failure, error and success callbacks clears it.
     */
    public void placeOrder(JsonObject order) {
        showProgress(this, "Please wait...");
        JsonObject orderObject = new JsonObject();
        orderObject.add("order", order);

        orderInProgress = true;

        RetrofitClient.createService(ApiService.class)
                .placeOrder("Bearer " + AppHelper.getApiToken(SpecialOrderActivity.this), orderObject)
                .enqueue(new ApiCallback<JsonObject>(SpecialOrderActivity.this, true) {
                    @Override
                    protected void onFailure(Throwable t) {
                        hideProgress();
                        orderInProgress = false;
                    }

                    @Override
                    protected void onError(Response<JsonObject> response) {
                        hideProgress();
                        orderInProgress = false;
                        setLoading(false);
                    }

                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        hideProgress();
                        orderInProgress = false;
                        setLoading(false);
                        JsonObject result = response.body();
                        // If the status check fails, the server's message is shown and the
                        // screen stays open with orderInProgress cleared, so placing the order can
                        // be tried again.
                        if (AppHelper.isStatusOk(SpecialOrderActivity.this, result)) {
                            // A successful status opens the confirmed order screen with the parsed
                            // order and finishes this screen, so going back does not return to a
                            // submitted order.
                            Order order = AppHelper.fromJson(AppHelper.toJson(result.get("order").getAsJsonObject()), Order.class);
                            Intent intent = new Intent(SpecialOrderActivity.this, ConfirmedOrderActivity.class);
                            intent.putExtra("order", order);
                            startActivity(intent);
                            finish();
                        } else if (AppHelper.hasValue(result, "message")) {
                            new AlertBuilder(SpecialOrderActivity.this).setTitle("Error ")
                                    .setMessage(result.get("message").getAsString())
                                    .setCancelable(true).setCanceledOnTouchOutside(false)
                                    .setPositiveButton("Ok", new ButtonListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }
                });
    }

    /**
     * Location.distanceBetween writes the distance in metres into result[0], and dividing by 1000
     * gives kilometres. For example, 3200 m returns 3.2.
     */
    public static float distanceKm(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0] / 1000;
    }

    /**
     * Called by the cart adapter when the cart changes. The totals are recomputed from
     * selectedItems.
     */
    @Override
    public void onCartChanged() {
        updateTotals();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds one radio button per store gateway inside a new vertical group. Each button carries
     * the gateway's id and display name, and its tag holds the name that the place button switches
     * on.
     */
    private void populatePaymentOptions() {
        LinearLayout paymentOptionsLayout = (LinearLayout) findViewById(R.id.payment_options);
        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);

        // Without a store there are no gateways to offer, and the place button asks for one.
        if (storeInfo == null) return;
        Store.PaymentGateway[] paymentGateways = storeInfo.getPayment_gateways();
        int checkedUpdated = 0;
        for (Store.PaymentGateway paymentGateway : paymentGateways) {
            RadioButtonRegularNunito radio = new RadioButtonRegularNunito(this);
            radio.setButtonDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radiobutton_selector));

            // The gateway id becomes the view id, so gateway ids need to be distinct for the group
            // to tell the buttons apart.
            radio.setId(paymentGateway.getId());
            radio.setTag(paymentGateway.getName());
            radio.setTextColor(this.getResources().getColor(R.color.main_color_grey_800));
            radio.setPadding(15, 15, 15, 15);
            radio.setText((paymentGateway.getDisplay_name() != null ? paymentGateway.getDisplay_name() : ""));
            // The listener is attached before the first button is pre-checked below, so that
            // pre-check already sets paymentMethod.
            radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        paymentMethod = compoundButton.getTag().toString();
                    }
                }
            });
            // Only the first gateway is pre-checked, so paymentMethod is set whenever the store
            // has at least one gateway.
            if (checkedUpdated == 0) {
                radio.setChecked(true);
                checkedUpdated = 1;
            }
            radioGroup.addView(radio);
        }
        // The group is attached only when a store exists, because the early return above skips
        // this line.
        paymentOptionsLayout.addView(radioGroup);
    }
}
