package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.base.BaseActivity2;
import com.alvedor.c.CartManager;
import com.alvedor.model.Product;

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
     * -1 means no id was passed; it is also the default when the "product_id" extra is missing.
     */
    int productId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("Product Detail");
        setContentView(R.layout.activity_product_detail);
        productImage = (ImageView) findViewById(R.id.product_image);
        addToCartButton = (TextView) findViewById(R.id.btn_addcart);
        addToCartButton.setOnClickListener(this);

        productId = getIntent().getIntExtra("product_id", -1);
        imageRecyclerView = (RecyclerView) findViewById(R.id.image_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imageRecyclerView.setLayoutManager(linearLayoutManager);
        nameText = (TextView) findViewById(R.id.item_name);
        subTitleText = (TextView) findViewById(R.id.item_sub_title);
        mrpText = (TextView) findViewById(R.id.item_mrp);
        priceText = (TextView) findViewById(R.id.item_price);
        descriptionText = (TextView) findViewById(R.id.item_description);

        initViews();

    }

    public void initViews() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_addcart) {
            // Products with an addon group go through AddonActivity at quantity 1. Request code
            // 222 is matched in onActivityResult, where the returned product is added. All other
            // products go into the cart directly.
            if (product.hasAddonGroup()) {
                Intent intent = new Intent(this, AddonActivity.class);
                intent.putExtra("qty", 1);
                intent.putExtra("product", product);
                startActivityForResult(intent, 222);
            } else {
                CartManager.getInstance(ProductDetailActivity.this).addProduct(ProductDetailActivity.this, product);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222) {
            // With no result data, for example when the addon screen is left with back, nothing is
            // added to the cart.
            if (data != null) {
                // The product from the addon screen is added, not the field.
                Product product = data.getParcelableExtra("product");
                CartManager.getInstance(this).addProduct(this, product);
            }
        }
    }
}
