/*
 * Shows a list of every category's products, with a collapsible category menu that opens over it
 * by circular reveal and jumps the list to a chosen category. When the view is created it fetches
 * the selected store's categories with their products, gives the categories to the menu adapter,
 * and flattens all products, in category order, into one list for the product adapter. Tapping a
 * menu entry smooth-scrolls the product list to the first product whose category title matches,
 * then collapses the menu. While the menu is open the fragment is the host activity's back-press
 * handler, so back collapses the menu; collapsing clears that registration.
 */
package com.alvedor.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.CategoryMenuAdapter;
import com.alvedor.adapter.ProductListAdapter2;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Category;
import com.alvedor.model.Product;
import com.alvedor.model.Store;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;
import com.alvedor.util.NoInternetDialog;
import com.alvedor.util.RecyclerItemTouchListener;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the adapter's variant callback to pass variant lists on to the activity, and the
 * activity's back-press hook to collapse the open menu.
 */
public class CategoryMenuFragment extends BaseFragment implements  ProductListAdapter2.VariantSelectionListener, MainActivity.BackPressListener {
    Context context;
    Category[] categories;
    CategoryMenuAdapter categoryAdapter;
    ProductListAdapter2 productAdapter;

    LinearLayout menuLayout;
    RelativeLayout productPanel;
    FrameLayout menuView;
    Animation fadeAnimation;
    /**
     * Flattened products of all categories in category order, rebuilt by addProducts and searched
     * by indexOfCategory to find scroll targets for the product list.
     */
    List<Product> products = new ArrayList<>();

