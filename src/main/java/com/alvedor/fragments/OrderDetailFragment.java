/*
 * Renders one order, passed as the "order" parcelable argument, into a detail screen. The screen
 * covers its products, contact and address block, delivery or pickup and drop times, placed-at
 * date, a track of status icons, a status label, a price breakdown and its payment methods.
 * onCreateView binds all views into fields and then calls populateOrder, which fills them and ends
 * by calling populatePayments to append payment rows. Every amount is prefixed with the currency
 * of the store from AppHelper.getSelectedStore, not a currency read from the order. The track row
 * opens TrackingActivity only when the order has a positive runner id.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.TrackingActivity;
import com.alvedor.adapter.CheckoutItemAdapter;
import com.alvedor.base.BaseFragment;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.font.TextViewNunitoSemiBold;
import com.alvedor.model.Address;
import com.alvedor.model.Order;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;

public class OrderDetailFragment extends BaseFragment {
    /**
     * Host context saved in onAttach; used for the adapter, for views built in code, for toasts
     * and for the theme passed to getColor.
     */
    Context context;

    /**
     * Read from the fragment arguments in onCreateView; populateOrder and populatePayments read it
     * throughout, so it must be set before either runs.
     */
    Order order;
    Store store;
    View rootView;
    LinearLayout specialPickupLayout;
    LinearLayout tipLayout;
    TextView tipText,amountText;


    public OrderDetailFragment() {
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
        rootView = inflater.inflate(R.layout.fragment_order_detail, container, false);

        // The arguments must hold a parcelable Order under the key "order" before the view is
        // created, since populateOrder at the end of this method uses it at once.
        order = getArguments().getParcelable("order");
        tipLayout=rootView.findViewById(R.id.layoutTip);
        tipText=rootView.findViewById(R.id.txt_dasher_tip);
        specialPickupLayout=rootView.findViewById(R.id.ll_special_pickup);
        pendingIcon = (ImageView) rootView.findViewById(R.id.img_pending);
        confirmedIcon = (ImageView) rootView.findViewById(R.id.img_confirmed);
        packedIcon = (ImageView) rootView.findViewById(R.id.img_packed);
        dispatchedIcon = (ImageView) rootView.findViewById(R.id.img_dispatched);
        deliveredIcon = (ImageView) rootView.findViewById(R.id.img_delivered);
        paymentMethodLayout=rootView.findViewById(R.id.linearPaymentMethod);
        trackLayout=rootView.findViewById(R.id.layoutTrack);

        // populateOrder makes this row visible only for a dispatched order with a runner. The
        // click still checks runner_id again, so a zero or negative id shows a toast instead of
        // opening tracking.
        trackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(order.getRunner_id()>0) {
                    Intent intent = new Intent(context, TrackingActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                }
               else
                  Toast.makeText(context,"Runner not assigned",Toast.LENGTH_SHORT).show();
            }
        });

        deliveryTimeText = (TextView) rootView.findViewById(R.id.order_delivery_time);

        orderValueText = (TextView) rootView.findViewById(R.id.actual_order_value);
        offerDiscountLayout = (LinearLayout) rootView.findViewById(R.id.offerDiscountLayout);
        taxLayout = (LinearLayout) rootView.findViewById(R.id.taxLayout);
        couponLayout = (LinearLayout) rootView.findViewById(R.id.couponLayout);
        offerDiscountText = (TextView) rootView.findViewById(R.id.txt_offer_discount);
        deliveryChargeText = (TextView) rootView.findViewById(R.id.txt_delivery_charge);
        couponValueText = (TextView) rootView.findViewById(R.id.txt_coupon_value);
        payableText = (TextView) rootView.findViewById(R.id.payable_amount);
        detailView = rootView.findViewById(R.id.order_detail);

        // Must come after every findViewById above, because populateOrder and populatePayments
        // write straight into these fields.
        populateOrder();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    /**
     * Declared after the lifecycle methods but bound in onCreateView. These are the
     * price-breakdown rows whose visibility depends on which order totals are present.
     */
    private LinearLayout offerDiscountLayout,taxLayout,couponLayout;
    private TextView orderValueText, deliveryTimeText;
    private View detailView;
    private TextView offerDiscountText, deliveryChargeText, couponValueText, payableText;

    private LinearLayout trackLayout,paymentMethodLayout;

    /**
     * The five status track icons, in order; populateOrder highlights a leading run of them
     * according to the status.
     */
    private ImageView pendingIcon, confirmedIcon, packedIcon, dispatchedIcon, deliveredIcon;
    /**
     * Fills each section from order, top to bottom, and finishes with the payment rows. It appends
     * tax rows and payment rows to their containers instead of replacing them, so it runs once per
     * inflated view, as called from onCreateView.
     */
    public void populateOrder() {

        ListView lvItems = (ListView) rootView.findViewById(R.id.order_item_list);
        CheckoutItemAdapter cartItemAdapter = new CheckoutItemAdapter(context, android.R.layout.simple_list_item_1);
        cartItemAdapter.setProducts(order.getOrder_products());
        lvItems.setAdapter(cartItemAdapter);
        // Measured after the adapter already holds the products, so the computed ListView height
        // covers every item row.
        AppHelper.adjustListViewHeight(lvItems);

        // The selected store supplies the currency prefix used for every amount below. For
        // example, a currency of "$" and an amount of 12.50 show as "$12.50".
        store = AppHelper.getSelectedStore(context);
        String currency = store.getCurrency();

        TextView contactName = (TextView) rootView.findViewById(R.id.contact_name);
        TextView contactAddressType = (TextView) rootView.findViewById(R.id.contact_address_type);
        TextView contactMobile = (TextView) rootView.findViewById(R.id.contact_mobile);
        TextView contactAddress = (TextView) rootView.findViewById(R.id.contact_address);

        TextView pickupName = (TextView) rootView.findViewById(R.id.special_contact_name);
        TextView pickupTime = (TextView) rootView.findViewById(R.id.special_order_pickup_time);
        TextView dropTime = (TextView) rootView.findViewById(R.id.special_order_drop_time);
        TextView pickupAddresType = (TextView) rootView.findViewById(R.id.special_contact_address_type);
        TextView pickupMobile = (TextView) rootView.findViewById(R.id.special_contact_mobile);
        TextView pickupAddress = (TextView) rootView.findViewById(R.id.special_contact_address);

        // Shipping name and mobile are the defaults. A pickup order then replaces them with fixed
        // words, and a special order with the drop address's name and mobile.
        contactName.setText(order.getShipping_name());

        if (order.getShipping_mobile_no() != null)
            contactMobile.setText(order.getShipping_mobile_no());

        // For a delivery type of exactly "pickup", the two contact lines read "Pickup" and "Order"
        // instead of a person's name and number.
        if(order.getDelivery_type()!=null && order.getDelivery_type().equals("pickup")) {
            contactName.setText("Pickup");
            contactMobile.setText("Order");
        }

        // Special orders carry their pickup and drop addresses as JSON strings that are parsed
        // into Address objects. The pickup block is shown only when a pickup address exists, and
        // the drop address fills the main contact block. Every other type uses the flat shipping
        // fields in the else branch.
        if("special".equalsIgnoreCase(order.getDelivery_type())) {
            //populate pickup address
            if(order.getPickup_address()!=null) {
                specialPickupLayout.setVisibility(View.VISIBLE);
                Address pickupAddressObj = AppHelper.fromJson(order.getPickup_address(), Address.class);
                if (pickupAddressObj != null) {
                    if (pickupAddressObj.getName() != null)
                        pickupName.setText(pickupAddressObj.getName());

                    // Joins address, landmark and locality with ", ", skipping null parts. "12
                    // Main St", "Near Park", "Downtown" gives "12 Main St, Near Park, Downtown";
                    // with no landmark it gives "12 Main St, Downtown".
                    String street = pickupAddressObj.getAddress();
                    if (pickupAddressObj.getLandmark() != null)
                        street += ", " + pickupAddressObj.getLandmark();

                    if (pickupAddressObj.getLocality() != null)
                        street += ", " + pickupAddressObj.getLocality();

                    pickupAddress.setText(street);

                    if (pickupAddressObj.getMobile_no() != null)
                        pickupMobile.setText(pickupAddressObj.getMobile_no());
                    if (pickupAddressObj.getType() != null)
                        pickupAddresType.setText(pickupAddressObj.getType());
                }
            }

            if (order.getDrop_address()!=null) {
                Address dropAddressObj = AppHelper.fromJson(order.getDrop_address(), Address.class);
                if (dropAddressObj != null) {
                    // Set without a null check, so it replaces the name written earlier even when
                    // the drop address has no name.
                    contactName.setText(dropAddressObj.getName());
                    String street = dropAddressObj.getAddress();
                    if (dropAddressObj.getLandmark() != null)
                        street += ", " + dropAddressObj.getLandmark();

                    if (dropAddressObj.getLocality() != null)
                        street += ", " + dropAddressObj.getLocality();

                    contactAddress.setText(street);

                    if (dropAddressObj.getMobile_no() != null)
                        contactMobile.setText(dropAddressObj.getMobile_no());
                    if (dropAddressObj.getType() != null)
                        contactAddressType.setText(dropAddressObj.getType());
                }
            }
        }else {
            // Non-special orders take the address type and street from the shipping fields, joined
            // the same way as the parsed addresses above.
            contactAddressType.setText(order.getShipping_address_type());
            String street = order.getShipping_address();
            if (order.getShipping_landmark() != null)
                street += ", " + order.getShipping_landmark();

            if (order.getShipping_locality() != null)
                street += ", " + order.getShipping_locality();

            contactAddress.setText(street);
        }

        // Special orders reformat pickup and drop from "yyyy-MM-dd HH:mm:ss" to "dd-MMM-yyyy hh:mm
        // a". Other orders build an optional date in "dd-MMM-yyyy", followed by a window whose two
        // "HH:mm:ss" times become "hh:mm a" joined by " to ".
        String deliveryTime = "",pickupTimeText="",dropTimeText="";
        if("special".equalsIgnoreCase(order.getDelivery_type())) {
            pickupTimeText = AppHelper.formatDate(order.getPickup_time(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm a");
            dropTimeText = AppHelper.formatDate(order.getDrop_time(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm a");
            dropTime.setVisibility(View.VISIBLE);
        }else{
            if(order.getDelivery_date()!=null) {
                deliveryTimeText.setVisibility(View.VISIBLE);
                deliveryTime = AppHelper.formatDate(order.getDelivery_date(), "yyyy-MM-dd", "dd-MMM-yyyy");
            }
            // The window is appended only when both ends are present. Without a date, deliveryTime
            // starts with a space, and the delivery view's visibility is set only in the date
            // branch above.
            if(order.getDelivery_start_time()!=null && order.getDelivery_end_time()!=null) {
                deliveryTime += " " + AppHelper.formatDate(order.getDelivery_start_time(), "HH:mm:ss",
                        "hh:mm a") + " to " +
                        AppHelper.formatDate(order.getDelivery_end_time(), "HH:mm:ss", "hh:mm a");
            }
        }
          // All three texts are set on every path, so the unused ones receive "" (pickup and drop
          // for ordinary orders, delivery time for special ones).
          pickupTime.setText(pickupTimeText);
        dropTime.setText(dropTimeText);
        deliveryTimeText.setText(deliveryTime);
        amountText =(TextView) rootView.findViewById(R.id.order_amount);

        TextView orderId = (TextView) rootView.findViewById(R.id.order_id);
        TextView orderDay = (TextView) rootView.findViewById(R.id.order_date);
        TextView orderMonth = (TextView) rootView.findViewById(R.id.order_month);
        TextView orderYear = (TextView) rootView.findViewById(R.id.order_year);
        TextView orderItem = (TextView) rootView.findViewById(R.id.order_items);

        orderItem.setText(order.getTotal_products() + " Item");
        // The placed-at timestamp, parsed as "yyyy-MM-dd HH:mm:ss", is split into day of month,
        // short month name and year for three separate views.
        orderDay.setText(AppHelper.formatDate(order.getOrder_placed_at(), "yyyy-MM-dd HH:mm:ss", "dd"));
        orderMonth.setText(AppHelper.formatDate(order.getOrder_placed_at(), "yyyy-MM-dd HH:mm:ss", "MMM"));
        orderYear.setText(AppHelper.formatDate(order.getOrder_placed_at(), "yyyy-MM-dd HH:mm:ss", "yyyy"));
        orderId.setText("Order #" + order.getOrder_id());

        String statusText = order.getStatus();


        // The statuses form the sequence pending, confirmed, packed, dispatched, delivered,
        // matched ignoring case. Each lights its own icon and every earlier one, so "packed"
        // lights three. Any other status, such as cancelled, leaves all five icons as laid out.
        if ("pending".equalsIgnoreCase(statusText)) {
            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
        } else if ("Confirmed".equalsIgnoreCase(statusText)) {

            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            confirmedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
        } else if ("Packed".equalsIgnoreCase(statusText)) {

            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            confirmedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            packedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
        } else if ("dispatched".equalsIgnoreCase(statusText)) {
            // The track row is made visible here only, for a dispatched order whose runner_id is
            // positive.
            if(order.getRunner_id()>0)
                trackLayout.setVisibility(View.VISIBLE);
            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            confirmedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            packedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            dispatchedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
        } else if ("Delivered".equalsIgnoreCase(statusText)) {

            pendingIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            confirmedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            packedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            dispatchedIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
            deliveredIcon.setBackgroundResource(R.drawable.circle_track_highlighted);
        }

        TextView orderStatusText = (TextView) rootView.findViewById(R.id.order_status);

        // The label is the status in upper case, coloured red for cancelled, green for delivered
        // and yellow for anything else. From API 23 on, the getColor overload that takes the
        // context theme is used.
        if ("Cancelled".equalsIgnoreCase(statusText)) {
            orderStatusText.setText(statusText.toUpperCase());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                orderStatusText.setTextColor(getResources().getColor(R.color.material_red_700, context.getTheme()));
            } else {
                orderStatusText.setTextColor(getResources().getColor(R.color.material_red_700));
            }
        } else if ("delivered".equalsIgnoreCase(statusText)) {
            orderStatusText.setText(statusText.toUpperCase());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                orderStatusText.setTextColor(getResources().getColor(R.color.material_green_700, context.getTheme()));
            } else {
                orderStatusText.setTextColor(getResources().getColor(R.color.material_green_700));
            }
        } else {
            orderStatusText.setText(statusText.toUpperCase());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                orderStatusText.setTextColor(getResources().getColor(R.color.material_yellow_700, context.getTheme()));
            } else {
                orderStatusText.setTextColor(getResources().getColor(R.color.material_yellow_700));
            }
        }

        // Each order total is matched by its name, ignoring case, and unrecognised names are
        // skipped. The discount, coupon and tax rows appear only for a non-null amount, and
        // amounts print as the currency followed by the raw value.
        for (Order.OrderTotal ot : order.getOrder_totals()) {
            if (ot.getName().equalsIgnoreCase("offer_discount")) {
                if (ot.getAmount() != null) {
                    offerDiscountLayout.setVisibility(View.VISIBLE);
                    // Discounts get a leading minus, so an amount of 5 with "$" shows as "-$5".
                    offerDiscountText.setText("-" + currency + ot.getAmount());
                } else {
                    offerDiscountLayout.setVisibility(View.GONE);
                }
            } else if (ot.getName().equalsIgnoreCase("coupon_discount")) {
                if (ot.getAmount() != null) {
                    couponLayout.setVisibility(View.VISIBLE);
                    couponValueText.setText("-" + currency + ot.getAmount());
                } else {
                    couponLayout.setVisibility(View.GONE);
                }
            } else if (ot.getName().equalsIgnoreCase("sub_total")) {
                orderValueText.setText(currency + ot.getAmount());
            } else if (ot.getName().equalsIgnoreCase("tax")) {
                // tax
                if (ot.getAmount() != null) {
                    taxLayout.setVisibility(View.VISIBLE);
                    // Each tax total with an amount adds its own row to taxLayout, holding the
                    // display name and the amount in 12 sp text. Two tax totals therefore give two
                    // rows.
                    LinearLayout layout = new LinearLayout(context);
                    TextViewNunitoRegular textView = new TextViewNunitoRegular(context);
                    textView.setText(ot.getDisplay_name());
                    textView.setTextColor(getResources().getColor(R.color.titleColor));
                    textView.setTextSize(12);
                    TextViewNunitoRegular amountView = new TextViewNunitoRegular(context);
                    amountView.setText(currency + ot.getAmount());
                    amountView.setTextColor(getResources().getColor(R.color.titleColor));
                    amountView.setTextSize(12);

                    layout.addView(textView);
                    layout.addView(amountView);

                    LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // Weight 1 on the label lets it take the row's free width, which pushes the
                    // amount to the end at its natural width.
                    layoutParams.weight = 1.0f;
                    textView.setLayoutParams(layoutParams);

                    taxLayout.addView(layout);
                    LinearLayout.LayoutParams rowParams = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // setMargins takes pixels, so rows are separated by a 10 px bottom gap.
                    rowParams.setMargins(0, 0, 0, 10);
                    layout.setLayoutParams(rowParams);
                }
            } else if (ot.getName().equalsIgnoreCase("delivery_charges")) {
                // delivery charges
                if (ot.getAmount() != null) {
                    // Set only when an amount is present; otherwise the view keeps whatever text
                    // the layout gave it.
                    deliveryChargeText.setText(currency + ot.getAmount());
                }
            } else if (ot.getName().equalsIgnoreCase("order_tip")) {
                // Dasher tip
                tipText.setText(currency + ot.getAmount());
                // Unlike the discount and tax rows, the tip row becomes visible for any order_tip
                // total, without looking at its amount.
                tipLayout.setVisibility(View.VISIBLE);
            } else if (ot.getName().equalsIgnoreCase("total")) {
                // total
                payableText.setText(currency + ot.getAmount());
                // The total fills both the payable line in the breakdown and the amount in the
                // order header.
                amountText.setText(currency + ot.getAmount());
            }
        }
       // Payment rows are built last, after every total has been shown.
       populatePayments();
    }

    /**
     * Appends one horizontal row per payment to paymentMethodLayout, each with a 20 px top margin.
     * A null or empty payment array yields a single "Cash on Delivery" row. Online payments show
     * only a gateway logo; "cash" shows an icon and "Cash"; any other method shows the icon and
     * "Cash on Delivery".
     */
    public void populatePayments()
    {
        if(order.getOrder_payment()!=null && order.getOrder_payment().length>0)
        {
            int len = order.getOrder_payment().length;
            for(Order.OrderPayment payment:order.getOrder_payment())
            {
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 20, 0, 0);
                LinearLayout wholeLayout=new LinearLayout(context);
                wholeLayout.setOrientation(LinearLayout.HORIZONTAL);
                wholeLayout.setGravity(Gravity.CENTER_VERTICAL);
                ImageView imageView=new ImageView(context);
                TextViewNunitoSemiBold textView =new TextViewNunitoSemiBold(context);
                String gatewayName=payment.getGateway_name();
                //for online payment gateway
                if(payment.getPayment_method().equals("online_payment"))
                {
                    // The logo is looked up by gateway name through AppHelper.getDrawableId and
                    // sized in pixels: paytm 100x30, stripe 100x40, paystack 130x40.
                    if (payment.getGateway_name().equals("paytm")) {
                        imageView.setBackgroundResource(AppHelper.getDrawableId(context, payment.getGateway_name()));
                        imageView.setLayoutParams(new  LinearLayout.LayoutParams(100,30));
                        wholeLayout.addView(imageView);
                    } else if (payment.getGateway_name().equals("stripe")) {
                        imageView.setBackgroundResource(AppHelper.getDrawableId(context, payment.getGateway_name()));
                        imageView.setLayoutParams(new  LinearLayout.LayoutParams(100,40));
                        wholeLayout.addView(imageView);
                    } else if (payment.getGateway_name().equals("paystack")) {
                        imageView.setBackgroundResource(AppHelper.getDrawableId(context, payment.getGateway_name()));
                        imageView.setLayoutParams(new  LinearLayout.LayoutParams(130,40));
                        wholeLayout.addView(imageView);
                    }
                    // Added for every online payment, so a gateway none of the branches names
                    // still gets a row, with no logo in it.
                    paymentMethodLayout.addView(wholeLayout,params);
                }
                else if(payment.getPayment_method().equals("cash"))
                {

                    // Cash uses a fixed 40x50 px icon beside a 13.3 sp black "Cash" label.
                    imageView.setBackgroundResource(AppHelper.getDrawableId(context, "cash"));
                    imageView.setLayoutParams(new  LinearLayout.LayoutParams(40,50));
                    textView.setText("Cash");
                    textView.setTextSize(13.3f);
                    textView.setTextColor(getResources().getColor(R.color.black));
                    wholeLayout.addView(imageView);
                    wholeLayout.addView(textView);
                    paymentMethodLayout.addView(wholeLayout,params);

                }
                else {
                    // Any method that is neither online nor cash shows the cash icon at its
                    // natural size, labelled "Cash on Delivery".
                    imageView.setBackgroundResource(AppHelper.getDrawableId(context, "cash"));
                    textView.setText("Cash on Delivery");
                    textView.setTextSize(13.3f);
                    textView.setTextColor(getResources().getColor(R.color.black));
                    wholeLayout.addView(imageView);
                    wholeLayout.addView(textView);
                    paymentMethodLayout.addView(wholeLayout,params);

                }
            }
        }
        else
        {
            // With no payment records, builds the same "Cash on Delivery" row as the last branch
            // above, so the section never stays empty.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 0);
            LinearLayout wholeLayout=new LinearLayout(context);
            wholeLayout.setOrientation(LinearLayout.HORIZONTAL);
            wholeLayout.setGravity(Gravity.CENTER_VERTICAL);
            ImageView imageView=new ImageView(context);
            imageView.setBackgroundResource(AppHelper.getDrawableId(context, "cash"));
            TextViewNunitoSemiBold textView =new TextViewNunitoSemiBold(context);
            textView.setText("Cash on Delivery");
            textView.setTextSize(13.3f);
            textView.setTextColor(getResources().getColor(R.color.black));
            wholeLayout.addView(imageView);
            wholeLayout.addView(textView);
            paymentMethodLayout.addView(wholeLayout,params);

        }
    }

}
