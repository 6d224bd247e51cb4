/*
 * Runs a store app's checkout screen: it shows the server-computed cart, lets the user choose
 * delivery or pickup, an address, a delivery time, a tip, a coupon, reward points and a payment
 * gateway, then places the order. Most choices live in fields (tipAmount, deliveryType,
 * selectedAddress, the delivery date and times, the reward checkbox) and are sent back through
 * refreshCart, which refetches the cart and redraws the summary with updateOrderSummary. onCreate
 * binds the views, builds the gateway and tip options and loads timeslots, and onResume rereads
 * the saved address and fetches the cart. Placing an order runs placeOrder, then routePayment,
 * then either a gateway activity whose result returns through onActivityResult, or submitOrder
 * directly, which posts the order and opens the confirmation screen.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.alvedor.adapter.CartAdapter;
import com.alvedor.adapter.DeliverySlotAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.font.RadioButtonNunitoBold;
import com.alvedor.font.RadioButtonRegularNunito;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.model.Address;
import com.alvedor.model.Cart;
import com.alvedor.model.CartItem;
import com.alvedor.model.Order;
import com.alvedor.model.Store;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppHelper;
import com.alvedor.util.FadeHelper;
import com.alvedor.util.NoInternetDialog;
import com.alvedor.util.PreferenceHelper;
import com.alvedor.util.TipDialog;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import retrofit2.Call;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The activity is its own click listener only for the advanced delivery date, the advanced
 * delivery time and the clear-tip views; other views use actionClickListener or inline listeners.
 * It also implements the Razorpay PaymentResultListener, but both of those callbacks are empty, so
 * a Razorpay result changes nothing here.
 */
