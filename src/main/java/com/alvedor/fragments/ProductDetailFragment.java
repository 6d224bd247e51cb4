/*
 * Loads one product by id from the API and shows its images, title, subtitle, price and HTML
 * description, with an add-to-cart button. onCreateView reads the id from the "product_id"
 * argument. loadProduct sends the request, and onSuccess parses the body into the product field
 * and hands it to bindProduct. onClick reads that same field: it opens AddonFragment with the
 * product and a quantity of 1 when the product has addon groups, and otherwise adds one unit
 * straight to the cart through CartManager.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.ProductImageAdapter;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Product;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductDetailFragment extends BaseFragment implements View.OnClickListener
{
    TextView priceView;
    TextView titleView;
    TextView subtitleView;
    TextView descriptionView;
    ImageView productImage;
    TextView addToCartButton;
    View loadingView;
    /**
     * Null until the first successful response, which is why onClick checks it before acting.
     */
    Product product;

    Context context;
    /**
     * Stays -1 until onCreateView reads the argument. Bundle.getInt returns 0 when the key is
     * absent.
     */
    int productId = -1;
    private RecyclerView imageRecycler;

    public ProductDetailFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_product_detail, container, false);

        loadingView = v.findViewById(R.id.linearLoad);

        productImage = v.findViewById(R.id.product_image);

        addToCartButton = v.findViewById(R.id.btn_addcart);
        addToCartButton.setOnClickListener(this);

        // getArguments() is dereferenced directly, so the caller has to set a bundle carrying
        // "product_id" before the fragment is shown.
        productId = getArguments().getInt("product_id");

        imageRecycler = v.findViewById(R.id.image_recycler_view);
        // Uses the Context stored in onAttach, which the fragment lifecycle runs before
        // onCreateView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        imageRecycler.setLayoutManager(layoutManager);

        titleView = v.findViewById(R.id.item_name);
        subtitleView = v.findViewById(R.id.item_sub_title);
        priceView = v.findViewById(R.id.item_price);
        descriptionView = v.findViewById(R.id.item_description);

        // A request starts as soon as the view exists, and onResume starts another. The first
        // display therefore sends two requests, and each return to this screen fetches the product
        // again.
        loadProduct();

        return v;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        loadProduct();
    }

    public void loadProduct()
    {
        ((MainActivity)context).showProgress(true);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        // The stored token is prefixed with "Bearer " and sent with the product id and device id.
        // The host must be a MainActivity for the progress calls, which every callback path
        // switches off again.
        Call<JsonObject> call =  apiService.getProduct("Bearer " + AppHelper.getApiToken(context), productId, AppHelper.getDeviceId(context));
        call.enqueue(new ApiCallback<JsonObject>(context, true) {
            @Override
            protected void onFailure(Throwable t) {
                ((MainActivity)context).showProgress(false);
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                ((MainActivity)context).showProgress(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                ((MainActivity)context).showProgress(false);
                // The loading layout is hidden only on success. On failure or error it stays
                // visible and only the progress indicator is cleared.
                loadingView.setVisibility(View.GONE);
                JsonObject jsonResponse = response.body();

                        // The body object is turned back into JSON text and parsed into Product.
                        // The result is kept in the field so onClick can later add it to the cart.
                        product = AppHelper.fromJson(AppHelper.toJson(jsonResponse), Product.class);

                        bindProduct(product);
            }
        });
    }

    private void bindProduct(Product product)
    {
        // A null image array becomes an empty list, so the adapter always receives a list. The
        // main ImageView is passed to the adapter as well.
        ProductImageAdapter imageAdapter = new ProductImageAdapter(context, product.getProduct_images() != null ? Arrays.asList(product.getProduct_images()) : new ArrayList<>(), productImage);
        imageRecycler.setAdapter(imageAdapter);

        // The first image is also loaded into the main view through Glide, with the blurred logo
        // as placeholder. With no images the view keeps what the layout gives it.
        if(product.getProduct_images() != null && product.getProduct_images().length > 0)
        {
            String imageUrl = String.valueOf(product.getProduct_images()[0].getImage_path());
            Glide.with(context)
                    .load(imageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur))
                    .into(productImage);
        }

        titleView.setText(product.getTitle());
        subtitleView.setText(product.getSubtitle());
        String currency = AppHelper.getSelectedStore(context).getCurrency();
        // Shows the store's currency, a space, then selling_price; for example, currency "USD" and
        // price 12.5 read "USD 12.5".
        priceView.setText(currency + " "+ product.getSelling_price());

        // The description is parsed as HTML. When it is null, the view keeps its layout text.
        if(product.getDescription() != null)
            descriptionView.setText(Html.fromHtml(product.getDescription()));
    }

    @Override
    public void onClick(View view) {
        // Nothing is added until the product has loaded.
        if(view.getId() == R.id.btn_addcart && product != null)
        {
            // Products with addon groups go to AddonFragment so options can be picked first. The
            // product travels as a Parcelable with qty 1, and the swap is put on the back stack.
            if(product.hasAddonGroup())
            {
                Fragment addonFragment = new AddonFragment();
                FragmentTransaction fragmentTransaction = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putParcelable("product", product);
                bundle.putInt("qty", 1);
                addonFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frameLayout, addonFragment, "addon");

                fragmentTransaction.addToBackStack(null).commit();
            }
            else {
                CartManager cartManager = new CartManager(context);
                // Without addon groups, one unit is added directly with a null third argument.
                cartManager.addProductToCart(this.product, 1, null);
            }
        }
    }
}
