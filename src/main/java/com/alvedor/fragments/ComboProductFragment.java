/*
 * Shows the products of one offer, passed as the "offer" parcelable argument, in a two-column grid
 * and turns the user's picks into an offer applied through CartManager before opening
 * OrderPaymentActivity. The product list is fetched once and kept in products, so later resumes
 * only redraw. selectedProducts is the shared state: addToCart, changeQuantity, onProductClick,
 * the repeat button and onActivityResult all change it, and refreshCart redraws both lists and
 * uses the offer's minimum and maximum quantity and value to decide whether the selected strip and
 * the dark overlay show. Products with addon groups go through a bottom sheet that either repeats
 * the product or opens AddonFragment, whose result comes back with request code 211.
 */
package com.alvedor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;
import com.alvedor.activities.MainActivity;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.adapter.ProductAdapter;
import com.alvedor.adapter.ProductAdapter2;
import com.alvedor.api.RequestModel;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Offer;
import com.alvedor.model.Product;
import com.alvedor.model.ProductAddon;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;
import com.alvedor.util.NoInternetDialog;

import retrofit2.Response;

import java.util.ArrayList;

/**
 * Acts as the add-to-cart click listener, as the listener of both product adapters, and as
 * MainActivity's back-press listener while the options sheet is open.
 */
