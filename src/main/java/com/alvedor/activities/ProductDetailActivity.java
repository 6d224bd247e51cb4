/*
 * Shows one product, fetched by the id in the "product_id" extra, and lets the user add it to the
 * cart. onCreate wires the views and calls loadProduct, whose success callback stores the result
 * in the product field and passes it to bindProduct. onClick and onActivityResult use that field,
 * or the product AddonActivity returns, to add one unit through CartManager. Products with addon
 * groups go through AddonActivity under request code 222; others go straight to the cart.
 */
package com.alvedor.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.alvedor.adapter.ProductImageAdapter;
import com.alvedor.base.BaseActivity2;
import com.alvedor.model.Product;
import com.alvedor.model.ProductImage;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;
import com.alvedor.util.CartManager;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductDetailActivity extends BaseActivity2 implements View.OnClickListener {

    Product product;
    ImageView productImage;
    private RecyclerView imageRecyclerView;
    TextView nameText;
    TextView subTitleText;
    TextView priceText;
    TextView descriptionText;
    TextView mrpText;
    TextView addToCartButton;
    /**
     * -1 when the extra is missing. loadProduct sends it unchanged.
     */
    int productId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        setTitle("Product Detail");
        productImage = (ImageView) findViewById(R.id.product_image);
        addToCartButton = (TextView) findViewById(R.id.btn_addcart);
        addToCartButton.setOnClickListener(this);

        productId = getIntent().getIntExtra("product_id", -1);
        imageRecyclerView = (RecyclerView) findViewById(R.id.image_recycler_view);
        // A horizontal strip of thumbnails. ProductImageAdapter is also given the large
        // productImage view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imageRecyclerView.setLayoutManager(linearLayoutManager);
        nameText = (TextView) findViewById(R.id.item_name);
        subTitleText = (TextView) findViewById(R.id.item_sub_title);
        mrpText = (TextView) findViewById(R.id.item_mrp);
        priceText = (TextView) findViewById(R.id.item_price);
        descriptionText = (TextView) findViewById(R.id.item_description);

        loadProduct();

    }

    /**
     * Loads the product of productId and fills the screen; the progress dialog is hidden in every
     * outcome.
     */
    public void loadProduct() {
        showProgress(true);
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.getProduct("Bearer " + AppHelper.getApiToken(this), productId, AppHelper.getDeviceId(this)).enqueue(new ApiCallback<JsonObject>(this, true) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                showProgress(false);
                // The whole body is the product.
                product = AppHelper.fromJson(AppHelper.toJson(response.body()), Product.class);
                bindProduct(product);
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                showProgress(false);
            }

            @Override
            protected void onFailure(Throwable t) {
                showProgress(false);
            }
        });
    }

    private void bindProduct(Product product) {
        // A product without images gets an empty list, so the strip still has an adapter. The
        // large image is loaded only when at least one image exists: the first image is used, with
        // the blurred logo as a placeholder while it loads.
        imageRecyclerView.setAdapter(new ProductImageAdapter(this, product.getProduct_images() != null ? Arrays.asList(product.getProduct_images()) : new ArrayList<ProductImage>(), productImage));
        if (product.getProduct_images() != null && product.getProduct_images().length > 0) {
            Glide.with(this).load(product.getProduct_images()[0].getImage_path())
                    .apply(new RequestOptions().placeholder(R.drawable.bg_logo_blur)).into(productImage);
        }
        nameText.setText(product.getTitle());
        subTitleText.setText(product.getSubtitle());
        // The currency comes from the selected store, not from the product. Prices are shown as
        // "<currency> <value>".
        String currency = AppHelper.getSelectedStore(this).getCurrency();
        priceText.setText(currency + " " + product.getSelling_price());
        // The struck-through MRP shows only above the selling price, as in the product lists.
        if (product.getMrp() > product.getSelling_price()) {
            mrpText.setText(currency + " " + product.getMrp());
            mrpText.setPaintFlags(mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mrpText.setVisibility(View.VISIBLE);
        } else {
            mrpText.setVisibility(View.GONE);
        }
        // The description is HTML and is rendered as such. When it is absent, the view keeps its
        // layout text.
        if (product.getDescription() != null) {
            descriptionText.setText(Html.fromHtml(product.getDescription()));
        }
    }

    @Override
    public void onClick(View view) {
        // One unit is added in both branches. With addon groups the product goes to AddonActivity
        // first and is added on return in onActivityResult; otherwise CartManager adds it directly
        // with no addon data.
        if (view.getId() == R.id.btn_addcart) {
            if (product.hasAddonGroup()) {
                Intent intent = new Intent(this, AddonActivity.class);
                intent.putExtra("qty", 1);
                intent.putExtra("product", product);
                startActivityForResult(intent, 222);
            } else {
                new CartManager(this).addProductToCart(product, 1, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adds one unit of the product AddonActivity returns under "product", for any return that
        // carries data. A return without data adds nothing.
        if (requestCode == 222) {
            if (data != null) {
                Product product = data.getParcelableExtra("product");
                new CartManager(this).addProductToCart(product, 1, null);
            }
        }
    }
}
