/*
 * Declares the app's HTTP calls for Retrofit, which builds the implementation from the
 * annotations; each method returns a Call<JsonObject>, so responses arrive as raw JSON for the
 * caller to read. Only register, login and sendOtp carry no Authorization header, and every
 * form-encoded call sends device_id. Some methods share one path and differ only in their fields,
 * such as getProducts and searchProducts on products or the three methods on cart/remove. The
 * overloads of removeCartItem, getTimeslots and placeOrder are told apart by their parameter
 * types.
 */
package com.alvedor.network;

import com.alvedor.api.RequestModel;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The store's REST API. Every call is a form POST (a null field is left out), except applyOffer and
 * the special placeOrder, which send JSON. The Authorization header takes "Bearer token" or the bare
 * token.
 */
public interface ApiService {

    /**
     * Account creation carries no token; referral_code can be passed as null when there is none.
     */
    @FormUrlEncoded
    @POST("register")
    Call<JsonObject> register(@Field("name") String name, @Field("mobile_no") String mobile, @Field("email") String email,
                              @Field("password") String password, @Field("referral_code") String referralCode,
                              @Field("device_id") String deviceId);

    /**
     * action is sent as given, and the server decides which values it accepts; password and otp
     * are separate fields, so one request can carry either.
     */
    @FormUrlEncoded
    @POST("login")
    Call<JsonObject> login(@Field("mobile_no") String mobileNo, @Field("password") String password, @Field("otp") String otp,
                           @Field("action") String action, @Field("device_id") String deviceId);

    /**
     * Sends only the mobile number and device id, with no token.
     */
    @FormUrlEncoded
    @POST("otp/send")
    Call<JsonObject> sendOtp(@Field("mobile_no") String mobileNo, @Field("device_id") String deviceId);

    /**
     * Needs the token and still sends mobile_no together with the new password.
     */
    @FormUrlEncoded
    @POST("password")
    Call<JsonObject> changePassword(@Header("Authorization") String auth, @Field("mobile_no") String mobileNo,
                                    @Field("password") String password, @Field("device_id") String deviceId);

    /**
     * otp travels in the same request as the new name and mobile number.
     */
    @FormUrlEncoded
    @POST("customer/update")
    Call<JsonObject> updateCustomer(@Header("Authorization") String auth, @Field("name") String name,
                                    @Field("mobile_no") String mobileNo, @Field("otp") String otp, @Field("device_id") String deviceId);

    /**
     * The device map's entries become extra form fields beside type, token and device_id; Retrofit
     * rejects a null map, null keys and null values, so pass an empty map rather than null.
     */
    @FormUrlEncoded
    @POST("devices")
    Call<JsonObject> registerDevice(@Header("Authorization") String auth, @FieldMap Map<String, Object> device,
                                    @Field("type") String type, @Field("token") String token, @Field("device_id") String deviceId);