public class OrderPaymentActivity extends BaseActivity2 implements OnClickListener, PaymentResultListener {
    TextView deliveryNowLabel;
    TextView advancedDeliveryLabel;
    TextView advancedDeliveryDateText;
    TextView advancedDeliveryTimeText;
    RecyclerView dateTimeRecyclerView;
    BottomSheetBehavior dateTimeSheetBehavior;
    RelativeLayout dateTimeBottomSheet;
    ImageView timeslotArrow;
    LinearLayout advancedDeliveryLayout;
    LinearLayout timeSelectionLayout;
    LinearLayout deliverySelectionLayout;
    LinearLayout deliveryChargesLayout;
    TextView chooseDeliveryPickupText;
    LinearLayout checkRewardLayout;
    CheckBox rewardCheckBox;
    LinearLayout rewardUsageLayout;
    LinearLayout tipLayout;
    TextView rewardUsageText;
    TextView clearTipText;
    TextView dasherTipText;
    RadioGroup tipGroup;
    LinearLayout tipsContainer;
    private TextView addressTypeText;
    Address selectedAddress;
    private TextView addressNameText;
    private TextView addressText;
    private LinearLayout addAddressLayout;
    private LinearLayout orderDetailLayout;
    private LinearLayout couponDiscountLayout;
    private LinearLayout couponSelectLayout;
    private LinearLayout offerDiscountLayout;
    private LinearLayout timeslotSelectLayout;
    private LinearLayout addressLayout;
    private LinearLayout emptyCartLayout;
    private TextView continueText;
    private TextView couponDescriptionText;
    private TextView remarksText;
    private TextView payableAmountText;
    private TextView totalPayText;
    private TextView couponValueText;
    private TextView couponCodeText;
    private TextView goBackText;
    private TextView offerDiscountText;
    private TextView orderValueText;
    private TextView deliveryChargeText;
    /**
     * Set to true when submitOrder starts and back to false in each of its callbacks; placeOrder
     * refuses to continue while it is true, so a second tap during a request shows a toast instead
     * of sending another order.
     */
    private boolean orderInProcess;
    private CartAdapter cartAdapter;
    /**
     * The date is held as yyyy-MM-dd and the two times as HH:mm:ss, the formats the formatDate
     * calls parse them from. placeOrder needs all three to be non-null. They are filled by
     * selectFirstAvailableSlot, the TimeslotActivity result, the cart's current timeslot, the
     * bottom sheet selections, or, for deliver-now, the clock in submitOrder.
     */
    String deliveryDate;
    String deliveryStartTime;
    String deliveryEndTime;
    /**
     * Last cart returned by the server; it stays null until the first successful cart response,
     * and every cart call replaces it whole.
     */
    Cart cart;
    TextView addChangeAddressText;
    TextView deliveryTimeText;
    /**
     * Sent with every cart fetch, item update and item removal, so the totals shown include it.
     * Pickup and the clear-tip link set it back to 0.
     */
    double tipAmount;
    Store store;
    LinearLayout progressLayout;
    RecyclerView cartRecyclerView;
    ImageView couponArrow;
    ImageView discardCouponImage;
    NestedScrollView nestedScroll;
    RelativeLayout cartLayout;
    /**
     * Kilometres from the selected address to the store, compared with the store's service area at
     * the end of updateOrderSummary.
     */
    Float distance;
    RelativeLayout noLocationLayout;
    /**
     * Stays null until loadTimeslots succeeds. Until then the timeslot row, the date sheet and the
     * time sheet all do nothing.
     */
    Timeslot[] timeslots;
    TextView deliveryButton;
    TextView pickupButton;
    LinearLayout addressContainer;
    CheckBox deliveryNowCheckBox;
    CheckBox advancedDeliveryCheckBox;
    /**
     * Holds the tag, that is the gateway name, of the checked payment button. It is null only when
     * the store lists no gateways, and placeOrder then asks for a payment method.
     */
    String selectedGateway = null;
    /**
     * Either "delivery" or "pickup", changed only by selectOrderType. It is sent with cart calls
     * and the order, and only "delivery" requires an address in placeOrder.
     */
    String deliveryType = "delivery";
    Calendar calendar = Calendar.getInstance();
    /**
     * Sent with the order as the deliver-now flag. It becomes 1 when the deliver-now box is
     * checked and 0 when the advanced box is checked; unchecking a box leaves it unchanged.
     */
    int deliveryNow = 0;
    /**
     * Shared listener that dispatches by view id for the continue button, the coupon row, the
     * discard-coupon image and the timeslot row.
     */
    OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.continue_txt) {
                OrderPaymentActivity.this.placeOrder();
            } else if (id == R.id.couponLinerLayout) {
                // The coupon screen opens only while no coupon is applied. Once one is applied,
                // tapping the row does nothing and the discard image is the way to remove it.
                if (OrderPaymentActivity.this.cart.getCoupon_code() == null) {
                    Intent intent = new Intent(OrderPaymentActivity.this, CouponActivity.class);
                    OrderPaymentActivity.this.startActivity(intent);
                }
            } else if (id == R.id.img_discard_coupon) {
                OrderPaymentActivity.this.removeCoupon();
            } else if (id == R.id.timeslotLinerLayout && OrderPaymentActivity.this.timeslots != null
                    && OrderPaymentActivity.this.store.getConfig() != null
                    && OrderPaymentActivity.this.store.getConfig().isShow_timeslot()) {
                Intent intent = new Intent(OrderPaymentActivity.this, TimeslotActivity.class);
                // The list travels inside the Intent, so Timeslot has to be serializable. Until
                // the timeslots have loaded, the row does nothing.
                intent.putExtra("timeslots", new ArrayList(Arrays.asList(OrderPaymentActivity.this.timeslots)));
                intent.putExtra("delivery_date", OrderPaymentActivity.this.deliveryDate);
                intent.putExtra("delivery_start_time", OrderPaymentActivity.this.deliveryStartTime);
                intent.putExtra("delivery_end_time", OrderPaymentActivity.this.deliveryEndTime);
                // Request code 2001. onActivityResult reads the chosen date and times back when
                // the result code is 2001.
                OrderPaymentActivity.this.startActivityForResult(intent, 2001);
            }
        }
    };
    Map<String, String> extraParams = null;

    /**
     * Builds one vertical RadioGroup with a button for each store gateway; the button id is the
     * gateway id and the tag its name. Because all buttons share the group, checking one unchecks
     * the others, and the checked listener copies the tag into selectedGateway. If the store lists
     * no gateways, the group stays empty.
     */
    private void setupPaymentOptions() {
        LinearLayout paymentOptions = findViewById(R.id.payment_options);
        RadioGroup gateways = new RadioGroup(this);
        gateways.setOrientation(RadioGroup.VERTICAL);
        boolean first = true;
        for (Store.PaymentGateway gateway : this.store.getPayment_gateways()) {
            RadioButtonRegularNunito button = new RadioButtonRegularNunito(this);
            button.setButtonDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radiobutton_selector));
            button.setId(gateway.getId());
            button.setTag(gateway.getName());
            button.setTextColor(getResources().getColor(R.color.main_color_grey_800));
            button.setPadding(15, 15, 15, 15);
            // A gateway without a display name gets an empty label rather than the text "null".
            button.setText(gateway.getDisplay_name() != null ? gateway.getDisplay_name() : "");
            button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    if (checked) {
                        OrderPaymentActivity.this.selectedGateway = button.getTag().toString();
                    }
                }
            });
            // The listener is attached before this setChecked call, so the first gateway becomes
            // selectedGateway as soon as the screen is built. For example, with gateways named cod
            // and stripe in that order, selectedGateway starts as "cod".
            if (first) {
                button.setChecked(true);
                first = false;
            }
            gateways.addView(button);
        }
        paymentOptions.addView(gateways);
    }

    /**
     * Rebuilds the tip choices from the store's tip strings, one button each, and adds a Custom
     * button when the selected store's config allows custom tips, then places the group in the tip
     * options container. With a null or empty tip list it hides the whole tip section and returns
     * before any button, including Custom, is made.
     */
    private void setupTipOptions() {
        LinearLayout tipOptions = (LinearLayout) findViewById(R.id.ll_tip_options);
        // The group is emptied before any button is added, so it holds only what this call builds.
        tipGroup.removeAllViews();
        if (this.store.getTips() == null || this.store.getTips().length <= 0) {
            tipsContainer.setVisibility(View.GONE);
            tipOptions.removeAllViews();
            return;
        }
        tipGroup.setOrientation(LinearLayout.HORIZONTAL);
        tipsContainer.setVisibility(View.VISIBLE);
        // Ids run from 0 in list order, and the Custom button takes the next one. For example,
        // store tips "2" and "5" get ids 0 and 1, and the Custom button gets id 2.
        int counter = 0;
        for (String tip_amount : this.store.getTips()) {
            RadioButtonNunitoBold button = new RadioButtonNunitoBold(this);
            button.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
            button.setId(counter);
            button.setTag(tip_amount);
            // A weight of 1 makes the buttons share the spare row width equally.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0F);
            params.setMarginEnd(30);
            button.setLayoutParams(params);
            button.setButtonDrawable(null);
            button.setTextColor(getResources().getColor(R.color.material_green_400));
            button.setPadding(70, 20, 70, 20);
            // A store entry named "custom" gets no currency prefix; any other entry is labelled
            // with the store currency followed by the tip text.
            if (tip_amount.equalsIgnoreCase("custom")) {
                button.setText(AppHelper.capitalize(tip_amount));
            } else {
                button.setText(this.store.getCurrency() + AppHelper.capitalize(tip_amount));
            }
            button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    OrderPaymentActivity.this.tipGroup.clearCheck();
                    if (checked) {
                        // The tag is the store's tip string, so "5" becomes a tip of 5.0.
                        // refreshCart then fetches totals that include it. A "custom" entry asks
                        // for the amount, as the Custom button below does.
                        if (((String) button.getTag()).equalsIgnoreCase("custom")) {
                            OrderPaymentActivity.this.askCustomTip();
                        } else {
                            OrderPaymentActivity.this.tipAmount = Double.parseDouble((String) button.getTag());
                            OrderPaymentActivity.this.refreshCart();
                        }
                        button.setBackground(OrderPaymentActivity.this.getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_selected_state));
                        button.setTextColor(OrderPaymentActivity.this.getApplicationContext().getResources().getColor(R.color.white));
                        return;
                    }
                    button.setBackground(OrderPaymentActivity.this.getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                    button.setTextColor(OrderPaymentActivity.this.getApplicationContext().getResources().getColor(R.color.material_green_400));
                }
            });
            tipGroup.addView(button);
            counter++;
        }
        // The check reads the selected store again from AppHelper rather than this.store, and adds
        // the button only when that store and its config exist and custom tips are on.
        if (!(AppHelper.getSelectedStore(this) == null || AppHelper.getSelectedStore(this).getConfig() == null || !AppHelper.getSelectedStore(this).getConfig().isCustom_tip())) {
            RadioButtonNunitoBold custom = new RadioButtonNunitoBold(this);
            custom.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
            custom.setId(counter);
            custom.setTag("custom");
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0F);
            params.setMarginEnd(30);
            custom.setLayoutParams(params);
            custom.setButtonDrawable(null);
            custom.setTextColor(getResources().getColor(R.color.material_green_400));
            custom.setPadding(70, 20, 70, 20);
            custom.setText("Custom");
            custom.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    OrderPaymentActivity.this.tipGroup.clearCheck();
                    if (checked) {
                        // The button below is styled as selected straight away, before any
                        // amount is chosen.
                        OrderPaymentActivity.this.askCustomTip();
                        button.setBackground(OrderPaymentActivity.this.getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_selected_state));
                        button.setTextColor(OrderPaymentActivity.this.getApplicationContext().getResources().getColor(R.color.white));
                        return;
                    }
                    button.setBackground(OrderPaymentActivity.this.getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                    button.setTextColor(OrderPaymentActivity.this.getApplicationContext().getResources().getColor(R.color.material_green_400));
                }
            });
            tipGroup.addView(custom);
        }
        // The group is attached to the container only after all of its buttons have been added.
        tipOptions.addView(tipGroup);
    }

    /**
     * The dialog reports the amount later. A 0 from it clears the selection, but the amount is
     * still stored and the cart refetched.
     */
    private void askCustomTip() {
        // The tip dialog is an anonymous subclass whose onTipSelected override receives the amount
        // the user picked.
        new TipDialog(OrderPaymentActivity.this) {
            @Override
            protected void onTipSelected(double amount) {
                OrderPaymentActivity.this.tipAmount = amount;
                if (amount == 0.0) {
                    OrderPaymentActivity.this.tipGroup.clearCheck();
                }
                OrderPaymentActivity.this.refreshCart();
            }
        }.showTipDialog();
    }

    /**
     * The order of these steps matters: tipGroup is created before the pickup-only branch calls
     * clearCheck on it, the store is read before any config check, and the payment, tip and
     * timeslot setup run last because they use views bound earlier. The cart itself is first
     * fetched in onResume, which runs after this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        // The group is built in code rather than taken from the layout, and is shared by
        // setupTipOptions, the pickup handler, the clear-tip link and askCustomTip.
        tipGroup = new RadioGroup(this);
        Checkout.preload(getApplicationContext());
        store = AppHelper.getSelectedStore(this);
        tipLayout = (LinearLayout) findViewById(R.id.layoutTip);
        tipsContainer = (LinearLayout) findViewById(R.id.ll_tips);
        chooseDeliveryPickupText = (TextView) findViewById(R.id.txt_choose_delivery_pickup);
        deliverySelectionLayout = (LinearLayout) findViewById(R.id.deliverySelectionLayout);
        // When the store has no config, or has pickup turned off, the delivery/pickup toggle is
        // hidden and the default "delivery" type stays in place.
        if (this.store.getConfig() == null || !this.store.getConfig().isEnable_pickup()) {
            this.deliverySelectionLayout.setVisibility(View.GONE);
        }
        advancedDeliveryLayout = (LinearLayout) findViewById(R.id.advancedDeliveryDateTimeLayout);
        timeSelectionLayout = (LinearLayout) findViewById(R.id.linearTimeSelection);
        deliveryNowCheckBox = (CheckBox) findViewById(R.id.checkbox_delivery_now);
        this.advancedDeliveryCheckBox = (CheckBox) findViewById(R.id.checkbox_advanced_delivery_time);
        // The two checkboxes work as a pair: checking one unchecks the other and switches the
        // advanced date and time layout. Unchecking does nothing, so both boxes can end up
        // unchecked while deliveryNow keeps its last value.
        deliveryNowCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    OrderPaymentActivity.this.advancedDeliveryLayout.setVisibility(View.GONE);
                    OrderPaymentActivity.this.advancedDeliveryCheckBox.setChecked(false);
                    OrderPaymentActivity.this.deliveryNow = 1;
                }
            }
        });
        this.advancedDeliveryCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    OrderPaymentActivity.this.deliveryNowCheckBox.setChecked(false);
                    OrderPaymentActivity.this.advancedDeliveryLayout.setVisibility(View.VISIBLE);
                    OrderPaymentActivity.this.deliveryNow = 0;
                }
            }
        });
        this.dateTimeBottomSheet = (RelativeLayout) findViewById(R.id.bottomSheetDateTime);
        // The bottom sheet holds the date and time lists filled by showDateOptions and
        // showTimeOptions; tapping the sheet while it is expanded collapses it.
        this.dateTimeSheetBehavior = BottomSheetBehavior.from(this.dateTimeBottomSheet);
        this.dateTimeBottomSheet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OrderPaymentActivity.this.dateTimeSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    OrderPaymentActivity.this.dateTimeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        this.dateTimeRecyclerView = (RecyclerView) findViewById(R.id.dateTimeRecyclerView);
        this.dateTimeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.addressContainer = (LinearLayout) findViewById(R.id.linearAddressLayout);
        advancedDeliveryLabel = (TextView) findViewById(R.id.txt_advanced_delivery_label);
        deliveryNowLabel = (TextView) findViewById(R.id.txt_delivery_now_label);
        pickupButton = (TextView) findViewById(R.id.img_pickup);
        // Switching to pickup drops the tip and hides the tip options before the cart is
        // refetched, so the returned total carries no tip.
        pickupButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderPaymentActivity.this.tipAmount = 0.0;
                OrderPaymentActivity.this.tipGroup.clearCheck();
                OrderPaymentActivity.this.tipsContainer.setVisibility(View.GONE);
                OrderPaymentActivity.this.selectOrderType("pickup");
                OrderPaymentActivity.this.refreshCart();
            }
        });
        deliveryButton = (TextView) findViewById(R.id.img_delivery);
        // The condition reduces to a config that has pickup enabled and delivery disabled. For
        // example, pickup on and delivery off takes this branch, while both off falls to the else
        // branch. In this branch the delivery button never gets a click listener.
        if (this.store.getConfig() != null
                && (this.store.getConfig().isEnable_pickup() || this.store.getConfig().isEnable_delivery())
                && !this.store.getConfig().isEnable_delivery()) {
            // Pickup only: delivery is shown struck through and disabled
            this.tipAmount = 0.0;
            this.tipGroup.clearCheck();
            this.tipsContainer.setVisibility(View.GONE);
            this.deliveryButton.setPaintFlags(this.deliveryButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            selectOrderType("pickup");
            this.deliveryButton.setTextColor(getResources().getColor(R.color.material_grey_400));
        } else {
            // Choosing delivery shows the tip options again but does not restore an earlier tip;
            // tipAmount stays at whatever it was, 0 after a pickup.
            this.deliveryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderPaymentActivity.this.tipsContainer.setVisibility(View.VISIBLE);
                    OrderPaymentActivity.this.selectOrderType("delivery");
                    OrderPaymentActivity.this.refreshCart();
                }
            });
            // deliveryType starts as "delivery", so this highlights the delivery button on first
            // load.
            selectOrderType(this.deliveryType);
        }
        this.noLocationLayout = (RelativeLayout) findViewById(R.id.noLocationFoundLayout);
        this.cartLayout = (RelativeLayout) findViewById(R.id.cartLayout);
        this.nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        this.orderDetailLayout = (LinearLayout) findViewById(R.id.layoutGetOrderDetail);
        this.orderDetailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the order detail area scrolls the page to its bottom.
                OrderPaymentActivity.this.nestedScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
        this.remarksText = (TextView) findViewById(R.id.txt_remarks);
        this.emptyCartLayout = (LinearLayout) findViewById(R.id.linearEmptycart);
        this.addAddressLayout = (LinearLayout) findViewById(R.id.addAddressLayout);
        this.addAddressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address list opens with hide_my_location set. The chosen address is not
                // returned as a result; onResume reads it back through AppHelper.getAddress.
                Intent intent = new Intent(OrderPaymentActivity.this.getBaseContext(), AddressListActivity.class);
                intent.putExtra("hide_my_location", true);
                OrderPaymentActivity.this.startActivity(intent);
            }
        });
        this.goBackText = (TextView) findViewById(R.id.txt_go_back);
        this.goBackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderPaymentActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.txt_location_go_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderPaymentActivity.this.finish();
            }
        });
        this.progressLayout = (LinearLayout) findViewById(R.id.lyt_progress);
        this.addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        this.continueText = (TextView) findViewById(R.id.continue_txt);
        this.continueText.setOnClickListener(actionClickListener);
        this.timeslotArrow = (ImageView) findViewById(R.id.imgTimeSlotMoveArrow);
        this.deliveryTimeText = (TextView) findViewById(R.id.txt_delivery_time);
        // With show_timeslot off, the slot text and arrow are hidden and deliver-now is checked,
        // which through its listener sets deliveryNow to 1 and hides the advanced layout.
        // Otherwise, including when there is no config, the now/advanced choice is hidden and the
        // time comes from the timeslot row.
        if (this.store.getConfig() != null && !this.store.getConfig().isShow_timeslot()) {
            this.deliveryTimeText.setVisibility(View.GONE);
            this.timeslotArrow.setVisibility(View.GONE);
            this.deliveryNowCheckBox.setChecked(true);
        } else {
            this.timeSelectionLayout.setVisibility(View.GONE);
        }
        this.addressTypeText = (TextView) findViewById(R.id.txt_address_type);
        this.addressNameText = (TextView) findViewById(R.id.txt_name);
        this.addressText = (TextView) findViewById(R.id.txt_address);
        this.addChangeAddressText = (TextView) findViewById(R.id.txt_add_change_address);
        this.addChangeAddressText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderPaymentActivity.this.getBaseContext(), AddressListActivity.class);
                intent.putExtra("hide_my_location", true);
                OrderPaymentActivity.this.startActivity(intent);
            }
        });
        ((TextView) findViewById(R.id.txt_edit_location)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderPaymentActivity.this, AddressListActivity.class);
                intent.putExtra("hide_my_location", true);
                OrderPaymentActivity.this.startActivity(intent);
            }
        });
        this.couponDescriptionText = (TextView) findViewById(R.id.coupon_code_description);
        this.couponValueText = (TextView) findViewById(R.id.txt_coupon_value);
        this.couponCodeText = (TextView) findViewById(R.id.txt_coupon_code);
        this.couponValueText = (TextView) findViewById(R.id.txt_coupon_value);
        this.couponCodeText = (TextView) findViewById(R.id.txt_coupon_code);
        this.couponArrow = (ImageView) findViewById(R.id.img_coupon_arrow_forward);
        this.discardCouponImage = (ImageView) findViewById(R.id.img_discard_coupon);
        this.discardCouponImage.setOnClickListener(actionClickListener);
        this.offerDiscountLayout = (LinearLayout) findViewById(R.id.offerDiscountLayout);
        this.offerDiscountText = (TextView) findViewById(R.id.txt_offer_discount);
        this.couponSelectLayout = (LinearLayout) findViewById(R.id.couponLinerLayout);
        this.couponSelectLayout.setOnClickListener(actionClickListener);
        this.timeslotSelectLayout = (LinearLayout) findViewById(R.id.timeslotLinerLayout);
        this.timeslotSelectLayout.setOnClickListener(actionClickListener);
        this.couponDiscountLayout = (LinearLayout) findViewById(R.id.couponLayout);
        this.orderValueText = (TextView) findViewById(R.id.actual_order_value);
        this.deliveryChargeText = (TextView) findViewById(R.id.txt_delivery_charge);
        this.deliveryChargesLayout = (LinearLayout) findViewById(R.id.layoutDeliveryCharges);
        this.payableAmountText = (TextView) findViewById(R.id.payable_amount);
        this.totalPayText = (TextView) findViewById(R.id.txt_total_pay);
        this.cartRecyclerView = (RecyclerView) findViewById(R.id.cart_item_list_rv);
        advancedDeliveryDateText = (TextView) findViewById(R.id.txt_advanced_delivery_date);
        advancedDeliveryDateText.setOnClickListener(this);
        advancedDeliveryTimeText = (TextView) findViewById(R.id.txt_advanced_delivery_time);
        advancedDeliveryTimeText.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.cartRecyclerView.setLayoutManager(layoutManager);
        this.cartRecyclerView.setHasFixedSize(true);
        this.checkRewardLayout = (LinearLayout) findViewById(R.id.linearCheckReward);
        this.rewardUsageLayout = (LinearLayout) findViewById(R.id.rewardUsageLayout);
        this.checkRewardLayout = (LinearLayout) findViewById(R.id.linearCheckReward);
        this.rewardUsageText = (TextView) findViewById(R.id.txt_reward_usage);
        this.dasherTipText = (TextView) findViewById(R.id.txt_dasher_tip);
        this.clearTipText = (TextView) findViewById(R.id.txt_clear_tip);
        this.clearTipText.setOnClickListener(this);
        this.rewardCheckBox = (CheckBox) findViewById(R.id.check_reward);
        // Any toggle refetches the cart, with use_reward set to "1" when the box is checked and to
        // null when it is not.
        this.rewardCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                OrderPaymentActivity.this.refreshCart();
            }
        });
        // These calls run last because they fill views bound above; loadTimeslots is the first
        // network request the screen makes.
        setupPaymentOptions();
        setupTipOptions();
        loadTimeslots();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.txt_advanced_delivery_date) {
            showDateOptions();
        } else if (id == R.id.txt_advanced_delivery_time) {
            showTimeOptions();
        } else if (id == R.id.txt_clear_tip) {
            // Clearing sends a tip of 0 with the refetch and unchecks every tip button.
            this.tipAmount = 0.0;
            this.tipGroup.clearCheck();
            refreshCart();
        }
    }

    /**
     * Goes through the days in order, skips disabled days, and takes the first enabled slot of the
     * first day that has one, storing its date, start and end and showing them. For example, if
     * day one is disabled, day two has only disabled slots and day three's second slot is enabled,
     * day three's second slot is chosen. If no slot qualifies, the fields keep their values.
     */
    private void selectFirstAvailableSlot(Timeslot[] timeslots) {
        for (int i = 0; i < timeslots.length; i++) {
            if (timeslots[i].isDisable()) {
                continue;
            }
            Timeslot.Slot[] slots = timeslots[i].getSlots();
            boolean disable = true;
            for (int j = 0; j < slots.length; j++) {
                if (!slots[j].isDisable()) {
                    this.deliveryDate = timeslots[i].getDate();
                    String formatDate = AppHelper.formatDate(this.deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy");
                    this.advancedDeliveryDateText.setText(formatDate);
                    this.deliveryTimeText.setText(formatDate);
                    this.deliveryStartTime = slots[j].getStart_time();
                    formatDate = AppHelper.formatDate(this.deliveryStartTime, "HH:mm:ss", "hh:mm a");
                    this.advancedDeliveryTimeText.setText(formatDate);
                    // deliveryTimeText is built by appending to itself: the date, then the start
                    // time, then "To" and the end time. A slot from 18:00:00 to 18:30:00 reads as
                    // the date followed by "06:00 PM To 06:30 PM".
                    this.deliveryTimeText.setText(this.deliveryTimeText.getText().toString() + " " + formatDate);
                    this.deliveryEndTime = slots[j].getEnd_time();
                    formatDate = AppHelper.formatDate(this.deliveryEndTime, "HH:mm:ss", "hh:mm a");
                    this.deliveryTimeText.setText(this.deliveryTimeText.getText().toString() + " To " + formatDate);
                    // This sets disable to false, so the outer loop returns after the first day
                    // that has an open slot.
                    disable = slots[j].isDisable();
                    break;
                }
            }
            if (!disable) {
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2001) {
            this.deliveryDate = data.getStringExtra("delivery_date");
            // The text is rebuilt in the same date, start, "To" end form used by
            // selectFirstAvailableSlot.
            this.deliveryTimeText.setText(AppHelper.formatDate(this.deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
            this.deliveryStartTime = data.getStringExtra("delivery_start_time");
            String formatDate = AppHelper.formatDate(this.deliveryStartTime, "HH:mm:ss", "hh:mm a");
            this.deliveryTimeText.setText(this.deliveryTimeText.getText().toString() + " " + formatDate);
            this.deliveryEndTime = data.getStringExtra("delivery_end_time");
            String endTime = AppHelper.formatDate(this.deliveryEndTime, "HH:mm:ss", "hh:mm a");
            this.deliveryTimeText.setText(this.deliveryTimeText.getText().toString() + " To " + endTime);
        } else if (resultCode == 23111) {
            Address address = this.selectedAddress;
            // Pickup orders may have no address, and then a null address id is sent.
            String addressId = address != null ? String.valueOf(address.getId()) : null;
            submitOrder(AppHelper.getSelectedStore(this).getId(), addressId, AppHelper.getDeviceId(this), this.selectedGateway, data.getStringExtra("token"), data.getStringExtra("token_type"), this.remarksText.getText().toString());
        } else if (requestCode == 510 && resultCode == -1) {
            Address address = this.selectedAddress;
            String addressId = address != null ? String.valueOf(address.getId()) : null;
            submitOrder(AppHelper.getSelectedStore(this).getId(), addressId, AppHelper.getDeviceId(this), this.selectedGateway, data.getStringExtra("token"), null, this.remarksText.getText().toString());
        }
    }

    /**
     * Shows the progress layout and requests the selected store's timeslots. On an ok response
     * that contains a "timeslots" array, it stores them and preselects the first open slot. On an
     * error or failure it only hides the progress layout, so timeslots stays null.
     */
    private void loadTimeslots() {
        showProgress(true);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Store store = AppHelper.getSelectedStore(this);
        apiService.getTimeslots(AppHelper.getApiToken(this), store.getId(), AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onFailure(Throwable error) {
                OrderPaymentActivity.this.showProgress(false);
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                OrderPaymentActivity.this.showProgress(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                OrderPaymentActivity.this.showProgress(false);
                JsonObject responseObject = response.body();
                if (AppHelper.isStatusOk(OrderPaymentActivity.this, responseObject) && AppHelper.hasValue(responseObject, "timeslots")) {
                    // Passing the JsonArray through toJson and fromJson maps it onto Timeslot
                    // objects.
                    OrderPaymentActivity.this.timeslots = AppHelper.fromJson(AppHelper.toJson(responseObject.get("timeslots").getAsJsonArray()), Timeslot[].class);
                    OrderPaymentActivity.this.selectFirstAvailableSlot(OrderPaymentActivity.this.timeslots);
                }
            }
        });
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            this.progressLayout.setVisibility(View.VISIBLE);
            this.progressLayout.setAlpha(1.0f);
            return;
        }
        FadeHelper.fadeOut(this.progressLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.selectedAddress = AppHelper.getAddress(this);
        if (this.selectedAddress != null) {
            showAddress(this.selectedAddress);
            this.addAddressLayout.setVisibility(View.GONE);
            this.addressLayout.setVisibility(View.VISIBLE);
        } else {
            this.addAddressLayout.setVisibility(View.VISIBLE);
            this.addressLayout.setVisibility(View.GONE);
        }
        refreshCart();
    }

    /**
     * Redraws the screen from the current cart. Delivery times come from the cart's current
     * timeslot only while none has been chosen. Then come the reward panels, the empty-cart or
     * summary choice, discounts, coupon, taxes, delivery charge, tip and totals. The service-area
     * check runs last, so it can hide whatever was shown before it.
     */
    private void updateOrderSummary() {
        this.store = AppHelper.getSelectedStore(this);
        // The three timeslot steps append to the same text, so they must stay in date, start, end
        // order to produce the "date start To end" form.
        if (this.deliveryDate == null && this.cart.getCurrent_timeslot() != null) {
            this.deliveryDate = this.cart.getCurrent_timeslot().getDate();
            String formatDate = AppHelper.formatDate(this.deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy");
            this.deliveryTimeText.setText(formatDate);
        }
        if (this.deliveryStartTime == null && this.cart.getCurrent_timeslot() != null) {
            this.deliveryStartTime = this.cart.getCurrent_timeslot().getStart_time();
            String formatDate = AppHelper.formatDate(this.deliveryStartTime, "HH:mm:ss", "hh:mm a");
            this.deliveryTimeText.setText(this.deliveryTimeText.getText().toString() + " " + formatDate);
        }
        if (this.deliveryEndTime == null && this.cart.getCurrent_timeslot() != null) {
            this.deliveryEndTime = this.cart.getCurrent_timeslot().getEnd_time();
            String formatDate = AppHelper.formatDate(this.deliveryEndTime, "HH:mm:ss", "hh:mm a");
            this.deliveryTimeText.setText(this.deliveryTimeText.getText().toString() + " To " + formatDate);
        }
        // The reward checkbox is shown only when the cart reports reward points, and its label
        // includes the count, for example "Use Reward Points (120)".
        if (this.cart.getReward_points() != null) {
            this.checkRewardLayout.setVisibility(View.VISIBLE);
            this.rewardCheckBox.setText("Use Reward Points (" + this.cart.getReward_points() + ")");
        } else {
            this.checkRewardLayout.setVisibility(View.GONE);
        }
        if (this.cart.getReward_usage() != null) {
            this.rewardUsageLayout.setVisibility(View.VISIBLE);
            this.rewardUsageText.setText("" + this.cart.getReward_usage());
        } else {
            this.rewardUsageLayout.setVisibility(View.GONE);
        }
        String currency;
        // A null or empty item list shows the empty-cart panel. The no-location panel is hidden
        // here, but the service-area check at the end can show it again.
        if (this.cart.getItems() == null || this.cart.getItems().size() <= 0) {
            this.cartLayout.setVisibility(View.GONE);
            this.noLocationLayout.setVisibility(View.GONE);
            this.emptyCartLayout.setVisibility(View.VISIBLE);
        } else {
            this.cartLayout.setVisibility(View.VISIBLE);
            this.emptyCartLayout.setVisibility(View.GONE);
            this.noLocationLayout.setVisibility(View.GONE);
            // The cart-updated broadcast is sent only when the cart has items.
            AppHelper.sendCartUpdatedBroadcast(this);
            currency = this.store.getCurrency();
            // The discount is hidden when it is null, blank or exactly "0". The test is on the
            // text, so a value such as "0.00" is still shown.
            if (this.cart.getOffer_discount() == null || this.cart.getOffer_discount().trim().length() <= 0 || this.cart.getOffer_discount().equals("0")) {
                this.offerDiscountLayout.setVisibility(View.GONE);
            } else {
                this.offerDiscountLayout.setVisibility(View.VISIBLE);
                this.offerDiscountText.setText("-" + currency + this.cart.getOffer_discount());
            }
            if (this.cart.getCoupon_discount() != null) {
                this.couponDiscountLayout.setVisibility(View.VISIBLE);
                this.couponValueText.setText("-" + currency + this.cart.getCoupon_discount());
            } else {
                this.couponDiscountLayout.setVisibility(View.GONE);
            }
            // With a coupon applied, its code and description appear and the arrow is swapped for
            // the discard image. Without one, the row reads "Apply Coupon".
            if (this.cart.getCoupon_code() != null) {
                this.couponCodeText.setText(this.cart.getCoupon_code());
                this.couponDescriptionText.setVisibility(View.VISIBLE);
                this.couponArrow.setVisibility(View.GONE);
                this.discardCouponImage.setVisibility(View.VISIBLE);
            } else {
                this.couponArrow.setVisibility(View.VISIBLE);
                this.discardCouponImage.setVisibility(View.GONE);
                this.couponDescriptionText.setVisibility(View.GONE);
                this.couponCodeText.setText("Apply Coupon");
            }
            this.orderValueText.setText(currency + this.cart.getSub_total());
            // A delivery type from the server overrides the local choice and re-highlights the
            // matching button, lower-cased first so that "Pickup" still matches.
            if (this.cart.getDelivery_type() != null) {
                selectOrderType(this.cart.getDelivery_type().toLowerCase());
            }
            LayoutParams params;
            // Tax rows are rebuilt from scratch on every redraw. In each row the name carries
            // weight 1 and takes the spare width, which pushes the amount to the far end; each row
            // has a 10 px bottom margin. For example, two tax entries produce two rows.
            if (this.cart.getTax() != null) {
                Cart.Tax[] taxes = this.cart.getTax();
                LinearLayout tax_layout = (LinearLayout) findViewById(R.id.taxLayout);
                tax_layout.setVisibility(View.VISIBLE);
                tax_layout.removeAllViews();
                int taxCounter = 0;
                int length = taxes.length;
                while (taxCounter < length) {
                    Cart.Tax tax = taxes[taxCounter];
                    LinearLayout layout = new LinearLayout(this);
                    TextViewNunitoRegular name_text = new TextViewNunitoRegular(this);
                    name_text.setText(tax.getName());
                    name_text.setTextColor(getResources().getColor(R.color.titleColor));
                    name_text.setTextSize(12.0f);
                    TextViewNunitoRegular amount_text = new TextViewNunitoRegular(this);
                    amount_text.setText(currency + tax.getAmount());
                    amount_text.setTextColor(getResources().getColor(R.color.titleColor));
                    amount_text.setTextSize(12.0f);
                    layout.addView(name_text);
                    layout.addView(amount_text);
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    name_text.setLayoutParams(params);
                    tax_layout.addView(layout);
                    params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 10);
                    layout.setLayoutParams(params);
                    taxCounter++;
                }
            } else {
                LinearLayout tax_layout = (LinearLayout) findViewById(R.id.taxLayout);
                tax_layout.setVisibility(View.GONE);
                tax_layout.removeAllViews();
            }
            // A null or blank delivery charge hides its row; the text is set to "0", but it is not
            // visible.
            if (this.cart.getDelivery_charges() == null || this.cart.getDelivery_charges().trim().length() <= 0) {
                this.deliveryChargeText.setText("0");
                this.deliveryChargesLayout.setVisibility(View.GONE);
            } else {
                this.deliveryChargeText.setText(currency + this.cart.getDelivery_charges());
                this.deliveryChargesLayout.setVisibility(View.VISIBLE);
            }
            // The tip row and the clear-tip link appear only when the cart reports a tip.
            if (this.cart.getOrder_tip() == null || this.cart.getOrder_tip().trim().length() <= 0) {
                this.dasherTipText.setText("0");
                this.clearTipText.setVisibility(View.GONE);
                this.tipLayout.setVisibility(View.GONE);
            } else {
                this.dasherTipText.setText(currency + this.cart.getOrder_tip());
                this.clearTipText.setVisibility(View.VISIBLE);
                this.tipLayout.setVisibility(View.VISIBLE);
            }
            // Both the payable amount and the total view show the same server total, with the
            // currency in front.
            this.payableAmountText.setText(currency + this.cart.getTotal());
            this.totalPayText.setText(currency + this.cart.getTotal());
        }
        if (this.selectedAddress != null) {
            // Addresses outside the store's service area cannot order
            this.distance = AppHelper.distanceKmToStore(this, this.selectedAddress.getLatitude(), this.selectedAddress.getLongitude());
            if (this.distance > this.store.getService_area()) {
                this.noLocationLayout.setVisibility(View.VISIBLE);
                this.cartLayout.setVisibility(View.GONE);
                this.emptyCartLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets deliveryType, the button highlight and the labels for "delivery" or "pickup", ignoring
     * case; the stored value is always lower case. Any other string leaves everything unchanged.
     * The address section is shown only for delivery.
     */
    public void selectOrderType(String type) {
        if (type.equalsIgnoreCase("delivery")) {
            this.deliveryButton.setSelected(true);
            this.deliveryButton.setTextColor(getResources().getColor(R.color.white));
            this.pickupButton.setTextColor(getResources().getColor(R.color.black));
            this.pickupButton.setSelected(false);
            this.deliveryType = "delivery";
            this.addressContainer.setVisibility(View.VISIBLE);
            this.advancedDeliveryLabel.setText("ADVANCED DELIVERY");
            this.deliveryNowLabel.setText("DELIVERY");
            this.chooseDeliveryPickupText.setText("Select Delivery");
        } else if (type.equalsIgnoreCase("pickup")) {
            this.deliveryButton.setTextColor(getResources().getColor(R.color.black));
            this.deliveryButton.setSelected(false);
            this.pickupButton.setSelected(true);
            this.pickupButton.setTextColor(getResources().getColor(R.color.white));
            this.deliveryType = "pickup";
            this.addressContainer.setVisibility(View.GONE);
            this.advancedDeliveryLabel.setText("ADVANCED PICK UP");
            this.deliveryNowLabel.setText("PICK UP");
            this.chooseDeliveryPickupText.setText("Select Pickup");
        }
    }

    /**
     * Joins the street address with each non-null part in this order: landmark, locality, city,
     * state, pincode, each preceded by ", ". For example, with landmark and city null, the text is
     * address, locality, state, pincode. A null address draws nothing.
     */
    public void showAddress(Address address) {
        if (address != null) {
            String readableAddress = address.getAddress();
            this.addressTypeText.setText(address.getType());
            this.addressNameText.setText(address.getName() + " " + address.getMobile_no());
            if (address.getLandmark() != null) {
                readableAddress = readableAddress + ", " + address.getLandmark();
            }
            if (address.getLocality() != null) {
                readableAddress = readableAddress + ", " + address.getLocality();
            }
            if (address.getCity() != null) {
                readableAddress = readableAddress + ", " + address.getCity();
            }
            if (address.getState() != null) {
                readableAddress = readableAddress + ", " + address.getState();
            }
            if (address.getPincode() != null) {
                readableAddress = readableAddress + ", " + address.getPincode();
            }
            this.addressText.setText(readableAddress);
        }
    }

    /**
     * Checks run in this order, and the first failure shows a toast: gateway chosen, address
     * present for delivery, no order already in process, delivery date and both times set. After
     * that the network is checked. A pickup order without an address passes and sends a null
     * address id.
     */
    public void placeOrder() {
        if (this.selectedGateway == null) {
            Toast.makeText(this, "Please select payment method", Toast.LENGTH_LONG).show();
        } else if (this.selectedAddress == null && this.deliveryType.equals("delivery")) {
            Toast.makeText(this, "Please select address", Toast.LENGTH_LONG).show();
        } else if (this.orderInProcess) {
            Toast.makeText(this, "Order already in process", Toast.LENGTH_LONG).show();
        } else if (this.deliveryDate == null || this.deliveryStartTime == null || this.deliveryEndTime == null) {
            Toast.makeText(this, "Please select delivery date time", Toast.LENGTH_LONG).show();
        } else {
            // A null remarks text becomes an empty string here.
            String remarks = this.remarksText.getText() != null ? this.remarksText.getText().toString() : "";
            String address_id = null;
            if (AppHelper.isNetworkAvailable(this)) {
                if (this.selectedAddress != null) {
                    address_id = String.valueOf(this.selectedAddress.getId());
                }
                routePayment(AppHelper.getSelectedStore(this).getId(), address_id, AppHelper.getDeviceId(this), this.selectedGateway, remarks);
                return;
            }
            new NoInternetDialog(this, false).showNoInternetDialog();
        }
    }

    /**
     * When the cart total is above 0, the gateway name is lower-cased and matched. "stripe" opens
     * StripePayActivity with request 511, "paystack" opens PayStackActivity with request 510,
     * "cod" submits at once, and any other name does nothing. A total of 0 or less skips the
     * gateway entirely.
     */
    public void routePayment(int store_id, String address_id, String device_id, String gateway, String remarks) {
        Log.i("gateway>>>>", gateway);
        if (this.cart.getTotal() > 0.0) {
            Intent intent;
            switch (gateway.toLowerCase()) {
                case "stripe":
                    intent = new Intent(this, StripePayActivity.class);
                    // The gateway screen receives the cart total as its amount.
                    intent.putExtra("amount", this.cart.getTotal());
                    startActivityForResult(intent, 511);
                    break;
                case "paystack":
                    intent = new Intent(this, PayStackActivity.class);
                    intent.putExtra("amount", this.cart.getTotal());
                    startActivityForResult(intent, 510);
                    break;
                case "cod":
                    submitOrder(store_id, address_id, device_id, gateway, null, null, remarks);
                    break;
                default:
                    break;
            }
        } else {
            // Nothing to pay: the order goes through as cash on delivery
            submitOrder(store_id, address_id, device_id, "cod", null, null, remarks);
        }
    }

    /**
     * Shows a wait dialog, marks the order as in process, fills the deliver-now time window if
     * needed, and posts the order with every field collected on the screen. On an ok response it
     * parses the order, opens ConfirmedOrderActivity with it and closes this screen. Otherwise it
     * shows the server's message when there is one.
     */
    private void submitOrder(int store_id, String address_id, String device_id, String payment_method, String token, String token_type, String remarks) {
        showProgress(this, "Please wait...");
        this.orderInProcess = true;
        // Deliver-now replaces any chosen slot: the date and start time come from the clock, and
        // the end time is the start plus the store's delivery time in minutes.
        if (this.deliveryNowCheckBox.isChecked()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = format.format(Calendar.getInstance().getTime());
            this.deliveryDate = AppHelper.formatDate(currentDateandTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            this.deliveryStartTime = AppHelper.formatDate(currentDateandTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
            Calendar mCurrentTime = Calendar.getInstance();
            if (this.store.getConfig() == null || this.store.getConfig().getDelivery_time() <= 0) {
                // With no config, or a delivery time of 0 or less, 30
                // minutes are used, so a start of 18:45:00 gives an end of 19:15:00. With a
                // delivery_time of 40 the end would be 19:25:00.
                mCurrentTime.add(Calendar.MINUTE, 30);
            } else {
                mCurrentTime.add(Calendar.MINUTE, this.store.getConfig().getDelivery_time());
            }
            this.deliveryEndTime = AppHelper.formatDate(format.format(mCurrentTime.getTime()), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
        }
        // The reward flag is sent as "1" when the box is checked and as null otherwise.
        String use_reward = this.rewardCheckBox.isChecked() ? "1" : null;
        // The gateway name is sent lower-cased, and the API token is sent as a Bearer
        // authorization value.
        RetrofitClient.createService(ApiService.class).placeOrder("Bearer " + AppHelper.getApiToken(this), store_id, address_id, device_id, payment_method.toLowerCase(), this.deliveryDate, this.deliveryStartTime, this.deliveryEndTime, this.deliveryType, this.deliveryNow, use_reward, token, token_type, remarks).enqueue(new ApiCallback<JsonObject>(this, true) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                OrderPaymentActivity.this.hideProgress();
                OrderPaymentActivity.this.orderInProcess = false;
                OrderPaymentActivity.this.showProgress(false);
                // The saved cart preference is cleared on any successful HTTP response, before the
                // status in the body is checked.
                PreferenceHelper.saveObject(OrderPaymentActivity.this, "cart", null);
                JsonObject responseObject = response.body();
                if (AppHelper.isStatusOk(OrderPaymentActivity.this, responseObject)) {
                    Order order = AppHelper.fromJson(AppHelper.toJson(responseObject.get("order").getAsJsonObject()), Order.class);
                    for (Order.OrderTotal orderTotal : order.getOrder_totals()) {
                        if (orderTotal.getName().equalsIgnoreCase("total")) {
                            orderTotal.getAmount();
                            break;
                        }
                    }
                    Intent intent = new Intent(OrderPaymentActivity.this, ConfirmedOrderActivity.class);
                    // The order travels inside the Intent, so Order has to be storable as an
                    // extra.
                    intent.putExtra("order", order);
                    OrderPaymentActivity.this.startActivity(intent);
                    OrderPaymentActivity.this.finish();
                } else if (AppHelper.hasValue(responseObject, "message")) {
                    Toast.makeText(OrderPaymentActivity.this, responseObject.get("message").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                // The flag is reset here so the user can try again after a server error.
                OrderPaymentActivity.this.hideProgress();
                OrderPaymentActivity.this.orderInProcess = false;
                OrderPaymentActivity.this.showProgress(false);
            }

            @Override
            protected void onFailure(Throwable error) {
                OrderPaymentActivity.this.hideProgress();
                OrderPaymentActivity.this.orderInProcess = false;
            }
        });
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
    }

    @Override
    public void onPaymentError(int i, String s) {
    }

    /**
     * Sends the removal with the same context as refreshCart (store, delivery type, address, tip,
     * reward flag, device), so the returned cart already has updated totals. On an ok status it
     * replaces the cart, saves it to preferences, rebuilds the list and redraws; errors and
     * failures leave the screen as it was.
     */
    public void removeCartItem(CartItem item) {
        String address_id = null;
        if (this.selectedAddress != null) {
            address_id = String.valueOf(this.selectedAddress.getId());
        }
        String use_reward = null;
        if (this.rewardCheckBox.isChecked()) {
            use_reward = "1";
        }
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.removeCartItem("Bearer " + AppHelper.getApiToken(this), item.getId(), AppHelper.getSelectedStore(this).getId(), this.deliveryType, address_id, this.tipAmount, use_reward, AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onError(Response<JsonObject> response) {
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject responseObject = response.body();
                if (AppHelper.isStatusOk(OrderPaymentActivity.this, responseObject)) {
                    OrderPaymentActivity.this.cart = AppHelper.fromJson(AppHelper.toJson(responseObject.get("cart")), Cart.class);
                    PreferenceHelper.saveObject(OrderPaymentActivity.this, "cart", OrderPaymentActivity.this.cart);
                    // The adapter is replaced rather than updated, so the list is rebuilt from the
                    // new items.
                    OrderPaymentActivity.this.cartAdapter = new CartAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, OrderPaymentActivity.this.cart.getItems());
                    OrderPaymentActivity.this.cartRecyclerView.setAdapter(OrderPaymentActivity.this.cartAdapter);
                    OrderPaymentActivity.this.updateOrderSummary();
                }
            }

            @Override
            protected void onFailure(Throwable error) {
            }
        });
    }

    /**
     * The guard adds quantity to the item's current quantity. For example, a current 1 with -1
     * gives 0 and sends a removal instead, while a current 3 with -1 gives 2 and sends the update
     * with -1. Both calls are built, but only one is enqueued. The success path matches
     * removeCartItem.
     */
    public void updateCartItemQuantity(CartItem item, int quantity) {
        String address_id = null;
        if (this.selectedAddress != null) {
            address_id = String.valueOf(this.selectedAddress.getId());
        }
        String use_reward = null;
        if (this.rewardCheckBox.isChecked()) {
            use_reward = "1";
        }
        Call<JsonObject> call;
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<JsonObject> quantityChangeCall = apiService.updateCartItem("Bearer " + AppHelper.getApiToken(this), item.getId(), quantity, AppHelper.getSelectedStore(this).getId(), this.deliveryType, address_id, this.tipAmount, use_reward, AppHelper.getDeviceId(this));
        // A change that leaves no quantity removes the item instead
        if (item.getQuantity() + quantity <= 0) {
            call = apiService.removeCartItem("Bearer " + AppHelper.getApiToken(this), item.getId(), AppHelper.getSelectedStore(this).getId(), this.deliveryType, address_id, this.tipAmount, use_reward, AppHelper.getDeviceId(this));
        } else {
            call = quantityChangeCall;
        }
        call.enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onError(Response<JsonObject> response) {
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject responseObject = response.body();
                if (AppHelper.isStatusOk(OrderPaymentActivity.this, responseObject)) {
                    OrderPaymentActivity.this.cart = AppHelper.fromJson(AppHelper.toJson(responseObject.get("cart")), Cart.class);
                    PreferenceHelper.saveObject(OrderPaymentActivity.this, "cart", OrderPaymentActivity.this.cart);
                    OrderPaymentActivity.this.cartAdapter = new CartAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, OrderPaymentActivity.this.cart.getItems());
                    OrderPaymentActivity.this.cartRecyclerView.setAdapter(OrderPaymentActivity.this.cartAdapter);
                    OrderPaymentActivity.this.updateOrderSummary();
                }
            }

            @Override
            protected void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Fetches the cart with the current tip, delivery type, reward flag and address. On an ok
     * status it replaces the cart, rebuilds the list and redraws. Unlike the item and coupon
     * calls, it does not save the cart to preferences. Errors and failures are ignored, and the
     * screen keeps the last cart.
     */
    public void refreshCart() {
        String address_id = null;
        if (this.selectedAddress != null) {
            address_id = String.valueOf(this.selectedAddress.getId());
        }
        String use_reward = null;
        if (this.rewardCheckBox.isChecked()) {
            use_reward = "1";
        }
        RetrofitClient.createService(ApiService.class).getCart("Bearer " + AppHelper.getApiToken(this), AppHelper.getSelectedStore(this).getId(), this.tipAmount, this.deliveryType, use_reward, address_id, AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onError(Response<JsonObject> response) {
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject responseObject = response.body();
                if (AppHelper.isStatusOk(OrderPaymentActivity.this, responseObject)) {
                    OrderPaymentActivity.this.cart = AppHelper.fromJson(AppHelper.toJson(responseObject.get("cart")), Cart.class);
                    OrderPaymentActivity.this.cartAdapter = new CartAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, OrderPaymentActivity.this.cart.getItems());
                    OrderPaymentActivity.this.cartRecyclerView.setAdapter(OrderPaymentActivity.this.cartAdapter);
                    OrderPaymentActivity.this.updateOrderSummary();
                }
            }

            @Override
            protected void onFailure(Throwable error) {
            }
        });
    }

    /**
     * After the server drops the coupon, the returned cart is saved and the summary redrawn. The
     * list adapter is not rebuilt here.
     */
    public void removeCoupon() {
        RetrofitClient.createService(ApiService.class).removeCoupon("Bearer " + AppHelper.getApiToken(this), AppHelper.getSelectedStore(this).getId(), AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, false) {
            @Override
            protected void onError(Response<JsonObject> response) {
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject responseObject = response.body();
                if (AppHelper.isStatusOk(OrderPaymentActivity.this, responseObject)) {
                    OrderPaymentActivity.this.cart = AppHelper.fromJson(AppHelper.toJson(responseObject.get("cart")), Cart.class);
                    PreferenceHelper.saveObject(OrderPaymentActivity.this, "cart", OrderPaymentActivity.this.cart);
                    OrderPaymentActivity.this.updateOrderSummary();
                }
            }

            @Override
            protected void onFailure(Throwable error) {
            }
        });
    }

    /**
     * Lists only the enabled days in the bottom sheet; with none, or before timeslots have loaded,
     * the sheet is left as it is.
     */
    private void showDateOptions() {
        ArrayList<Timeslot> available = new ArrayList<>();
        for (int i = 0; this.timeslots != null && i < this.timeslots.length; i++) {
            if (!this.timeslots[i].isDisable()) {
                available.add(this.timeslots[i]);
            }
        }
        if (available.size() > 0) {
            // The adapter runs in "date" mode and receives only days, with no slots.
            DeliverySlotAdapter adapter = new DeliverySlotAdapter(this, "date", available.toArray(new Timeslot[available.size()]), null);
            this.dateTimeRecyclerView.setAdapter(adapter);
            if (this.dateTimeSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                this.dateTimeSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Lists the enabled slots of the day matching deliveryDate; before timeslots have loaded it
     * lists nothing. This needs deliveryDate set.
     */
    private void showTimeOptions() {
        for (int i = 0; this.timeslots != null && i < this.timeslots.length; i++) {
            Timeslot.Slot[] slots = this.timeslots[i].getSlots();
            // For the day matching deliveryDate, only its enabled slots are listed. For example,
            // slots at 10:00, 11:00 and 12:00 with 11:00 disabled list 10:00 and 12:00. If every
            // slot is disabled, the sheet is not opened.
            if (this.deliveryDate.equalsIgnoreCase(this.timeslots[i].getDate()) && slots.length > 0) {
                ArrayList<Timeslot.Slot> available = new ArrayList<>();
                for (int j = 0; j < slots.length; j++) {
                    if (!slots[j].isDisable()) {
                        available.add(slots[j]);
                    }
                }
                if (available.size() > 0) {
                    DeliverySlotAdapter adapter = new DeliverySlotAdapter(this, "time", null, available.toArray(new Timeslot.Slot[available.size()]));
                    this.dateTimeRecyclerView.setAdapter(adapter);
                    if (this.dateTimeSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        this.dateTimeSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        }
    }

    /**
     * Stores and shows the chosen date, collapses the sheet, then scans for that day and takes its
     * first enabled slot, using the slot's start time for both deliveryStartTime and
     * deliveryEndTime. The loop returns once a slot is found. If the day has no enabled slot, the
     * earlier times stay.
     */
    public void onDateSelected(String date) {
        this.deliveryDate = date;
        advancedDeliveryDateText.setText(AppHelper.formatDate(this.deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        if (this.dateTimeSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.dateTimeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        int i = 0;
        while (i < this.timeslots.length) {
            boolean disable = true;
            Timeslot.Slot[] slots = this.timeslots[i].getSlots();
            if (this.deliveryDate.equalsIgnoreCase(this.timeslots[i].getDate()) && slots.length > 0) {
                for (int j = 0; j < slots.length; j++) {
                    if (!slots[j].isDisable()) {
                        this.deliveryStartTime = slots[j].getStart_time();
                        this.deliveryEndTime = slots[j].getStart_time();
                        advancedDeliveryTimeText.setText(AppHelper.formatDate(slots[j].getStart_time(), "HH:mm:ss", "hh:mm a"));
                        disable = slots[j].isDisable();
                        break;
                    }
                }
            }
            if (!disable) {
                return;
            }
            i++;
        }
    }

    /**
     * The given HH:mm:ss time fills both the start and the end. For example, "14:30:00" is shown
     * as "02:30 PM". The sheet collapses if it was expanded.
     */
    public void onTimeSelected(String time) {
        this.deliveryStartTime = time;
        this.deliveryEndTime = time;
        advancedDeliveryTimeText.setText(AppHelper.formatDate(time, "HH:mm:ss", "hh:mm a"));
        if (dateTimeSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            dateTimeSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

}
