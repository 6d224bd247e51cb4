/*
 * Keeps ActivityHolder pointing at whichever activity is in the foreground, and broadcasts a cart
 * update on each resume. A result for request code 208 that carries data opens the order detail
 * screen with its "order_id" and a refresh_coins flag.
 */
package com.alvedor.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alvedor.ActivityHolder;
import com.alvedor.activities.OrderDetailActivity;
import com.alvedor.util.AppHelper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHolder.instance.setActivity(this);
        AppHelper.sendCartUpdatedBroadcast(this);

    }

    @Override
    protected void onPause() {
        clearActivityHolder();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearActivityHolder();
        super.onDestroy();
    }

    private void clearActivityHolder() {

        // Clears the holder only if it still points at this activity, so an activity that has
        // already registered itself is not unset when this one pauses or is destroyed.
        if (equals(ActivityHolder.instance.getActivity())) {
            ActivityHolder.instance.setActivity(null);
        }
    }

    protected void setLoading(boolean isLoading){

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }
    @Override
    protected void onActivityResult(int requestCode, int  resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  208 && data!= null) {

            Intent intent = new Intent(getBaseContext(), OrderDetailActivity.class);
            intent.putExtra("order_id", data.getLongExtra("order_id",0));
            intent.putExtra("refresh_coins",true);
            startActivity(intent);
        }
    }
}
