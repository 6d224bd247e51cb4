/*
 * Serves the app's JSON calls over the JDK HttpServer on the loopback address, with all state held
 * in memory for the life of one server object. The seed file is parsed once at construction.
 * Carts, orders, tokens, OTPs, devices and favourites start empty, apart from the seeded
 * favourites, and are lost on stop. handle() serves GET legal/ and images/ paths directly. Every
 * other request becomes a Req built from a JSON body or form fields, then query parameters, and
 * route() dispatches on its trimmed path while holding the server's lock. The synchronized test
 * hooks therefore never interleave with a call. Only register, login, otp/send and password work
 * without a bearer token; any other path first resolves the token to a customer or fails with 401.
 */
package stubserver;

// Stand-in for the app's REST API (the calls of com.alvedor.network.ApiService): state in memory,
// seeded at start from stubs/server/seed.json. JDK HttpServer and Gson only.
// Charging a saved card is billing: it is declined unless a test calls setApproveSavedCardsForTests(true).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ApiServer {

    public static final int PORT = 8780;
    static final String SEED = "stubs/server/seed.json";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final long OTP_MINUTES = 10;

    private final HttpServer http;
    private final JsonObject seed;
    private final Random random = new Random();
    private int nextId = 1000;
    private boolean approveSavedCards = false;

    private final List<JsonObject> stores, categories, products, offers, coupons, rooms, runners;
    private final List<JsonObject> customers, addresses, cards, rewards, reservations;
    private final Set<String> favourites = new HashSet<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>(), lastOtps = new HashMap<>();
    private final Map<String, LocalDateTime> otpExpiry = new HashMap<>();
    private final Set<String> forgotPending = new HashSet<>(), resetAllowed = new HashSet<>();
    private final Map<String, CartState> carts = new HashMap<>();
    private final List<OrderRec> orders = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    /** A business error: HTTP 200 (or the given code) with status 0 and the message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(String message) {
            this(200, message);
        }

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path, Authorization header, form fields (or JSON body) and signed-in customer. */
    static final class Req {
        String path, auth;
        final Map<String, String> f = new LinkedHashMap<>();
        JsonObject body, customer;

        String s(String key) {
            String v = f.get(key);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String need(String key) {
            String v = s(key);
            if (v == null) throw new Fail(key.replace('_', ' ') + " is required");
            return v;
        }

        int i(String key) {
            try {
                return (int) Double.parseDouble(need(key));
            } catch (NumberFormatException e) {
                throw new Fail(key + " must be a number");
            }
        }

        double d(String key, double def) {
            try {
                return s(key) == null ? def : Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                throw new Fail(key + " must be a number");
            }
        }
    }

    /** The open cart of one customer at one store, with the checkout choices last sent. */
    static final class CartState {
        final LinkedHashMap<Integer, JsonObject> lines = new LinkedHashMap<>();
        String coupon, deliveryType, addressId;
        double tip;
        boolean useReward;
    }

    static final class OrderRec {
        int customerId, storeId, step;
        String[] flow;
        JsonObject json;
        JsonArray lines;
        double[] from, to;
        double earn, pointsUsed;
    }

    /** Sums of a cart at a store, and the cart JSON the app reads. */
    static final class Totals {
        double sub, offer, coupon, tax, delivery, tip, reward, total, balance, pointsUsed;
        String type;
        JsonObject address;
        final JsonArray taxes = new JsonArray();
        final JsonObject cart = new JsonObject();
    }

    private ApiServer(int port) throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        stores = objs(seed, "stores");
        categories = objs(seed, "categories");
        products = objs(seed, "products");
        offers = objs(seed, "offers");
        coupons = objs(seed, "coupons");
        rooms = objs(seed, "rooms");
        runners = objs(seed, "runners");
        customers = objs(seed, "customers");
        addresses = objs(seed, "addresses");
        cards = objs(seed, "cards");
        rewards = objs(seed, "reward_transactions");
        reservations = objs(seed, "reservations");
        // Seeded reservations that carry day_offset get a date relative to the day the server
        // starts, so they stay upcoming or past by the same margin on every run.
        for (JsonObject r : reservations) {
            if (r.has("day_offset")) r.addProperty("reservation_date", LocalDate.now().plusDays(num(r, "day_offset")).toString());
        }
        for (JsonObject f : objs(seed, "favourites")) favourites.add(num(f, "customer_id") + ":" + num(f, "product_id"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server with fresh state from the seed file (read relative to the working directory). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last OTP sent to this mobile number, as the SMS would carry it; null if none was sent. */
    public synchronized String lastOtp(String mobile) {
        return lastOtps.get(mobile);
    }

    /** Only a test sets this; with it, a charge on a saved card of the customer's is approved. */
    public synchronized void setApproveSavedCardsForTests(boolean approve) {
        approveSavedCards = approve;
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("API stand-in listening on http://127.0.0.1:" + PORT + "/");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("legal/")) {
                out = legalPage(path.substring(6)).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("images/")) {
                out = image(path);
                type = "image/png";
            } else {
                Req r = read(ex, path);
                Object res;
                synchronized (this) {
                    res = route(r);
                }
                out = (res instanceof Res ? ((Res) res).json : (JsonElement) res).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            code = f.code;
            out = obj("status", 0, "message", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = obj("status", 0, "message", "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req read(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        r.path = path;
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("json")) {
            JsonElement e = new JsonParser().parse(body.isEmpty() ? "{}" : body);
            if (!e.isJsonObject()) throw new Fail(400, "A JSON object is expected");
            r.body = e.getAsJsonObject();
        } else {
            parseForm(body, r.f);
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.f);
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private Object route(Req r) {
        switch (r.path) {
            case "register": return register(r);
            case "login": return login(r);
            case "otp/send": return ok("OTP sent to " + sendOtp(r.need("mobile_no")));
            case "password": return changePassword(r);
            default: break;
        }
        r.customer = customerByToken(r.auth);
        if (r.customer == null) throw new Fail(401, "Unauthenticated: sign in again");
        switch (r.path) {
            case "customer/update": return updateCustomer(r);
            case "devices": return registerDevice(r);
            case "stores": return ok(null).with("stores", array(stores));
            case "banners": return ok(null).with("banners", array(objs(seed, "banners")));
            case "home": return storeHome(r);
            case "catalog": return catalog(r);
            case "categories": return ok(null).with("categories", categoriesOf(store(r), false, r.customer));
            case "categories/products": return ok(null).with("categories", categoriesOf(store(r), true, r.customer));
            case "subcategories": return subcategories(r);
            case "products": return products(r);
            case "product": return product(find(products, r.i("product_id"), "Product"), r.customer);
            case "favourites": return favourite(r);
            case "offers": return offerList(r);
            case "offers/products": return offerProducts(r);
            case "offers/apply": return applyOffer(r);
            case "coupons": return couponList(r);
            case "coupons/apply": return applyCoupon(r);
            case "coupons/remove": return removeCoupon(r);
            case "cart": return cartCall(r, null);
            case "cart/add": return addToCart(r);
            case "cart/update": return changeQuantity(r, r.i("quantity"));
            case "cart/increase": return changeQuantity(r, 1);
            case "cart/decrease": return changeQuantity(r, -1);
            case "cart/remove": return removeCartItem(r);
            case "cart/proceed": return proceed(r);
            case "timeslots": return ok(null).with("timeslots", timeslots(store(r)));
            case "orders/place": return placeOrder(r);
            case "orders/special": return placeSpecialOrder(r);
            case "orders": return orderList(r);
            case "orders/detail": return ok(null).with("order", order(r, r.i("order_id")).json);
            case "orders/track": return track(r);
            case "addresses": return ok(null).with("addresses", array(mine(addresses, r)));
            case "address": return address(r);
            case "geocode/reverse": return reverseGeocode(r);
            case "cards": return ok(null).with("cards", array(mine(cards, r)));
            case "cards/delete": return deleteCard(r);
            case "rewards": return rewardList(r);
            case "rooms": return ok(null).with("rooms", array(byStore(rooms, num(store(r), "id"))));
            case "rooms/timeslots": return roomSlots(r);
            case "reservations": return reservationList(r);
            case "reservations/add": return saveReservation(r, null);
            case "reservations/update": return saveReservation(r, own(reservations, r.i("id"), r, "Reservation"));
            case "reservations/cancel": return cancelReservation(r);
            default: throw new Fail(404, "Unknown call " + r.path);
        }
    }

    // ---- accounts ----

    private Res register(Req r) {
        String name = r.need("name"), mobile = r.need("mobile_no"), email = r.need("email"), password = r.need("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Enter a valid email address");
        JsonObject c = customerByMobile(mobile);
        if (c != null && num(c, "mobile_no_verified") == 1) throw new Fail("This mobile number is already registered");
        String referral = r.s("referral_code");
        JsonObject referrer = null;
        if (referral != null) {
            for (JsonObject o : customers) if (referral.equalsIgnoreCase(str(o, "referral_code"))) referrer = o;
            if (referrer == null) throw new Fail("Invalid referral code");
        }
        if (c == null) {
            c = obj("id", nextId());
            c.addProperty("referral_code", "REF" + num(c, "id"));
            customers.add(c);
        }
        put(c, "name", name, "email", email, "mobile_no", mobile, "password", password, "mobile_no_verified", 0);
        if (referrer != null) c.addProperty("referred_by", num(referrer, "id"));
        sendOtp(mobile);
        return ok("Welcome " + name + "! Verify your mobile number to finish signing up");
    }

    private Res login(Req r) {
        String mobile = r.need("mobile_no"), action = r.s("action") == null ? "password" : r.s("action");
        JsonObject c = customerByMobile(mobile);
        if (c == null) throw new Fail("No account is registered with " + mobile);
        switch (action) {
            case "otp":
                checkOtp(mobile, r.s("otp"));
                c.addProperty("mobile_no_verified", 1);
                if (forgotPending.remove(mobile)) resetAllowed.add(mobile);
                return signedIn(c, "Mobile number verified");
            case "validate":
            case "forgot":
                if (action.equals("validate") && num(c, "mobile_no_verified") != 1) return unverified();
                sendOtp(mobile);
                if (action.equals("forgot")) {
                    forgotPending.add(mobile);
                    resetAllowed.remove(mobile);
                }
                return ok("OTP sent to " + mobile);
            case "password":
                if (num(c, "mobile_no_verified") != 1) return unverified();
                if (!str(c, "password").equals(r.f.get("password"))) throw new Fail("Incorrect mobile number or password");
                return signedIn(c, "Welcome back, " + str(c, "name"));
            default:
                throw new Fail("Unknown login action " + action);
        }
    }

    private Res unverified() {
        return new Res(0, "Verify your mobile number to sign in").with("mobile_no_verified", 0);
    }

    private Res signedIn(JsonObject c, String message) {
        // Tokens are never removed or expired anywhere in this server: each sign-in adds one more,
        // and every token stays valid until the process stops.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(c, "id"));
        return ok(message).with("api_token", token).with("customer", publicCustomer(c)).with("mobile_no_verified", 1);
    }

    private Res changePassword(Req r) {
        String password = r.need("password");
        if (password.length() < 6) throw new Fail("The password must have at least 6 characters");
        JsonObject c = customerByToken(r.auth);
        if (c == null) {
            String mobile = r.need("mobile_no");
            if (!resetAllowed.remove(mobile)) throw new Fail("Verify the OTP sent to " + mobile + " first");
            c = customerByMobile(mobile);
        }
        c.addProperty("password", password);
        return ok("Password changed");
    }

    private Res updateCustomer(Req r) {
        String name = r.need("name"), mobile = r.need("mobile_no");
        JsonObject other = customerByMobile(mobile);
        if (other != null && other != r.customer) throw new Fail(mobile + " belongs to another account");
        checkOtp(mobile, r.s("otp"));
        put(r.customer, "name", name, "mobile_no", mobile, "mobile_no_verified", 1);
        return ok("Profile updated").with("customer", publicCustomer(r.customer));
    }

    private String sendOtp(String mobile) {
        // No message leaves the process: the code is only printed to standard output and
        // remembered for lastOtp(). %06d keeps leading zeros, so a draw of 42 becomes 000042.
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        otps.put(mobile, code);
        lastOtps.put(mobile, code);
        otpExpiry.put(mobile, LocalDateTime.now().plusMinutes(OTP_MINUTES));
        System.out.println("OTP for " + mobile + ": " + code);
        return mobile;
    }

    private void checkOtp(String mobile, String otp) {
        if (otp == null || !otp.equals(otps.get(mobile))) throw new Fail("Invalid OTP");
        if (otpExpiry.get(mobile).isBefore(LocalDateTime.now())) throw new Fail("The OTP has expired: ask for a new one");
        otps.remove(mobile);
    }

    private JsonObject customerByMobile(String mobile) {
        for (JsonObject c : customers) if (mobile.equals(str(c, "mobile_no"))) return c;
        return null;
    }

    private JsonObject customerByToken(String auth) {
        if (auth == null) return null;
        String token = auth.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        Integer id = tokens.get(token);
        return id == null ? null : find(customers, id, "Customer");
    }

    private static JsonObject publicCustomer(JsonObject c) {
        return copy(c, "id", "name", "email", "mobile_no", "referral_code");
    }

    private Res registerDevice(Req r) {
        JsonObject device = new JsonObject();
        for (Map.Entry<String, String> e : r.f.entrySet()) {
            if (e.getKey().startsWith("device[")) device.addProperty(e.getKey().substring(7, e.getKey().length() - 1), e.getValue());
        }
        put(device, "type", r.s("type"), "token", r.s("token"), "customer_id", num(r.customer, "id"));
        devices.put(r.s("device_id") == null ? str(device, "device_id") : r.s("device_id"), device);
        JsonObject update = seed.getAsJsonObject("app_update");
        int sent = (int) r.d("device[app_version_code]", 0);
        int level = sent < num(update, "min_version_code") ? 1 : sent < num(update, "latest_version_code") ? 2 : 0;
        Res res = ok("Device registered").with("app_update", level);
        return level == 0 ? res : res.with("app_update_message", str(update, "message")).with("link", str(update, "link"));
    }

    /** Test hook: the device last registered under this device id, as kept here; null if none. */
    public synchronized JsonObject device(String deviceId) {
        return devices.get(deviceId);
    }

    /** Test hook: app version codes below min get a forced update (1), below latest an optional one (2). */
    public synchronized void setAppUpdate(int minVersionCode, int latestVersionCode) {
        put(seed.getAsJsonObject("app_update"), "min_version_code", minVersionCode, "latest_version_code", latestVersionCode);
    }

    // ---- catalogue ----

    private JsonObject store(Req r) {
        String id = r.body != null ? str(r.body, "store_id") : r.s("store_id");
        if (id == null) throw new Fail("store id is required");
        try {
            return find(stores, (int) Double.parseDouble(id), "Store");
        } catch (NumberFormatException e) {
            throw new Fail("Store not found");
        }
    }

    private Res storeHome(Req r) {
        JsonObject store = store(r);
        int sid = num(store, "id");
        JsonArray plain = new JsonArray(), combos = new JsonArray(), sections = new JsonArray();
        for (JsonObject o : byStore(offers, sid)) ("combo".equals(str(o, "type")) ? combos : plain).add(o);
        for (JsonObject s : byStore(objs(seed, "sections"), sid)) {
            JsonArray list = new JsonArray();
            for (JsonElement id : s.getAsJsonArray("product_ids")) list.add(product(find(products, id.getAsInt(), "Product"), r.customer));
            sections.add(obj("name", str(s, "name"), "products", list));
        }
        return ok(null).with("data", obj("offers", plain, "promotions", combos, "categories", categoriesOf(store, false, r.customer),
                "product_sections", sections));
    }

    private Res catalog(Req r) {
        JsonObject store = store(r);
        JsonArray list = new JsonArray();
        for (JsonObject p : storeProducts(num(store, "id"))) list.add(product(p, r.customer));
        return ok(null).with("data", obj("offers", array(byStore(offers, num(store, "id"))),
                "categories", categoriesOf(store, false, r.customer), "products", list));
    }

    private JsonArray categoriesOf(JsonObject store, boolean withProducts, JsonObject customer) {
        JsonArray out = new JsonArray();
        for (JsonObject c : byStore(categories, num(store, "id"))) {
            JsonObject o = copy(c, "id", "title", "subtitle", "image_path", "subcategories");
            for (JsonObject s : objs(o, "subcategories")) s.add("products", productsIn(num(store, "id"), num(s, "id"), null, customer));
            if (withProducts) o.add("products", productsIn(num(store, "id"), num(c, "id"), null, customer));
            out.add(o);
        }
        return out;
    }

    private Res subcategories(Req r) {
        JsonObject store = store(r);
        JsonObject category = null;
        for (JsonObject c : byStore(categories, num(store, "id"))) if (num(c, "id") == r.i("category_id")) category = c;
        if (category == null) throw new Fail("Category not found");
        JsonArray out = new JsonArray(), all = new JsonArray();
        List<JsonObject> subs = objs(category, "subcategories");
        if (subs.isEmpty()) subs.add(category);
        for (JsonObject s : subs) {
            JsonArray list = productsIn(num(store, "id"), num(s, "id"), null, r.customer);
            all.addAll(list);
            out.add(obj("id", num(s, "id"), "title", str(s, "title"), "subtitle", str(s, "subtitle"), "products", list));
        }
        return ok(null).with("categories", out).with("filters", obj("brands", brandsOf(all)));
    }

    private Res products(Req r) {
        JsonObject store = store(r);
        String cat = r.s("category_id");
        JsonArray all = productsIn(num(store, "id"), cat == null ? 0 : (int) r.d("category_id", 0), r.s("query"), r.customer);
        int offset = Math.max(0, (int) r.d("offset", 0)), limit = (int) r.d("limit", all.size());
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && page.size() < limit; i++) page.add(all.get(i));
        return ok(null).with("products", page).with("total", all.size()).with("filters", obj("brands", brandsOf(all)));
    }

    /** The store's products of a category (or one of its subcategories; 0 = all) matching the query, case-insensitive. */
    private JsonArray productsIn(int storeId, int categoryId, String query, JsonObject customer) {
        JsonArray out = new JsonArray();
        String q = query == null ? null : query.toLowerCase(Locale.ROOT);
        for (JsonObject p : storeProducts(storeId)) {
            JsonObject full = product(p, customer);
            JsonObject parent = parentCategory(num(p, "category_id"));
            boolean inCategory = categoryId == 0 || num(p, "category_id") == categoryId || (parent != null && num(parent, "id") == categoryId);
            String text = (str(p, "title") + " " + str(p, "subtitle") + " " + str(p, "description") + " " + str(full, "brand_name") + " "
                    + str(full, "category_title")).toLowerCase(Locale.ROOT);
            if (inCategory && (q == null || text.contains(q))) out.add(full);
        }
        return out;
    }

    private List<JsonObject> storeProducts(int storeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : byStore(products, storeId)) if (num(p, "variant_of") == 0) out.add(p);
        return out;
    }

    /** A product as the app reads it: the seed record plus its category, brand, variants and favourite mark. */
    private JsonObject product(JsonObject p, JsonObject customer) {
        JsonObject o = p.deepCopy();
        JsonObject cat = category(num(p, "category_id")), parent = parentCategory(num(p, "category_id"));
        if (cat != null) {
            put(o, "category_title", str(cat, "title"), "category_subtitle", str(cat, "subtitle"));
            String image = str(cat, "image_path") != null ? str(cat, "image_path") : parent == null ? null : str(parent, "image_path");
            put(o, "category_image", image);
        }
        for (JsonObject b : objs(seed, "brands")) if (num(b, "id") == num(p, "brand_id")) o.addProperty("brand_name", str(b, "name"));
        JsonArray variants = new JsonArray();
        for (JsonObject v : products) if (num(v, "variant_of") == num(p, "id")) variants.add(product(v, customer));
        if (variants.size() > 0) o.add("variants", variants);
        o.addProperty("is_favourite", favourites.contains(num(customer, "id") + ":" + num(p, "id")) ? 1 : 0);
        return o;
    }

    private JsonObject category(int id) {
        for (JsonObject c : categories) {
            if (num(c, "id") == id) return c;
            for (JsonObject s : objs(c, "subcategories")) if (num(s, "id") == id) return s;
        }
        return null;
    }

    private JsonObject parentCategory(int id) {
        for (JsonObject c : categories) for (JsonObject s : objs(c, "subcategories")) if (num(s, "id") == id) return c;
        return null;
    }

    private JsonArray brandsOf(JsonArray list) {
        JsonArray out = new JsonArray();
        Set<Integer> seen = new HashSet<>();
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "brand_id") > 0 && seen.add(num(p, "brand_id"))) out.add(obj("id", num(p, "brand_id"), "name", str(p, "brand_name")));
        }
        return out;
    }

    private Res favourite(Req r) {
        JsonObject p = find(products, r.i("product_id"), "Product");
        String key = num(r.customer, "id") + ":" + num(p, "id");
        if (r.i("is_favourite") == 1) {
            favourites.add(key);
            return ok(str(p, "title") + " added to your favourites");
        }
        favourites.remove(key);
        return ok(str(p, "title") + " removed from your favourites");
    }

    // ---- offers and coupons ----

    private Res offerList(Req r) {
        if (r.s("store_id") == null) return ok(null).with("offers", array(offers));
        return ok(null).with("offers", array(byStore(offers, num(store(r), "id"))));
    }

    private Res offerProducts(Req r) {
        JsonObject offer = find(offers, r.i("offer_id"), "Offer");
        JsonArray list = new JsonArray();
        for (JsonElement id : arr(offer, "product_ids")) list.add(product(find(products, id.getAsInt(), "Product"), r.customer));
        return ok(null).with("products", list);
    }

    /** A combo offer goes into the cart as one line whose products are the picks; prices come from the seed. */
    private Res applyOffer(Req r) {
        if (r.body == null) throw new Fail(400, "A JSON body is expected");
        JsonObject store = store(r);
        JsonArray picks = arr(r.body, "products");
        if (picks.size() == 0) throw new Fail("Pick the products of the offer");
        JsonObject offer = find(offers, num(picks.get(0).getAsJsonObject(), "offer_id"), "Offer");
        if (!"combo".equals(str(offer, "type")) || num(offer, "store_id") != num(store, "id")) throw new Fail("This offer is not available here");
        Set<Integer> allowed = new HashSet<>();
        for (JsonElement id : arr(offer, "product_ids")) allowed.add(id.getAsInt());
        JsonArray children = new JsonArray();
        double value = 0;
        for (JsonElement e : picks) {
            JsonObject pick = e.getAsJsonObject();
            JsonObject p = find(products, num(pick, "id"), "Product");
            if (num(pick, "offer_id") != num(offer, "id") || !allowed.contains(num(p, "id"))) {
                throw new Fail(str(p, "title") + " is not part of " + str(offer, "title"));
            }
            Map<Integer, Integer> chosen = new LinkedHashMap<>();
            for (JsonElement a : arr(pick, "addons")) chosen.put(num(a.getAsJsonObject(), "id"), Math.max(1, num(a.getAsJsonObject(), "qty")));
            JsonObject child = obj("product_id", num(p, "id"), "quantity", 1, "addons", addonRows(p, chosen));
            value += unitPrice(child)[0];
            children.add(child);
        }
        int qty = children.size();
        if (num(offer, "min_order_quantity") > 0 && qty < num(offer, "min_order_quantity")) {
            throw new Fail("Pick at least " + num(offer, "min_order_quantity") + " products for " + str(offer, "title"));
        }
        if (num(offer, "max_order_quantity") > 0 && qty > num(offer, "max_order_quantity")) {
            throw new Fail("Pick at most " + num(offer, "max_order_quantity") + " products for " + str(offer, "title"));
        }
        if (dbl(offer, "min_order_value") > 0 && value < dbl(offer, "min_order_value")) {
            throw new Fail("Pick products worth at least " + money(dbl(offer, "min_order_value")) + " for " + str(offer, "title"));
        }
        CartState cart = cart(r.customer, store);
        int id = nextId();
        cart.lines.put(id, obj("id", id, "offer_id", num(offer, "id"), "quantity", 1, "products", children));
        return ok(str(offer, "title") + " added to your cart").with("cart", totals(r.customer, store, cart).cart);
    }

    private List<JsonObject> activeCoupons(JsonObject store) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : byStore(coupons, num(store, "id"))) {
            if (str(c, "valid_till") == null || !LocalDate.parse(str(c, "valid_till")).isBefore(LocalDate.now())) out.add(c);
        }
        return out;
    }

    private Res couponList(Req r) {
        return ok(null).with("coupons", array(activeCoupons(store(r))));
    }

    private Res applyCoupon(Req r) {
        JsonObject store = store(r);
        String code = r.need("coupon_code");
        JsonObject coupon = null;
        for (JsonObject c : byStore(coupons, num(store, "id"))) if (code.equalsIgnoreCase(str(c, "code"))) coupon = c;
        if (coupon == null) throw new Fail("Invalid coupon code " + code);
        if (!activeCoupons(store).contains(coupon)) throw new Fail("Coupon " + str(coupon, "code") + " has expired");
        CartState cart = cart(r.customer, store);
        if (cart.lines.isEmpty()) throw new Fail("Add items to your cart first");
        double sub = totals(r.customer, store, cart).sub;
        if (sub < dbl(coupon, "min_order_value")) {
            throw new Fail("Add items worth " + money(dbl(coupon, "min_order_value") - sub) + " more to use " + str(coupon, "code"));
        }
        cart.coupon = str(coupon, "code");
        return ok("Coupon " + cart.coupon + " applied").with("cart", totals(r.customer, store, cart).cart);
    }

    private Res removeCoupon(Req r) {
        JsonObject store = store(r);
        CartState cart = cart(r.customer, store);
        cart.coupon = null;
        return ok("Coupon removed").with("cart", totals(r.customer, store, cart).cart);
    }

    // ---- cart ----

    private CartState cart(JsonObject customer, JsonObject store) {
        String key = num(customer, "id") + ":" + num(store, "id");
        if (!carts.containsKey(key)) carts.put(key, new CartState());
        return carts.get(key);
    }

    /** Answers the cart after taking the checkout choices the call carries (they come together with the tip). */
    private Res cartCall(Req r, String message) {
        JsonObject store = store(r);
        CartState cart = cart(r.customer, store);
        if (r.f.containsKey("tip")) {
            cart.tip = Math.max(0, r.d("tip", 0));
            cart.useReward = "1".equals(r.s("use_reward"));
            cart.addressId = r.s("address_id");
        }
        if (r.s("delivery_type") != null) cart.deliveryType = r.s("delivery_type").toLowerCase(Locale.ROOT);
        return ok(message).with("cart", totals(r.customer, store, cart).cart);
    }

    private Res addToCart(Req r) {
        JsonObject store = store(r);
        JsonObject p = find(products, r.i("product_id"), "Product");
        if (num(p, "store_id") != num(store, "id")) throw new Fail(str(p, "title") + " is not sold at " + str(store, "name"));
        int qty = r.i("quantity");
        if (qty < 1) throw new Fail("quantity must be at least 1");
        Map<Integer, Map<String, String>> byIndex = new TreeMap<>();
        for (Map.Entry<String, String> e : r.f.entrySet()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("addons\\[(\\d+)]\\[(\\w+)]").matcher(e.getKey());
            if (m.matches()) {
                Integer i = Integer.valueOf(m.group(1));
                if (!byIndex.containsKey(i)) byIndex.put(i, new HashMap<String, String>());
                byIndex.get(i).put(m.group(2), e.getValue());
            }
        }
        Map<Integer, Integer> chosen = new LinkedHashMap<>();
        for (Map<String, String> a : byIndex.values()) {
            int q = a.get("qty") == null ? 1 : (int) Double.parseDouble(a.get("qty"));
            chosen.put(Integer.valueOf(a.get("id")), Math.max(1, q));
        }
        JsonArray rows = addonRows(p, chosen);
        CartState cart = cart(r.customer, store);
        JsonObject line = null;
        for (JsonObject l : cart.lines.values()) {
            if (num(l, "product_id") == num(p, "id") && !l.has("offer_id") && l.get("addons").equals(rows)) line = l;
        }
        if (line == null) {
            int id = nextId();
            line = obj("id", id, "product_id", num(p, "id"), "quantity", 0, "addons", rows);
            cart.lines.put(id, line);
        }
        setQuantity(cart, line, num(line, "quantity") + qty);
        return cartCall(r, str(p, "title") + " added to your cart");
    }

    private Res changeQuantity(Req r, int delta) {
        CartState cart = cart(r.customer, store(r));
        JsonObject line = cart.lines.get(r.i("id"));
        if (line == null) throw new Fail("This item is no longer in your cart");
        setQuantity(cart, line, num(line, "quantity") + delta);
        return cartCall(r, null);
    }

    private void setQuantity(CartState cart, JsonObject line, int qty) {
        if (qty <= 0) {
            cart.lines.remove(num(line, "id"));
            return;
        }
        if (line.has("product_id")) {
            JsonObject p = find(products, num(line, "product_id"), "Product");
            if (num(p, "limit") > 0 && qty > num(p, "limit")) throw new Fail("You can order at most " + num(p, "limit") + " of " + str(p, "title"));
        }
        line.addProperty("quantity", qty);
    }

    /** Removes a cart line; with the id of one of the customer's orders it cancels that order instead. */
    private Res removeCartItem(Req r) {
        JsonObject store = store(r);
        CartState cart = cart(r.customer, store);
        int id = r.i("id");
        if (cart.lines.remove(id) != null) return cartCall(r, "Item removed from your cart");
        for (OrderRec o : orders) {
            if (num(o.json, "id") == id && o.customerId == num(r.customer, "id")) {
                String status = str(o.json, "status");
                if (status.equals("delivered") || status.equals("cancelled")) throw new Fail("Order #" + id + " is already " + status);
                o.json.addProperty("status", "cancelled");
                if (o.pointsUsed > 0) reward(o.customerId, o.storeId, "Refund for cancelled order #" + id, o.pointsUsed);
                return ok("Order #" + id + " cancelled").with("order", o.json);
            }
        }
        throw new Fail("This item is no longer in your cart");
    }

    /** With the id of one of the customer's orders, puts its items back into the cart (repeat order). */
    private Res proceed(Req r) {
        JsonObject store = store(r);
        CartState cart = cart(r.customer, store);
        int id = r.i("cart_id");
        for (OrderRec o : orders) {
            if (num(o.json, "id") != id || o.customerId != num(r.customer, "id")) continue;
            if (o.lines == null) throw new Fail("A pickup-and-drop order cannot be repeated");
            if (o.storeId != num(store, "id")) throw new Fail("Order #" + id + " was placed at " + str(find(stores, o.storeId, "Store"), "name"));
            for (JsonElement e : o.lines) {
                JsonObject line = e.getAsJsonObject().deepCopy();
                int lineId = nextId();
                line.addProperty("id", lineId);
                cart.lines.put(lineId, line);
            }
            return ok("The items of order #" + id + " are in your cart").with("cart", totals(r.customer, store, cart).cart);
        }
        return ok(null).with("cart", totals(r.customer, store, cart).cart);
    }

    /** Validates the chosen addons (id -> qty) against the product's groups and prices them from the seed. */
    private JsonArray addonRows(JsonObject p, Map<Integer, Integer> chosen) {
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, Integer> c : chosen.entrySet()) {
            JsonObject row = null;
            for (JsonObject g : objs(p, "addon_groups")) {
                for (JsonObject a : objs(g, "product_addon")) {
                    if (num(a, "id") != c.getKey()) continue;
                    if (num(a, "changeable_qty") != 1 && c.getValue() > 1) throw new Fail(str(a, "name") + " can be added only once");
                    row = obj("id", num(a, "id"), "product_addon_group_id", num(g, "id"), "name", str(a, "name"), "price", dbl(a, "price"),
                            "qty", c.getValue(), "total", r2(dbl(a, "price") * c.getValue()));
                }
            }
            if (row == null) throw new Fail(str(p, "title") + " has no option " + c.getKey());
            rows.add(row);
        }
        for (JsonObject g : objs(p, "addon_groups")) {
            int n = 0;
            for (JsonObject row : rows) if (num(row, "product_addon_group_id") == num(g, "id")) n++;
            if ("one".equalsIgnoreCase(str(g, "select")) && n > 1) throw new Fail("Choose only one " + str(g, "name"));
            if (num(g, "limit") > 0 && n > num(g, "limit")) throw new Fail("Choose at most " + num(g, "limit") + " of " + str(g, "name"));
        }
        rows.sort((a, b) -> num(a, "product_addon_group_id") != num(b, "product_addon_group_id")
                ? num(a, "product_addon_group_id") - num(b, "product_addon_group_id") : str(a, "name").compareTo(str(b, "name")));
        return array(rows);
    }

    /** Unit selling price and unit mrp of a line (a combo line sums its products), addons included. */
    private double[] unitPrice(JsonObject line) {
        double price = 0, mrp = 0;
        if (line.has("products")) {
            for (JsonElement e : line.getAsJsonArray("products")) {
                double[] c = unitPrice(e.getAsJsonObject());
                price += c[0];
                mrp += c[1];
            }
            return new double[]{r2(price), r2(mrp)};
        }
        JsonObject p = find(products, num(line, "product_id"), "Product");
        for (JsonElement a : arr(line, "addons")) price += dbl(a.getAsJsonObject(), "total");
        return new double[]{r2(dbl(p, "selling_price") + price), r2(dbl(p, "mrp") + price)};
    }

    private JsonObject cartItem(JsonObject line) {
        double[] unit = unitPrice(line);
        JsonObject attributes = obj("mrp", unit[1], "is_combo", line.has("offer_id") ? 1 : 0);
        String name, subTitle;
        if (line.has("offer_id")) {
            JsonObject offer = find(offers, num(line, "offer_id"), "Offer");
            name = str(offer, "title");
            subTitle = str(offer, "description");
            JsonArray children = new JsonArray();
            for (JsonElement e : line.getAsJsonArray("products")) children.add(cartItem(e.getAsJsonObject()));
            put(attributes, "product_id", 0, "offer_id", num(offer, "id"), "products", children);
        } else {
            JsonObject p = find(products, num(line, "product_id"), "Product");
            name = str(p, "title");
            subTitle = str(p, "subtitle");
            JsonArray addons = new JsonArray();
            for (JsonElement a : arr(line, "addons")) addons.add(copy(a.getAsJsonObject(), "id", "name", "qty", "price"));
            put(attributes, "product_id", num(p, "id"), "addons", addons);
        }
        return obj("id", num(line, "id"), "name", name, "sub_title", subTitle, "price", unit[0], "quantity", num(line, "quantity"),
                "attributes", attributes);
    }

    /** Prices the cart from the seed: lines, offer and coupon discounts, taxes, delivery charge, tip and reward points. */
    private Totals totals(JsonObject customer, JsonObject store, CartState s) {
        Totals t = new Totals();
        JsonObject config = store.getAsJsonObject("config");
        JsonObject items = new JsonObject();
        double comboDiscount = 0;
        for (JsonObject line : s.lines.values()) {
            double lineTotal = unitPrice(line)[0] * num(line, "quantity");
            t.sub += lineTotal;
            if (line.has("offer_id")) {
                JsonObject offer = find(offers, num(line, "offer_id"), "Offer");
                double max = dbl(offer, "max_order_value") > 0 ? dbl(offer, "max_order_value") * num(line, "quantity") : lineTotal;
                comboDiscount += Math.min(lineTotal, max) * dbl(offer, "discount_percent") / 100;
            }
            items.add(String.valueOf(num(line, "id")), cartItem(line));
        }
        t.sub = r2(t.sub);
        double best = 0;
        for (JsonObject o : byStore(offers, num(store, "id"))) {
            if (!"combo".equals(str(o, "type")) && !s.lines.isEmpty() && t.sub >= dbl(o, "min_order_value")) {
                double d = t.sub * dbl(o, "discount_percent") / 100;
                best = Math.max(best, dbl(o, "max_discount") > 0 ? Math.min(d, dbl(o, "max_discount")) : d);
            }
        }
        t.offer = r2(Math.min(t.sub, comboDiscount + best));
        JsonObject coupon = null;
        for (JsonObject c : activeCoupons(store)) if (c.get("code").getAsString().equals(s.coupon)) coupon = c;
        if (coupon == null || t.sub < dbl(coupon, "min_order_value")) {
            s.coupon = null;
        } else {
            double base = t.sub - t.offer, d = "percent".equals(str(coupon, "type")) ? base * dbl(coupon, "value") / 100 : dbl(coupon, "value");
            if (dbl(coupon, "max_discount") > 0) d = Math.min(d, dbl(coupon, "max_discount"));
            t.coupon = r2(Math.min(base, d));
        }
        for (JsonObject tax : objs(store, "taxes")) {
            double amount = r2((t.sub - t.offer - t.coupon) * dbl(tax, "rate") / 100);
            t.tax += amount;
            t.taxes.add(obj("name", str(tax, "name") + " (" + fmt(dbl(tax, "rate")) + "%)", "amount", money(amount)));
        }
        t.type = s.deliveryType != null ? s.deliveryType : config.get("enable_delivery").getAsBoolean() ? "delivery" : "pickup";
        if (t.type.equals("delivery") && !config.get("enable_delivery").getAsBoolean()) t.type = "pickup";
        if (t.type.equals("pickup") && !config.get("enable_pickup").getAsBoolean()) t.type = "delivery";
        if (t.type.equals("delivery")) {
            for (JsonObject a : addresses) {
                if (String.valueOf(num(a, "id")).equals(s.addressId) && num(a, "customer_id") == num(customer, "id")) t.address = a;
            }
            t.delivery = s.lines.isEmpty() ? 0 : t.address == null ? dbl(store, "shipping_charges")
                    : deliveryCharge(store, metres(dbl(store, "latitude"), dbl(store, "longitude"), dbl(t.address, "latitude"), dbl(t.address, "longitude")));
            t.tip = r2(s.tip);
        }
        for (JsonObject tr : rewards) if (num(tr, "customer_id") == num(customer, "id") && num(tr, "store_id") == num(store, "id")) t.balance += dbl(tr, "amount");
        double payable = r2(t.sub - t.offer - t.coupon + t.tax + t.delivery + t.tip);
        if (s.useReward && t.balance > 0 && dbl(store, "reward_value") > 0) {
            t.reward = r2(Math.min(payable, t.balance * dbl(store, "reward_value")));
            t.pointsUsed = r2(t.reward / dbl(store, "reward_value"));
        }
        t.total = r2(payable - t.reward);
        put(t.cart, "items", items, "sub_total", t.sub, "total", t.total, "delivery_type", t.type, "taxes", t.taxes,
                "immediate", config.get("show_timeslot").getAsBoolean() ? 0 : 1, "current_timeslot", currentSlot(store));
        if (t.offer > 0) t.cart.addProperty("offer_discount", money(t.offer));
        if (coupon != null) put(t.cart, "coupon_code", str(coupon, "code"), "coupon_discount", money(t.coupon));
        if (t.type.equals("delivery")) t.cart.addProperty("delivery_charges", money(t.delivery));
        if (t.tip > 0) t.cart.addProperty("order_tip", money(t.tip));
        if (t.balance > 0) t.cart.addProperty("reward_points", r2(t.balance));
        if (t.reward > 0) t.cart.addProperty("reward_usage", t.reward);
        return t;
    }

    /** The first distance band longer than the trip (or the last band); the flat charge when there are none or no distance. */
    private static double deliveryCharge(JsonObject store, double metres) {
        double charge = dbl(store, "shipping_charges");
        if (metres <= 0) return charge;
        for (JsonObject band : objs(store, "shipping_distance_charges")) {
            charge = dbl(band, "amount");
            if (dbl(band, "distance") > metres) break;
        }
        return charge;
    }

    // ---- time slots ----

    /** Delivery slots of the next days from the store's hours; a slot too soon for the delivery time is disabled. */
    private JsonArray timeslots(JsonObject store) {
        JsonArray days = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        int lead = store.getAsJsonObject("config").get("delivery_time").getAsInt(), step = num(store, "slot_minutes");
        int open = LocalTime.parse(str(store, "opening_time")).toSecondOfDay() / 60, close = LocalTime.parse(str(store, "closing_time")).toSecondOfDay() / 60;
        for (int d = 0; d < num(store, "timeslot_days"); d++) {
            LocalDate date = now.toLocalDate().plusDays(d);
            boolean closed = false;
            for (JsonElement c : arr(store, "closed_days")) closed |= c.getAsString().equalsIgnoreCase(date.getDayOfWeek().name());
            JsonArray slots = new JsonArray();
            boolean allOff = true;
            for (int m = open; m + step <= close; m += step) {
                LocalTime t = LocalTime.ofSecondOfDay(m * 60L);
                boolean off = closed || date.atTime(t).isBefore(now.plusMinutes(lead));
                allOff &= off;
                slots.add(obj("start_time", t.format(TIME), "end_time", t.plusMinutes(step).format(TIME), "disable", off));
            }
            days.add(obj("date", date.toString(), "disable", allOff, "slots", slots));
        }
        return days;
    }

    private JsonObject currentSlot(JsonObject store) {
        if (store.getAsJsonObject("config").get("show_timeslot").getAsBoolean()) {
            for (JsonElement day : timeslots(store)) {
                for (JsonElement slot : arr(day.getAsJsonObject(), "slots")) {
                    JsonObject s = slot.getAsJsonObject();
                    if (!s.get("disable").getAsBoolean()) return obj("date", str(day.getAsJsonObject(), "date"), "start_time", str(s, "start_time"), "end_time", str(s, "end_time"));
                }
            }
            return null;
        }
        LocalDateTime now = LocalDateTime.now();
        int lead = store.getAsJsonObject("config").get("delivery_time").getAsInt();
        return obj("date", now.toLocalDate().toString(), "start_time", now.format(TIME), "end_time", now.plusMinutes(lead).format(TIME));
    }

    // ---- orders ----

    private Res placeOrder(Req r) {
        JsonObject store = store(r);
        CartState cart = cart(r.customer, store);
        if (cart.lines.isEmpty()) throw new Fail("Your cart is empty");
        if (r.s("delivery_type") != null) cart.deliveryType = r.s("delivery_type").toLowerCase(Locale.ROOT);
        cart.useReward = "1".equals(r.s("use_reward"));
        cart.addressId = r.s("address_id");
        Totals t = totals(r.customer, store, cart);
        if (t.type.equals("delivery")) {
            if (t.address == null) throw new Fail("Please select a delivery address");
            double km = metres(dbl(store, "latitude"), dbl(store, "longitude"), dbl(t.address, "latitude"), dbl(t.address, "longitude")) / 1000;
            if (km > dbl(store, "service_area")) throw new Fail(str(store, "name") + " does not deliver to this address");
        }
        String date = r.need("delivery_date"), start = r.need("delivery_start_time"), end = r.need("delivery_end_time");
        if (r.d("delivery_now", 0) != 1 && store.getAsJsonObject("config").get("show_timeslot").getAsBoolean() && !slotOpen(store, date, start)) {
            throw new Fail("The selected delivery time is not available");
        }
        JsonObject payment = payment(store, r.need("payment_method"), r.s("token"), r.s("token_type"), r.customer, t.total);
        OrderRec o = newOrder(r.customer, store, t, payment);
        JsonArray products = new JsonArray();
        int count = 0;
        for (JsonObject line : cart.lines.values()) {
            products.add(orderProduct(line));
            count += num(line, "quantity");
        }
        put(o.json, "delivery_type", t.type, "delivery_date", date, "delivery_start_time", start, "delivery_end_time", end,
                "remarks", r.s("remarks"), "total_products", count, "order_products", products);
        if (t.address != null) {
            put(o.json, "shipping_name", str(t.address, "name"), "shipping_mobile_no", str(t.address, "mobile_no"),
                    "shipping_address", str(t.address, "address"), "shipping_address_type", str(t.address, "type"),
                    "shipping_landmark", str(t.address, "landmark"), "shipping_locality", str(t.address, "locality"),
                    "latitude", str(t.address, "latitude"), "longitude", str(t.address, "longitude"));
            o.from = new double[]{dbl(store, "latitude"), dbl(store, "longitude")};
            o.to = new double[]{dbl(t.address, "latitude"), dbl(t.address, "longitude")};
        }
        o.flow = t.type.equals("delivery") ? new String[]{"pending", "confirmed", "packed", "dispatched", "delivered"}
                : new String[]{"pending", "confirmed", "packed", "delivered"};
        o.lines = new JsonArray();
        for (JsonObject line : cart.lines.values()) o.lines.add(line.deepCopy());
        cart.lines.clear();
        cart.coupon = null;
        cart.tip = 0;
        cart.useReward = false;
        return ok("Order #" + num(o.json, "id") + " placed").with("order", o.json);
    }

    private Res placeSpecialOrder(Req r) {
        if (r.body == null || !r.body.has("order")) throw new Fail(400, "The order is missing");
        JsonObject b = r.body.getAsJsonObject("order");
        JsonObject store = find(stores, num(b, "store_id"), "Store");
        JsonObject pickup = b.has("pickup_address") ? b.getAsJsonObject("pickup_address") : null;
        JsonObject drop = b.has("drop_address") ? b.getAsJsonObject("drop_address") : null;
        if (pickup == null || drop == null || str(pickup, "address") == null || str(drop, "address") == null) {
            throw new Fail("Pickup and drop addresses are required");
        }
        LocalDateTime pickupTime, dropTime;
        try {
            pickupTime = LocalDateTime.parse(str(b, "pickup_time"), DATE_TIME);
            dropTime = LocalDateTime.parse(str(b, "drop_time"), DATE_TIME);
        } catch (RuntimeException e) {
            throw new Fail("Pickup and drop times are required");
        }
        if (dropTime.isBefore(pickupTime)) throw new Fail("The drop time must be after the pickup time");
        JsonArray items = arr(b, "items"), lines = new JsonArray();
        if (items.size() == 0) throw new Fail("Add at least one item");
        Totals t = new Totals();
        int count = 0;
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = find(products, num(item, "product_id"), "Product");
            int qty = num(item, "quantity");
            if (num(p, "store_id") != num(store, "id") || qty < 1) throw new Fail(str(p, "title") + " cannot be sent this way");
            t.sub += dbl(p, "selling_price") * qty;
            count += qty;
            lines.add(obj("product_name", str(p, "title"), "subtitle", str(p, "subtitle"), "qty", qty, "mrp", dbl(p, "mrp"),
                    "selling_price", dbl(p, "selling_price"), "total", r2(dbl(p, "selling_price") * qty)));
        }
        t.sub = r2(t.sub);
        t.type = "special";
        double[] from = {dbl(b, "pickup_latitude"), dbl(b, "pickup_longitude")}, to = {dbl(b, "drop_latitude"), dbl(b, "drop_longitude")};
        t.delivery = deliveryCharge(store, metres(from[0], from[1], to[0], to[1]));
        for (JsonObject tax : objs(store, "taxes")) {
            double amount = r2(t.sub * dbl(tax, "rate") / 100);
            t.tax += amount;
            t.taxes.add(obj("name", str(tax, "name") + " (" + fmt(dbl(tax, "rate")) + "%)", "amount", money(amount)));
        }
        t.total = r2(t.sub + t.tax + t.delivery);
        JsonObject payment = payment(store, str(b, "payment_method"), str(b, "token"), str(b, "token_type"), r.customer, t.total);
        OrderRec o = newOrder(r.customer, store, t, payment);
        pickup.addProperty("latitude", from[0]);
        pickup.addProperty("longitude", from[1]);
        drop.addProperty("latitude", to[0]);
        drop.addProperty("longitude", to[1]);
        put(o.json, "delivery_type", "special", "pickup_time", str(b, "pickup_time"), "drop_time", str(b, "drop_time"),
                "pickup_address", pickup.toString(), "drop_address", drop.toString(), "shipping_name", str(drop, "name"),
                "shipping_mobile_no", str(drop, "mobile_no"), "shipping_address", str(drop, "address"), "shipping_address_type", str(drop, "type"),
                "shipping_landmark", str(drop, "landmark"), "shipping_locality", str(drop, "locality"), "latitude", String.valueOf(to[0]),
                "longitude", String.valueOf(to[1]), "remarks", str(b, "remarks"), "total_products", count, "order_products", lines);
        o.from = from;
        o.to = to;
        o.flow = new String[]{"pending", "confirmed", "dispatched", "delivered"};
        return ok("Order #" + num(o.json, "id") + " placed").with("order", o.json);
    }

    private boolean slotOpen(JsonObject store, String date, String start) {
        for (JsonElement day : timeslots(store)) {
            if (!date.equals(str(day.getAsJsonObject(), "date"))) continue;
            for (JsonElement s : arr(day.getAsJsonObject(), "slots")) {
                if (start.equals(str(s.getAsJsonObject(), "start_time")) && !s.getAsJsonObject().get("disable").getAsBoolean()) return true;
            }
        }
        return false;
    }

    /** Checks the payment method against the store's gateways; a card gateway needs the token its screen returned. */
    private JsonObject payment(JsonObject store, String method, String token, String tokenType, JsonObject customer, double total) {
        if (method == null) throw new Fail("Please select a payment method");
        JsonObject gateway = null;
        for (JsonObject g : objs(store, "payment_gateways")) if (method.equalsIgnoreCase(str(g, "name"))) gateway = g;
        if (method.equalsIgnoreCase("cod") && (gateway != null || total <= 0)) return obj("payment_method", "cod", "gateway_name", "cod");
        if (gateway == null) throw new Fail("Payment by " + method + " is not available at " + str(store, "name"));
        // For any token type other than saved, a non-null token is all that is checked. The token
        // is not sent anywhere and the total is never charged.
        if (token == null) throw new Fail("The payment was not completed");
        if ("saved".equals(tokenType)) {
            own(cards, token, customer);
            if (!approveSavedCards) throw new Fail("Your card was declined.");
        }
        return obj("payment_method", "online_payment", "gateway_name", str(gateway, "name"), "token_type", tokenType);
    }

    private OrderRec newOrder(JsonObject customer, JsonObject store, Totals t, JsonObject payment) {
        OrderRec o = new OrderRec();
        o.customerId = num(customer, "id");
        o.storeId = num(store, "id");
        int id = nextId();
        JsonArray totals = new JsonArray();
        totals.add(total("sub_total", "Sub Total", t.sub));
        if (t.offer > 0) totals.add(total("offer_discount", "Offer Discount", t.offer));
        if (t.coupon > 0) totals.add(total("coupon_discount", "Coupon Discount", t.coupon));
        for (JsonElement tax : t.taxes) totals.add(obj("name", "tax", "display_name", str(tax.getAsJsonObject(), "name"), "amount", str(tax.getAsJsonObject(), "amount")));
        if (!t.type.equals("pickup")) totals.add(total("delivery_charges", "Delivery Charges", t.delivery));
        if (t.tip > 0) totals.add(total("order_tip", "Tip", t.tip));
        if (t.reward > 0) totals.add(total("reward_usage", "Reward Points", t.reward));
        totals.add(total("total", "Total", t.total));
        o.json = obj("id", id, "order_id", id, "store_id", o.storeId, "status", "pending", "order_placed_at", LocalDateTime.now().format(DATE_TIME),
                "store_name", str(store, "name"), "store_mobile_no", str(store, "mobile_no"), "store_landline_no", str(store, "landline_no"),
                "store_latitude", str(store, "latitude"), "store_longitude", str(store, "longitude"), "runner_id", 0,
                "order_totals", totals, "order_payment", array(java.util.Collections.singletonList(payment)));
        o.pointsUsed = t.pointsUsed;
        o.earn = Math.floor((t.sub - t.offer - t.coupon) * dbl(store, "reward_rate"));
        if (t.pointsUsed > 0) reward(o.customerId, o.storeId, "Redeemed on order #" + id, -t.pointsUsed);
        orders.add(o);
        return o;
    }

    private static JsonObject total(String name, String display, double amount) {
        return obj("name", name, "display_name", display, "amount", money(amount));
    }

    private JsonObject orderProduct(JsonObject line) {
        double[] unit = unitPrice(line);
        int qty = num(line, "quantity");
        JsonObject o = obj("qty", qty, "mrp", unit[1], "selling_price", unit[0], "total", r2(unit[0] * qty));
        if (line.has("offer_id")) {
            JsonObject offer = find(offers, num(line, "offer_id"), "Offer");
            JsonArray children = new JsonArray();
            for (JsonElement e : line.getAsJsonArray("products")) children.add(orderProduct(e.getAsJsonObject()));
            put(o, "product_name", str(offer, "title"), "subtitle", str(offer, "description"), "products", children);
        } else {
            JsonObject p = find(products, num(line, "product_id"), "Product");
            put(o, "product_id", num(p, "id"), "product_name", str(p, "title"), "subtitle", str(p, "subtitle"), "product_addon", arr(line, "addons"));
        }
        return o;
    }

    private OrderRec order(Req r, int id) {
        for (OrderRec o : orders) if (num(o.json, "id") == id && o.customerId == num(r.customer, "id")) return o;
        throw new Fail("Order #" + id + " not found");
    }

    private Res orderList(Req r) {
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).customerId == num(r.customer, "id") && (r.d("latest", 0) != 1 || list.size() == 0)) list.add(orders.get(i).json);
        }
        return ok(null).with("orders", list);
    }

    /** Each call moves the order one step along its flow; a runner is assigned at dispatch and reaches the address on delivery. */
    private Res track(Req r) {
        OrderRec o = order(r, r.i("order_id"));
        String status = str(o.json, "status");
        // Status moves only when this call is made: nothing advances an order on a timer. For
        // example, a delivery order needs four calls to go from pending to delivered.
        if (!status.equals("cancelled") && o.step < o.flow.length - 1) {
            status = o.flow[++o.step];
            o.json.addProperty("status", status);
            if (status.equals("dispatched")) {
                List<JsonObject> staff = byStore(runners, o.storeId).isEmpty() ? runners : byStore(runners, o.storeId);
                JsonObject runner = staff.get(orders.indexOf(o) % staff.size());
                o.json.addProperty("runner_id", num(runner, "id"));
                o.json.add("runner", obj("id", num(runner, "id"), "name", str(runner, "name"), "mobile_no", str(runner, "mobile_no"),
                        "latitude", o.from[0], "longitude", o.from[1], "angle", r2(bearing(o.from, o.to))));
            }
            if (status.equals("delivered")) {
                if (o.json.has("runner")) put(o.json.getAsJsonObject("runner"), "latitude", o.to[0], "longitude", o.to[1]);
                if (o.earn > 0) reward(o.customerId, o.storeId, "Earned on order #" + num(o.json, "id"), o.earn);
            }
        }
        Res res = ok(null).with("order_status", status).with("order", o.json);
        return o.json.has("runner") ? res.with("runner", o.json.get("runner")) : res;
    }

    // ---- addresses, geocoding, cards, rewards ----

    /** Create; with _method PUT update; with _method DELETE delete. */
    private Res address(Req r) {
        String method = r.s("_method") == null ? "POST" : r.s("_method").toUpperCase(Locale.ROOT);
        if (method.equals("DELETE")) {
            JsonObject a = own(addresses, r.i("id"), r, "Address");
            addresses.remove(a);
            return ok("Address deleted");
        }
        JsonObject a = method.equals("PUT") ? own(addresses, r.i("id"), r, "Address") : obj("customer_id", num(r.customer, "id"));
        a.remove("landmark");
        a.remove("locality");
        double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Fail("Pick the location on the map");
        put(a, "name", r.need("name"), "mobile_no", r.need("mobile_no"), "address", r.need("address"), "landmark", r.s("landmark"),
                "locality", r.s("locality"), "type", r.s("type") == null ? "Other" : r.s("type"), "latitude", lat, "longitude", lng);
        JsonObject place = nearest(objs(seed, "localities"), lat, lng);
        put(a, "city", str(place, "city"), "state", str(place, "state"), "pincode", str(place, "pincode"));
        if (!a.has("id")) {
            a.addProperty("id", nextId());
            addresses.add(a);
        }
        return ok(method.equals("PUT") ? "Address updated" : "Address saved").with("address", a);
    }

    /** Describes a point by the nearest landmark (or store) and locality of the seed. */
    private Res reverseGeocode(Req r) {
        double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Fail("latitude and longitude are required");
        List<JsonObject> marks = objs(seed, "landmarks");
        marks.addAll(stores);
        JsonObject mark = nearest(marks, lat, lng), place = nearest(objs(seed, "localities"), lat, lng);
        double[] at = {dbl(mark, "latitude"), dbl(mark, "longitude")};
        long m = Math.round(metres(at[0], at[1], lat, lng) / 10) * 10;
        String[] compass = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        String where = m < 20 ? "At " + str(mark, "name") : m + " m " + compass[(int) Math.round(bearing(at, new double[]{lat, lng}) / 45) % 8] + " of " + str(mark, "name");
        String formatted = where + ", " + str(place, "name") + ", " + str(place, "city") + ", " + str(place, "state") + " " + str(place, "pincode");
        return ok(null).with("address", obj("formatted_address", formatted, "address", where, "landmark", str(mark, "name"),
                "locality", str(place, "name"), "city", str(place, "city"), "state", str(place, "state"), "pincode", str(place, "pincode"),
                "latitude", lat, "longitude", lng));
    }

    private Res deleteCard(Req r) {
        cards.remove(own(cards, r.need("card_id"), r.customer));
        return ok("Card deleted");
    }

    private void reward(int customerId, int storeId, String title, double points) {
        rewards.add(obj("customer_id", customerId, "store_id", storeId, "title", title, "date", LocalDate.now().toString(), "amount", r2(points)));
    }

    private Res rewardList(Req r) {
        int sid = num(store(r), "id");
        JsonArray list = new JsonArray();
        double balance = 0;
        for (int i = rewards.size() - 1; i >= 0; i--) {
            JsonObject t = rewards.get(i);
            if (num(t, "customer_id") == num(r.customer, "id") && num(t, "store_id") == sid) {
                list.add(copy(t, "title", "date", "amount"));
                balance += dbl(t, "amount");
            }
        }
        return ok(null).with("transactions", list).with("reward_points", fmt(r2(balance)));
    }

    // ---- table reservations ----

    private JsonObject room(Req r, JsonObject store) {
        JsonObject room = find(rooms, r.i("room_id"), "Room");
        if (num(room, "store_id") != num(store, "id")) throw new Fail("Room not found");
        return room;
    }

    /** The room's slots on that date that still seat the guests (a past slot of today is gone). */
    private JsonArray freeSlots(JsonObject room, String date, int guests, JsonObject except) {
        JsonArray out = new JsonArray();
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (RuntimeException e) {
            throw new Fail("Pick a date");
        }
        for (JsonElement slot : arr(room, "slots")) {
            int seated = 0;
            for (JsonObject res : reservations) {
                if (res != except && num(res, "room_id") == num(room, "id") && date.equals(str(res, "reservation_date"))
                        && slot.getAsString().equals(str(res, "from_time")) && !"cancelled".equals(str(res, "status"))) seated += num(res, "guest_count");
            }
            if (seated + guests <= num(room, "capacity") && day.atTime(LocalTime.parse(slot.getAsString())).isAfter(LocalDateTime.now())) out.add(slot);
        }
        return out;
    }

    private Res roomSlots(Req r) {
        JsonObject room = room(r, store(r));
        return ok(null).with("timeslots", freeSlots(room, r.need("reservation_date"), Math.max(1, r.i("guest_count")), null));
    }

    private Res saveReservation(Req r, JsonObject existing) {
        JsonObject store = store(r), room = room(r, store);
        if (store.getAsJsonObject("config").get("reservation").getAsInt() != 1) throw new Fail(str(store, "name") + " does not take table reservations");
        if (existing != null && !"pending".equals(str(existing, "status"))) throw new Fail("Only a pending reservation can be changed");
        int guests = r.i("guest_count");
        String date = r.need("reservation_date"), time = r.s("from_time");
        if (guests < 1) throw new Fail("At least one guest is needed");
        if (time == null) throw new Fail("Pick a time");
        boolean free = false;
        for (JsonElement s : freeSlots(room, date, guests, existing)) free |= s.getAsString().equals(time);
        if (!free) throw new Fail(str(room, "name") + " has no table for " + guests + " at this time");
        JsonObject res = existing != null ? existing : obj("id", nextId(), "customer_id", num(r.customer, "id"), "store_id", num(store, "id"),
                "status", room.has("auto_confirm") && room.get("auto_confirm").getAsBoolean() ? "confirmed" : "pending");
        res.remove("email");
        res.remove("remarks");
        put(res, "room_id", num(room, "id"), "room_name", str(room, "name"), "guest_count", guests, "reservation_date", date, "from_time", time,
                "name", r.need("name"), "mobile_no", r.need("mobile_no"), "email", r.s("email"), "remarks", r.s("remarks"));
        if (existing == null) reservations.add(res);
        return ok(existing == null ? "Table reserved for " + guests + " on " + date : "Reservation updated").with("reservation", res)
                .with("timeslots", freeSlots(room, date, guests, res));
    }

    private Res cancelReservation(Req r) {
        JsonObject res = own(reservations, r.i("id"), r, "Reservation");
        if ("cancelled".equals(str(res, "status"))) throw new Fail("This reservation is already cancelled");
        res.addProperty("status", "cancelled");
        put(res, "cancel_reason", r.s("reason"));
        return ok("Reservation cancelled").with("reservation", res);
    }

    private Res reservationList(Req r) {
        List<JsonObject> list = byStore(mine(reservations, r), num(store(r), "id"));
        list.sort((a, b) -> (str(b, "reservation_date") + str(b, "from_time")).compareTo(str(a, "reservation_date") + str(a, "from_time")));
        return ok(null).with("reservations", array(list));
    }

    // ---- pages ----

    private String legalPage(String name) {
        JsonObject legal = seed.getAsJsonObject("legal");
        if (!legal.has(name)) throw new Fail(404, "No page " + name);
        JsonObject page = legal.getAsJsonObject(name);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(str(page, "title")))
                .append("</title></head><body><h1>").append(esc(str(page, "title"))).append("</h1>");
        for (JsonElement p : arr(page, "paragraphs")) html.append("<p>").append(esc(p.getAsString())).append("</p>");
        return html.append("</body></html>").toString();
    }

    /** The seed's image paths point here: a plain square of one colour per name. */
    private synchronized byte[] image(String path) {
        if (!images.containsKey(path)) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            // The hue comes only from the low 8 bits of the path's hash, so different paths can
            // share a colour. Each PNG is encoded once and then served from the images map.
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            images.put(path, out.toByteArray());
        }
        return images.get(path);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- JSON and lookup helpers ----

    /** A response: status and optional message, plus the keys added with with(). */
    static final class Res {
        final JsonObject json = new JsonObject();

        Res(int status, String message) {
            put(json, "status", status, "message", message);
        }

        Res with(String key, Object value) {
            put(json, key, value);
            return this;
        }
    }

    private static Res ok(String message) {
        return new Res(1, message);
    }

    private int nextId() {
        return ++nextId;
    }

    private static List<JsonObject> objs(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonObject find(List<JsonObject> list, int id, String what) {
        for (JsonObject o : list) if (num(o, "id") == id) return o;
        throw new Fail(what + " not found");
    }

    private static JsonObject own(List<JsonObject> list, int id, Req r, String what) {
        return own(list, id, r.customer, what);
    }

    private static JsonObject own(List<JsonObject> list, int id, JsonObject customer, String what) {
        JsonObject o = find(list, id, what);
        if (num(o, "customer_id") != num(customer, "id")) throw new Fail(what + " not found");
        return o;
    }

    private static JsonObject own(List<JsonObject> list, String id, JsonObject customer) {
        for (JsonObject o : list) if (id.equals(str(o, "id")) && num(o, "customer_id") == num(customer, "id")) return o;
        throw new Fail("Card not found");
    }

    private static List<JsonObject> mine(List<JsonObject> list, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (num(o, "customer_id") == num(r.customer, "id")) out.add(o);
        return out;
    }

    private static List<JsonObject> byStore(List<JsonObject> list, int storeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (num(o, "store_id") == storeId) out.add(o);
        return out;
    }

    private static JsonObject nearest(List<JsonObject> list, double lat, double lng) {
        JsonObject best = null;
        for (JsonObject o : list) {
            if (best == null || metres(lat, lng, dbl(o, "latitude"), dbl(o, "longitude")) < metres(lat, lng, dbl(best, "latitude"), dbl(best, "longitude"))) best = o;
        }
        return best;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Compass bearing in degrees from one point to another. */
    static double bearing(double[] from, double[] to) {
        double f1 = Math.toRadians(from[0]), f2 = Math.toRadians(to[0]), dl = Math.toRadians(to[1] - from[1]);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) o.add(k, from.get(k).deepCopy());
        return o;
    }

    static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    /** Sets key/value pairs, leaving out nulls (the app reads a present key as a value). */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) continue;
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }
}
