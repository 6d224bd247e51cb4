/*
 * Shows the add-wallet-money screen by inflating its layout; the activity has no other logic.
 */
package com.alvedor.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.apps149.johnnypizza.R;

public class AddWalletMoneyActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wallet_money);

    }


}