public class ComboProductFragment extends BaseFragment implements View.OnClickListener, ProductAdapter.OnProductClickListener, ProductAdapter2.ProductCartListener, MainActivity.BackPressListener {
    BottomSheetBehavior bottomSheet;
    RelativeLayout bottomSheetLayout;
    View darkOverlay;
    LinearLayout selectedItemLayout, addToCartLayout;
    /**
     * Stays null until fetchProducts gets a good reply; onResume uses that null to choose between
     * fetching and only redrawing.
     */
    Product[] products;
    TextView qtyText;
    View rootView;
    Context context;
    /**
     * One entry per add, so the same product can appear more than once, for example when the
     * repeat button adds the same instance again; refreshCart sums over entries, not over distinct
     * products.
     */
    ArrayList<Product> selectedProducts = new ArrayList<>();
    /**
     * Its id keys the product request, its four limits drive refreshCart, and its title,
     * description and image are copied into the applied offer.
     */
    Offer offer;
    ImageView emptyImage;
    private RecyclerView productList;
    private ProductAdapter2 productAdapter;
    private RecyclerView selectedList;
    private ProductAdapter selectedAdapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_combo_product, container, false);

        // BottomSheet
        bottomSheetLayout = rootView.findViewById(R.id.layoutBottomCustomize);
        // BottomSheetBehavior.from throws unless the layout sits in a CoordinatorLayout with a
        // bottom sheet behavior, so the layout file must keep that structure.
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every state is ignored; the sheet's state is changed only by showProductOptions,
                // the sheet buttons and handleBack.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }
        });

        darkOverlay = rootView.findViewById(R.id.dark_not_clickable);
        selectedItemLayout = rootView.findViewById(R.id.layoutSelectedItem);
        qtyText = rootView.findViewById(R.id.txt_item_qty);
        addToCartLayout = rootView.findViewById(R.id.linearAddToCart);
        addToCartLayout.setOnClickListener(this);


        // context is set in onAttach, which runs before onCreateView, so the adapters get a
        // non-null context here.
        productAdapter = new ProductAdapter2(context, this);
        selectedAdapter = new ProductAdapter(context, this);

        // Without arguments offer stays null, and fetchProducts and refreshCart both read it.
        Bundle bundle = getArguments();
        if(bundle != null){
            offer = bundle.getParcelable("offer");
        }

        productList = rootView.findViewById(R.id.fragment_list_rv);
        productList.setLayoutManager(new GridLayoutManager(context, 2));
        productList.setAdapter(productAdapter);

        selectedList = rootView.findViewById(R.id.selectedRecyclerItemList);
        selectedList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);

        emptyImage = rootView.findViewById(R.id.img_empty_product);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a later resume, such as returning from AddonFragment, the cached list is reused and
        // only the selection is redrawn.
        if (products != null) {
            refreshCart();
        } else {
            fetchProducts();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void refreshCart() {
        if (products != null && products.length > 0) {
            // The adapter gets the selection as well, so the grid can reflect what is already
            // chosen.
            productAdapter.setProducts(products, selectedProducts);
        } else {
            productList.removeAllViews();
        }

        if (selectedProducts.size() > 0) {
            // grandTotal adds one selling price per entry and does not multiply by
            // selectedQuantity; totalQty adds the selected quantities, e.g. two entries priced 150
            // and 200 with quantities 1 and 2 give 350 and 3.
            double grandTotal = 0;
            int totalQty = 0;
            boolean show = false;
            for (Product p : selectedProducts) {
                grandTotal = grandTotal + p.getSelling_price();
                totalQty = totalQty + p.getSelectedQuantity();
            }
            // A limit of 0 counts as unset and skips its check; e.g. with a minimum quantity of 3,
            // totals of 2 keep the strip hidden and 3 show it with the overlay gone.
            if (offer.getMin_order_quantity() != 0) {
                if (totalQty >= offer.getMin_order_quantity()) {
                    darkOverlay.setVisibility(View.GONE);
                    selectedItemLayout.setVisibility(View.VISIBLE);
                    selectedAdapter.setProducts(selectedProducts);
                    // The label counts entries in the selection, not the summed quantity.
                    qtyText.setText(selectedProducts.size() + " Item");
                    show = true;
                }
            }
            if (offer.getMin_order_value() != 0) {
                if (grandTotal >= offer.getMin_order_value()) {
                    darkOverlay.setVisibility(View.GONE);
                    selectedItemLayout.setVisibility(View.VISIBLE);
                    selectedAdapter.setProducts(selectedProducts);
                    qtyText.setText(selectedProducts.size() + " Item");
                    show = true;
                }
            }

            // The max checks run after the min checks, so when both hold, the overlay ends
            // VISIBLE. Reaching either maximum, or going past it, shows the overlay.
            if (offer.getMax_order_quantity() != 0) {
                if (totalQty >= offer.getMax_order_quantity()) {
                    darkOverlay.setVisibility(View.VISIBLE);
                    selectedItemLayout.setVisibility(View.VISIBLE);
                    selectedAdapter.setProducts(selectedProducts);
                    qtyText.setText(selectedProducts.size() + " Item");
                    show = true;
                }
            }
            if (offer.getMax_order_value() != 0) {
                if (grandTotal >= offer.getMax_order_value()) {
                    darkOverlay.setVisibility(View.VISIBLE);
                    selectedItemLayout.setVisibility(View.VISIBLE);
                    selectedAdapter.setProducts(selectedProducts);
                    qtyText.setText(selectedProducts.size() + " Item");
                    show = true;
                }
            }

            // Nothing was reached, so the strip hides even though items are selected; with all
            // four limits at 0 the strip never shows.
            if (!show) {
                selectedItemLayout.setVisibility(View.GONE);
                darkOverlay.setVisibility(View.GONE);
                selectedList.removeAllViews();
            }

        } else {
            // An empty selection always hides the strip and the overlay.
            selectedItemLayout.setVisibility(View.GONE);
            darkOverlay.setVisibility(View.GONE);
            selectedList.removeAllViews();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // Builds one request offer from the current offer and the selected store, with one product
        // per selected entry, so duplicates stay separate.
        if (v.getId() == R.id.linearAddToCart) {
            RequestModel.Offer offerRequest = new RequestModel.Offer();
            offerRequest.setTitle(offer.getTitle());
            offerRequest.setDescription(offer.getDescription());
            offerRequest.setImage_path(offer.getImage_path());
            // A store must be selected, as its id is read without a check.
            offerRequest.setStore_id(AppHelper.getSelectedStore(context).getId());

            ArrayList<RequestModel.Offer.Product> list = new ArrayList<>();
            for (Product p : selectedProducts) {
                RequestModel.Offer.Product temp = new RequestModel.Offer.Product();
                temp.setId(p.getId());
                temp.setOffer_id(offer.getId());
                temp.setTitle(p.getTitle());
                temp.setSubtitle(p.getSubtitle());
                temp.setImage_path(p.getImage_path());
                // Both mrp and selling price take the entry's product_total, and the chosen addons
                // travel with it.
                temp.setMrp(p.getProduct_total());
                temp.setSelling_price(p.getProduct_total());
                temp.setAddons(p.getSelectedProductAddon());
                list.add(temp);
            }

            offerRequest.setProducts(list);

            CartManager cartManager = new CartManager(context);
            // The offer goes to CartManager with null as the second argument.
            cartManager.applyOffer(offerRequest, null);

            ((MainActivity) context).getSupportFragmentManager().popBackStack();

            // The top back-stack entry is popped first, then the payment screen starts.
            Intent intent = new Intent(context, OrderPaymentActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 211 matches the one set on AddonFragment in showProductOptions; a RESULT_OK
        // with it is expected to carry a "product" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 211) {

            Product product = data.getParcelableExtra("product");
            // Each field is copied into a fresh Product, so the new entry is a separate object
            // from the returned one.
            Product temp = new Product();
            temp.setId(product.getId());
            temp.setTitle(product.getTitle());
            temp.setIs_expand(product.isIs_expand());
            temp.setShort_title(product.getShort_title());
            temp.setSubtitle(product.getSubtitle());
            temp.setDescription(product.getDescription());
            temp.setBrand_name(product.getBrand_name());
            temp.setBrand_id(product.getBrand_id());
            temp.setImage_path(product.getImage_path());
            temp.setThumbnail(product.getThumbnail());
            temp.setRelatedItems(product.getRelatedItems());
            temp.setAddon_groups(product.getAddon_groups());
            temp.setProduct_images(product.getProduct_images());
            temp.setSelectedItem(product.getSelectedItem());
            temp.setSelectedProductAddon(product.getSelectedProductAddon());
            temp.setWeight(product.getWeight());
            temp.setMeasuring_unit(product.getMeasuring_unit());
            temp.setIs_non_veg(product.getIs_non_veg());
            temp.setIs_organic(product.getIs_organic());
            temp.setMrp(product.getMrp());
            temp.setSelling_price(product.getSelling_price());
            temp.setProduct_total(product.getProduct_total());
            temp.setDiscount(product.getDiscount());
            temp.setQuantity(product.getQuantity());
            temp.setSelectedQuantity(product.getSelectedQuantity());
            temp.setCategory_image(product.getCategory_image());
            temp.setCategory_title(product.getCategory_title());
            temp.setSubtitle(product.getSubtitle());
            temp.setLimit(product.getLimit());
            temp.setVariants(product.getVariants());

            // refreshCart is not called here, so the entry appears on the next redraw, such as the
            // one onResume makes once products is loaded.
            selectedProducts.add(temp);
        }

    }

    @Override
    public void addToCart(Product product) {
        // Appends without merging with an existing entry of the same id, then recomputes the
        // totals.
        selectedProducts.add(product);
        refreshCart();
    }

    @Override
    public void changeQuantity(Product product, int qty) {
        // Works on a copy; each change inside the loop is followed at once by break, so iteration
        // never continues over the changed list, and only the first entry with a matching id is
        // handled.
        ArrayList<Product> temp = new ArrayList<>();
        temp.addAll(selectedProducts);
        for (Product p : temp) {
            if (p.getId() == product.getId()) {
                // A result of zero or less drops the entry, e.g. quantity 1 with qty -1 gives 0.
                if (p.getSelectedQuantity() + qty <= 0) {
                    temp.remove(p);
                } else {
                    // Products with addon groups open the options sheet instead of changing a
                    // count.
                    if (p.getAddon_groups() != null && p.getAddon_groups().length > 0) {
                        showProductOptions(product);
                        refreshCart();
                    } else {
                        // The passed qty, not the sum, becomes the selected quantity, and the
                        // product is appended to the copy.
                        product.setSelectedQuantity(qty);
                        temp.add(product);
                    }

                }
                selectedProducts.clear();
                selectedProducts.addAll(temp);
                break;
            }
        }
        // If no entry matches, selectedProducts is left as it was and only redrawn.
        refreshCart();

    }

    @Override
    public void onProductClick(Product product) {
        ArrayList<Product> temp = new ArrayList<>();
        temp.addAll(selectedProducts);
        // At most one entry is removed, the first one equal to the clicked product.
        for (Product p : temp) {
            if (p.getId() == product.getId()) {
                temp.remove(product);
                break;
            }
        }
        selectedProducts.clear();
        selectedProducts.addAll(temp);
        refreshCart();
    }

    public void fetchProducts() {
        if (AppHelper.isNetworkAvailable(context)) {
            ApiService services = RetrofitClient.createService(ApiService.class);
            // Sends the bearer token, the offer id and the device id; a good reply with a
            // "products" array fills products and redraws.
            services.getOfferProducts("Bearer " + AppHelper.getApiToken(context), offer.getId(), AppHelper.getDeviceId(context))
                    .enqueue(new ApiCallback<JsonObject>(context, false) {
                @Override
                protected void onSuccess(Response<JsonObject> response) {
                    JsonObject data = response.body();
                    if (AppHelper.isStatusOk(context, data)) {
                        if (AppHelper.hasValue(data, "products")) {
                            products = AppHelper.fromJson(AppHelper.toJson(data.get("products").getAsJsonArray()), Product[].class);
                            refreshCart();
                        }
                    }
                }

                // Errors and failures leave products null, so the next onResume asks again.
                @Override
                protected void onError(Response<JsonObject> response) {

                }

                @Override
                protected void onFailure(Throwable t) {

                }
            });
        } else {
            // Without a network only the dialog shows; products stays null, so the next resume
            // retries.
            NoInternetDialog dialog = new NoInternetDialog(context, false);
            dialog.showNoInternetDialog();
        }

    }

    /**
     * Fills the bottom sheet for one product and registers this fragment with MainActivity, so
     * back first closes the sheet through handleBack.
     */
    public void showProductOptions(Product product) {
        ((MainActivity) getActivity()).setBackPressListener(this);
        ((TextView) rootView.findViewById(R.id.txt_choose_title)).setText(product.getTitle());
        TextView subtitleText = rootView.findViewById(R.id.txt_choose_subtitle);
        // A null subtitle keeps whatever text the view had from an earlier product.
        if (product.getSubtitle() != null) {
            subtitleText.setText(product.getSubtitle());
        }

        TextView addonsText = rootView.findViewById(R.id.txt_choose_addons);
        String addonString = "";
        if (product.getSelectedAddonItem() != null && product.getSelectedAddonItem().size() > 0) {
            for (ProductAddon addon : product.getSelectedAddonItem()) {
                // Joins the addon names with ", " and keeps the trailing separator, e.g. "Cheese,
                // Olives, ".
                addonString = addonString + addon.getName() + ", ";
            }
        }
        addonsText.setText(addonString);

        Button chooseButton = rootView.findViewById(R.id.btn_choose);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the sheet and opens AddonFragment for one unit of a "combo" product,
                // targeted at this fragment with code 211, so the choice returns to
                // onActivityResult.
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                Fragment fragment = new AddonFragment();
                FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                fragment.setTargetFragment(ComboProductFragment.this, 211);
                Bundle bundle = new Bundle();
                bundle.putParcelable("product", product);
                bundle.putInt("qty", 1);
                bundle.putString("product_type", "combo");
                fragment.setArguments(bundle);
                transaction.replace(R.id.frameLayout, fragment, "addon")
                        .addToBackStack(null)
                        .commit();
            }
        });

        Button repeatButton = rootView.findViewById(R.id.btn_repeat);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the same product instance again, so both entries share one object.
                selectedProducts.add(product);
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                refreshCart();
            }
        });

        // Toggles: a second call while the sheet is expanded collapses it.
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    @Override
    public void handleBack() {
        // Collapses an open sheet, then unregisters from MainActivity, so later back presses are
        // no longer routed here.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        ((MainActivity) context).setBackPressListener(null);
    }
}