    /**
     * The store list and the banners below take no store_id.
     */
    @FormUrlEncoded
    @POST("stores")
    Call<JsonObject> getStores(@Header("Authorization") String auth, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("banners")
    Call<JsonObject> getBanners(@Header("Authorization") String auth, @Field("device_id") String deviceId);

    /**
     * home, catalog, categories and categories/products send the same store_id and device_id pair;
     * only the path selects the data.
     */
    @FormUrlEncoded
    @POST("home")
    Call<JsonObject> getStoreHome(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("catalog")
    Call<JsonObject> getMainData(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("categories")
    Call<JsonObject> getCategories(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("categories/products")
    Call<JsonObject> getCategoriesWithProducts(@Header("Authorization") String auth, @Field("store_id") int storeId,
                                               @Field("device_id") String deviceId);

    /**
     * Narrows to one category by its int id.
     */
    @FormUrlEncoded
    @POST("subcategories")
    Call<JsonObject> getSubcategories(@Header("Authorization") String auth, @Field("store_id") int storeId,
                                      @Field("category_id") int categoryId, @Field("device_id") String deviceId);

    /**
     * category_id, query, offset and limit are Strings, so each can be left out with null, and
     * offset and limit go out as the text given, such as "0" and "20".
     */
    @FormUrlEncoded
    @POST("products")
    Call<JsonObject> getProducts(@Header("Authorization") String auth, @Field("store_id") int storeId,
                                 @Field("category_id") String categoryId, @Field("query") String query, @Field("offset") String offset,
                                 @Field("limit") String limit, @Field("device_id") String deviceId);

    /**
     * Same path and fields as getProducts; the two methods are interchangeable.
     */
    @FormUrlEncoded
    @POST("products")
    Call<JsonObject> searchProducts(@Header("Authorization") String auth, @Field("store_id") int storeId,
                                    @Field("category_id") String categoryId, @Field("query") String query, @Field("offset") String offset,
                                    @Field("limit") String limit, @Field("device_id") String deviceId);

    /**
     * Sends no store_id; the product id alone selects the item.
     */
    @FormUrlEncoded
    @POST("product")
    Call<JsonObject> getProduct(@Header("Authorization") String auth, @Field("product_id") int productId, @Field("device_id") String deviceId);

    /**
     * is_favourite is sent as the int given, the same type as Product's is_favourite field.
     */
    @FormUrlEncoded
    @POST("favourites")
    Call<JsonObject> updateFavourite(@Header("Authorization") String auth, @Field("product_id") int productId,
                                     @Field("is_favourite") int isFavourite, @Field("device_id") String deviceId);

    /**
     * store_id is a String here, unlike the int used elsewhere, so it can be left out with null.
     */
    @FormUrlEncoded
    @POST("offers")
    Call<JsonObject> getOffers(@Header("Authorization") String auth, @Field("store_id") String storeId, @Field("device_id") String deviceId);

    /**
     * offer_id is an int, and no store_id is sent.
     */
    @FormUrlEncoded
    @POST("offers/products")
    Call<JsonObject> getOfferProducts(@Header("Authorization") String auth, @Field("offer_id") int offerId, @Field("device_id") String deviceId);

    /**
     * The Offer object goes out as the request body through the configured converter; this call
     * has no device_id form field.
     */
    @POST("offers/apply")
    Call<JsonObject> applyOffer(@Header("Authorization") String auth, @Body RequestModel.Offer offer);

    @FormUrlEncoded
    @POST("coupons")
    Call<JsonObject> getCoupons(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    /**
     * Applying sends coupon_code together with store_id; removeCoupon below sends only the store,
     * not the code.
     */
    @FormUrlEncoded
    @POST("coupons/apply")
    Call<JsonObject> applyCoupon(@Header("Authorization") String auth, @Field("coupon_code") String couponCode,
                                 @Field("device_id") String deviceId, @Field("store_id") int storeId);

    @FormUrlEncoded
    @POST("coupons/remove")
    Call<JsonObject> removeCoupon(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    /**
     * tip is a double and is always sent, so 0.0 goes out as "0.0"; delivery_type, use_reward and
     * address_id are Strings and are dropped when null.
     */
    @FormUrlEncoded
    @POST("cart")
    Call<JsonObject> getCart(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("tip") double tip,
                             @Field("delivery_type") String deliveryType, @Field("use_reward") String useReward,
                             @Field("address_id") String addressId, @Field("device_id") String deviceId);

    /**
     * The addons map is merged in as form fields and must not be null, so a product without addons
     * needs an empty map; title, prices and image_path are sent from the values passed in.
     */
    @FormUrlEncoded
    @POST("cart/add")
    Call<JsonObject> addToCart(@Header("Authorization") String auth, @Field("title") String title, @Field("product_id") int productId,
                               @Field("selling_price") double sellingPrice, @Field("quantity") int quantity, @Field("mrp") double mrp,
                               @Field("image_path") String imagePath, @FieldMap Map<String, Object> addons,
                               @Field("store_id") int storeId, @Field("device_id") String deviceId);

    /** quantity is the change (+1 / -1); the other fields are the checkout choices the totals use. */
    @FormUrlEncoded
    @POST("cart/update")
    Call<JsonObject> updateCartItem(@Header("Authorization") String auth, @Field("id") int id, @Field("quantity") int quantity,
                                    @Field("store_id") int storeId, @Field("delivery_type") String deliveryType,
                                    @Field("address_id") String addressId, @Field("tip") double tip, @Field("use_reward") String useReward,
                                    @Field("device_id") String deviceId);

    /**
     * increase and decrease take only the cart line id and the store, none of the checkout choices
     * that updateCartItem sends.
     */
    @FormUrlEncoded
    @POST("cart/increase")
    Call<JsonObject> increaseCartItem(@Header("Authorization") String auth, @Field("id") int cartId, @Field("store_id") int storeId,
                                      @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("cart/decrease")
    Call<JsonObject> decreaseCartItem(@Header("Authorization") String auth, @Field("id") int cartId, @Field("store_id") int storeId,
                                      @Field("device_id") String deviceId);

    /** Drops the line; the callers use it to bring a quantity to 0. */
    @FormUrlEncoded
    @POST("cart/remove")
    Call<JsonObject> updateCartItemNote(@Header("Authorization") String auth, @Field("id") int id, @Field("store_id") int storeId,
                                        @Field("delivery_type") String deliveryType, @Field("address_id") String addressId,
                                        @Field("tip") double tip, @Field("use_reward") String useReward, @Field("device_id") String deviceId);

    /** With the id of one of the customer's orders instead of a cart line, cancels that order. */
    @FormUrlEncoded
    @POST("cart/remove")
    Call<JsonObject> removeCartItem(@Header("Authorization") String auth, @Field("id") int id, @Field("store_id") int storeId,
                                    @Field("device_id") String deviceId);

    /**
     * Same path and fields as updateCartItemNote; this removeCartItem overload differs from the
     * shorter one by the checkout fields.
     */
    @FormUrlEncoded
    @POST("cart/remove")
    Call<JsonObject> removeCartItem(@Header("Authorization") String auth, @Field("id") int id, @Field("store_id") int storeId,
                                    @Field("delivery_type") String deliveryType, @Field("address_id") String addressId,
                                    @Field("tip") double tip, @Field("use_reward") String useReward, @Field("device_id") String deviceId);

    /** With an order id, puts that order's items back in the cart (repeat order). */
    @FormUrlEncoded
    @POST("cart/proceed")
    Call<JsonObject> proceedToPayment(@Header("Authorization") String auth, @Field("cart_id") int cartId, @Field("store_id") int storeId,
                                      @Field("device_id") String deviceId);

    /**
     * The store's timeslots; Java picks this overload over the room one by its shorter (String,
     * int, String) signature.
     */
    @FormUrlEncoded
    @POST("timeslots")
    Call<JsonObject> getTimeslots(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    /**
     * delivery_now is an int and so is always sent, while the date, the start and end times, token
     * and token_type are Strings that are dropped when null. The JSON overload below is chosen
     * when the second argument is a JsonObject rather than an int.
     */
    @FormUrlEncoded
    @POST("orders/place")
    Call<JsonObject> placeOrder(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("address_id") String addressId,
                                @Field("device_id") String deviceId, @Field("payment_method") String paymentMethod,
                                @Field("delivery_date") String deliveryDate, @Field("delivery_start_time") String startTime,
                                @Field("delivery_end_time") String endTime, @Field("delivery_type") String deliveryType,
                                @Field("delivery_now") int deliveryNow, @Field("use_reward") String useReward, @Field("token") String token,
                                @Field("token_type") String tokenType, @Field("remarks") String remarks);

    /** The pickup-and-drop order: {"order": {...}}. */
    @POST("orders/special")
    Call<JsonObject> placeOrder(@Header("Authorization") String auth, @Body JsonObject body);

    /** latest 1 answers only the newest order. */
    @FormUrlEncoded
    @POST("orders")
    Call<JsonObject> getOrders(@Header("Authorization") String auth, @Field("latest") int latest, @Field("device_id") String deviceId);

    /**
     * order_id selects one order; trackOrder below takes the same fields.
     */
    @FormUrlEncoded
    @POST("orders/detail")
    Call<JsonObject> getOrderDetails(@Header("Authorization") String auth, @Field("order_id") int orderId, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("orders/track")
    Call<JsonObject> trackOrder(@Header("Authorization") String auth, @Field("order_id") int orderId, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("addresses")
    Call<JsonObject> getAddresses(@Header("Authorization") String auth, @Field("device_id") String deviceId);

    /**
     * latitude and longitude are Strings here and are sent as given, while reverseGeocode takes
     * doubles; updateAddress and deleteAddress share this path.
     */
    @FormUrlEncoded
    @POST("address")
    Call<JsonObject> createAddress(@Header("Authorization") String auth, @Field("name") String name, @Field("mobile_no") String mobileNo,
                                   @Field("address") String address, @Field("landmark") String landmark, @Field("locality") String locality,
                                   @Field("type") String type, @Field("latitude") String latitude, @Field("longitude") String longitude,
                                   @Field("device_id") String deviceId);

    /** method "PUT". */
    @FormUrlEncoded
    @POST("address")
    Call<JsonObject> updateAddress(@Header("Authorization") String auth, @Field("_method") String method, @Field("id") int addressId,
                                   @Field("name") String name, @Field("mobile_no") String mobileNo, @Field("address") String address,
                                   @Field("landmark") String landmark, @Field("locality") String locality, @Field("type") String type,
                                   @Field("latitude") String latitude, @Field("longitude") String longitude,
                                   @Field("device_id") String deviceId);

    /** method "DELETE". */
    @FormUrlEncoded
    @POST("address")
    Call<JsonObject> deleteAddress(@Header("Authorization") String auth, @Field("_method") String method, @Field("id") int addressId,
                                   @Field("device_id") String deviceId);

    /** method "DELETE"; the same call as deleteAddress. */
    @FormUrlEncoded
    @POST("address")
    Call<JsonObject> modifyAddress(@Header("Authorization") String auth, @Field("_method") String method, @Field("id") int addressId,
                                   @Field("device_id") String deviceId);

    /**
     * Both coordinates are doubles and are always sent, formatted by String.valueOf.
     */
    @FormUrlEncoded
    @POST("geocode/reverse")
    Call<JsonObject> reverseGeocode(@Header("Authorization") String auth, @Field("latitude") double latitude,
                                    @Field("longitude") double longitude, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("cards")
    Call<JsonObject> getSavedCards(@Header("Authorization") String auth, @Field("device_id") String deviceId);

    /**
     * card_id is a String, the same type as StripeCard's id.
     */
    @FormUrlEncoded
    @POST("cards/delete")
    Call<JsonObject> deleteCard(@Header("Authorization") String auth, @Field("card_id") String cardId, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("rewards")
    Call<JsonObject> getRewards(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    /**
     * The room_id in the room timeslot and reservation calls is an int, the type of Room's id.
     */
    @FormUrlEncoded
    @POST("rooms")
    Call<JsonObject> getRooms(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    /** The table-reservation slots of one room. */
    @FormUrlEncoded
    @POST("rooms/timeslots")
    Call<JsonObject> getTimeslots(@Header("Authorization") String auth, @Field("room_id") int roomId, @Field("guest_count") String guestCount,
                                  @Field("reservation_date") String date, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("reservations")
    Call<JsonObject> getReservations(@Header("Authorization") String auth, @Field("store_id") int storeId, @Field("device_id") String deviceId);

    /**
     * guest_count is an int here but a String in the room timeslots call; date and from_time are
     * Strings passed through unchanged.
     */
    @FormUrlEncoded
    @POST("reservations/add")
    Call<JsonObject> addReservation(@Header("Authorization") String auth, @Field("room_id") int roomId, @Field("guest_count") int guestCount,
                                    @Field("reservation_date") String date, @Field("from_time") String time, @Field("name") String name,
                                    @Field("mobile_no") String mobile, @Field("email") String email, @Field("remarks") String remarks,
                                    @Field("store_id") int storeId, @Field("device_id") String deviceId);

    /**
     * Takes the same fields as addReservation, with the reservation id in front.
     */
    @FormUrlEncoded
    @POST("reservations/update")
    Call<JsonObject> updateReservation(@Header("Authorization") String auth, @Field("id") int reservationId, @Field("room_id") int roomId,
                                       @Field("guest_count") int guestCount, @Field("reservation_date") String date,
                                       @Field("from_time") String time, @Field("name") String name, @Field("mobile_no") String mobile,
                                       @Field("email") String email, @Field("remarks") String remarks, @Field("store_id") int storeId,
                                       @Field("device_id") String deviceId);

    /**
     * Cancels by id with a reason that can be null, and unlike add and update sends no store_id.
     */
    @FormUrlEncoded
    @POST("reservations/cancel")
    Call<JsonObject> cancelReservation(@Header("Authorization") String auth, @Field("id") int reservationId, @Field("reason") String reason,
                                       @Field("device_id") String deviceId);
}