    RecyclerView categoryRecycler;
    RecyclerView productRecycler;
    RecyclerView.SmoothScroller scroller;
    View dimView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category_popup_menu, container, false);
        dimView = root.findViewById(R.id.dim_view);

        // Snaps the target item to the top of the list instead of scrolling only until it is
        // visible; this one instance is reused for every category jump with a new target each
        // time.
        scroller = new LinearSmoothScroller(context){
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        final LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(context);
        categoryLayoutManager.setOrientation(RecyclerView.VERTICAL);

        categoryAdapter = new CategoryMenuAdapter(context);
        categoryRecycler = (RecyclerView) root.findViewById(R.id.categoryRecycler);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(context, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes categories directly, relying on the menu adapter
                // having been filled from that same array in loadCategories.
                scrollToCategory(categories[position]);
                hideMenu();
            }
        }));
        categoryRecycler.setAdapter(categoryAdapter);

        productRecycler = (RecyclerView) root.findViewById(R.id.productRecycler);
        final LinearLayoutManager productLayoutManager = new LinearLayoutManager(context);
        productLayoutManager.setOrientation(RecyclerView.VERTICAL);
        productRecycler.setLayoutManager(productLayoutManager);

        productAdapter = new ProductListAdapter2(context, this, false);
        productRecycler.setAdapter(productAdapter);

        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_anim);
        productPanel = (RelativeLayout) root.findViewById(R.id.linearView);

        menuView = (FrameLayout) root.findViewById(R.id.menuView);

        // tapping this opens the product panel with a circular reveal
        menuLayout = (LinearLayout) root.findViewById(R.id.layoutMenu);

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                revealMenu(view);
            }
        });

        loadCategories();
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the product list from the cached categories when the fragment resumes, without
        // another request; before the first load finishes categories is null and nothing happens.
        if(categories != null)
            addProducts(categories);
    }

    public void loadCategories() {
        // Without a network the no-internet dialog is shown and neither list is filled.
        if (AppHelper.isNetworkAvailable(context)) {
            Store store = AppHelper.getSelectedStore(context);
            //loading from server
            ApiService service = RetrofitClient.createService(ApiService.class);
            service.getCategoriesWithProducts(
                    "Bearer " + AppHelper.getApiToken(context),
                    store.getId(),
                    AppHelper.getDeviceId(context)).enqueue(new ApiCallback<JsonObject>(context, false) {
                @Override
                protected void onSuccess(Response<JsonObject> response) {
                    JsonObject json = response.body();
                    if(AppHelper.isStatusOk(context, json) && AppHelper.hasValue(json,"categories")) {
                        // The categories JSON array is turned back into a string and parsed by the
                        // helper into Category objects, each carrying its own products.
                        categories = AppHelper.fromJson(AppHelper.toJson(json.get("categories").getAsJsonArray()), Category[].class);
                        if (categories != null) {
                            // load categories into the category list
                            categoryAdapter.setCategories(categories);
                            // load the all products list
                            addProducts(categories);
                        }
                    }
                }

                // Error responses and failures are ignored, leaving both lists as they were.
                @Override
                protected void onError(Response<JsonObject> response) {

                }

                @Override
                protected void onFailure(Throwable t) {

                }
            });
        } else {
            new NoInternetDialog(context, false).showNoInternetDialog();
        }
    }

    /**
     * Replaces the list contents with all categories' products in order, skipping categories whose
     * products are null; two categories with 3 and 2 products give 5 items, the second category
     * starting at index 3.
     */
    public void addProducts(Category[] categories) {
        products.clear();
        for(int i=0; i<categories.length; i++) {
            Category category = categories[i];
            if(category.getProducts()!=null) {
                products.addAll(Arrays.asList(category.getProducts()));
            }
        }
        // If no category has products the adapter is not updated and keeps what it showed before.
        if(products.size() > 0) {
            productAdapter.setProducts(products);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept here because onAttach runs before onCreate and onCreateView, which use this context
        // for adapters, layout managers and network helpers.
        this.context = context;
    }

    public void revealMenu(View view) {
        ((MainActivity) getActivity()).setBackPressListener(this);
        // The circle grows from menuView's bottom-right corner; its radius is menuView's diagonal
        // so it covers the whole area, e.g. 300 by 400 gives 500.
        int cx = menuView.getRight();
        int cy = menuView.getBottom();

        int radius = (int) Math.hypot(menuView.getWidth(), menuView.getHeight());
        // The panel is given menuView's height before animating so the reveal covers the same
        // area.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) productPanel.getLayoutParams();
        params.height = menuView.getHeight();
        productPanel.setLayoutParams(params);

        Animator anim = ViewAnimationUtils.createCircularReveal(productPanel, cx, cy, 0, radius);
        anim.setDuration(100);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only when the reveal ends is the panel made visible and faded in, the menu
                // button hidden and the dim overlay shown.
                productPanel.setVisibility(View.VISIBLE);
                productPanel.startAnimation(fadeAnimation);
                menuLayout.setVisibility(View.GONE);
                dimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    public void hideMenu() {
        // The dim overlay and menu button are restored at once, before the shrinking circle, which
        // runs at half the reveal's duration.
        dimView.setVisibility(View.GONE);
        menuLayout.setVisibility(View.VISIBLE);
        int cx = menuView.getRight();
        int cy = menuView.getBottom();
        int radius = (int) Math.hypot(menuView.getWidth(), menuView.getHeight());
        // Same centre and radius as revealMenu, but animated from the full radius down to zero.
        Animator anim = ViewAnimationUtils.createCircularReveal(productPanel, cx, cy, radius, 0);
        anim.setDuration(50);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Back presses return to the activity's own handling only after the panel is gone.
                productPanel.setVisibility(View.GONE);
                ((MainActivity) getActivity()).setBackPressListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    @Override
    public void handleBack() {
        hideMenu();
    }

    @Override
    public void showVariants(List<Product> variants) {
        ((MainActivity) context).showVariantsSheet(variants);
    }


    public void scrollToCategory(Category category) {
        // If no product belongs to the category, indexOfCategory gives 0 and the list scrolls to
        // the top.
        scroller.setTargetPosition(indexOfCategory(category.getTitle()));
        productRecycler.getLayoutManager().startSmoothScroll(scroller);
    }

    /*
     *   to get the index of the a particular category in the products list
     * */
    public int indexOfCategory(String category_title) {
        int index = 0;
        for (Product product : products) {
            // Case-insensitive and first match wins: with categories of 3 and 2 products, the
            // second category's title gives 3.
            if (product.getCategory_title().equalsIgnoreCase(category_title)) {
                return index;
            }
            index++;
        }
        // A title that matches no product also yields 0, the same result as the first category.
        return 0;
    }

    // adds the product returned for request code 222 to the cart
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 222) {
                // The product comes back as a Parcelable extra and is added with quantity 1, with
                // the product adapter handed to the cart manager alongside it; then the activity's
                // top back-stack entry is popped.
                Product product = data.getParcelableExtra("product");
                CartManager cartManager = new CartManager(context);
                cartManager.addProductToCart(product, 1, productAdapter);
                ((MainActivity)context).getSupportFragmentManager().popBackStack();
            }
        }
    }
}
