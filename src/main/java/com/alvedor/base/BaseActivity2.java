/*
 * Base for screens that share a toolbar layout. After the subclass has set its content view in
 * onCreate, onPostCreate finds the toolbar, pushes it down below the status bar, wires the back
 * arrow to finish, and picks a title from the concrete activity class. It also holds one lazily
 * created progress dialog that showProgress and hideProgress reuse.
 */
package com.alvedor.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.AddressListActivity;
import com.alvedor.activities.ChangePasswordActivity;
import com.alvedor.activities.CouponActivity;
import com.alvedor.activities.LegalActivity;
import com.alvedor.activities.NewAddressActivity;
import com.alvedor.activities.OffersActivity;
import com.alvedor.activities.OrderDetailActivity;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.activities.PayStackActivity;
import com.alvedor.activities.RewardPointActivity;
import com.alvedor.activities.SpecialAddressListActivity;
import com.alvedor.activities.SpecialOrderActivity;
import com.alvedor.activities.StoreChooserActivity;
import com.alvedor.activities.StripePayActivity;
import com.alvedor.activities.TableReservationActivity;
import com.alvedor.activities.TableReservationListActivity;
import com.alvedor.activities.TimeslotActivity;

public abstract class BaseActivity2 extends BaseActivity {

	private Toolbar toolbar;
	private ImageView backArrow;
	private TextView titleView;
	private static String homeTag = "home";
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that vector drawables referenced from resources work when
		// the layout is inflated.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		super.onCreate(savedInstanceState);

	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Runs after the subclass's onCreate, so the layout and its toolbar already exist; screens
		// without a toolbar skip all of this.
		super.onPostCreate(savedInstanceState);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		if(toolbar != null){
			toolbar.setTitle("");
			toolbar.setSubtitle("");
			int statusBarHeight=getStatusBarHeight();
			// The cast requires the toolbar's parent to be a RelativeLayout, and the toolbar must
			// contain backArrow and title views.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
			// The top margin is a fifth of the status bar height, using integer division: 72 px
			// gives 14 px. If the dimension is not found, the margin is 0.
			layoutParams.setMargins(0, statusBarHeight/5, 0, 0);
			toolbar.setLayoutParams(layoutParams);


			backArrow = (ImageView) toolbar.findViewById(R.id.backArrow);
			backArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			titleView = (TextView) toolbar.findViewById(R.id.title);


			// These are separate ifs rather than else-if, so every check runs and the last
			// matching one sets the title.
			if (this instanceof OrderPaymentActivity) {
				titleView.setText("Cart");
			}
			if (this instanceof AddressListActivity) {
				titleView.setText("Addresses");
			}
			if (this instanceof SpecialAddressListActivity) {
				titleView.setText("Addresses");
			}

			if (this instanceof NewAddressActivity) {
				titleView.setText("");
			}
			if (this instanceof CouponActivity) {
				titleView.setText("Apply Coupon");
			}
			if (this instanceof ChangePasswordActivity) {
				titleView.setText("Change Password");
			}
			if (this instanceof TimeslotActivity) {
				titleView.setText("Delivery Timeslots");
			}
			if (this instanceof OffersActivity) {
				titleView.setText("Offers");
			}

			if (this instanceof RewardPointActivity) {
				titleView.setText("Rewards");
			}
			if (this instanceof OrderDetailActivity) {
				titleView.setText("Order Detail");
			}

			if (this instanceof SpecialOrderActivity) {
				titleView.setText("Special Order");
			}
			if (this instanceof TableReservationListActivity) {
				titleView.setText("Reservations");
			}
			if (this instanceof TableReservationActivity) {
				titleView.setText("New Reservation");
			}
			if (this instanceof StoreChooserActivity) {
				titleView.setText("Change Store");
				// Hides the whole toolbar on this screen when the show_stores string resource is
				// exactly "1".
				if(getResources().getString(R.string.show_stores).equals("1")) {
					toolbar.setVisibility(View.GONE);
				}

			}

			if (this instanceof StripePayActivity) {
				titleView.setText("Payment");
			}
			if (this instanceof PayStackActivity) {
				titleView.setText("Payment");
			}
			if (this instanceof LegalActivity) {

				// The title comes from the launching intent's "type" extra.
				titleView.setText(getIntent().getStringExtra("type"));
			}
        }
    }
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, which leaves the result
        // at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Callers set the title in onCreate, before onPostCreate keeps the toolbar's title view, so
     * it is looked up here then.
     */
    public void setTitle(String title) {
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.title);
        }
        titleView.setText(title);
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // hide keeps the dialog instance, so the next showProgress reuses it.
            progressDialog.hide();
        }
    }

	protected void showProgress(Context context, String message) {
		// Built once, with the first context passed in; later calls only change the message and
		// show it again. It is not cancelable, so only hideProgress closes it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
			int mainColor = ContextCompat.getColor(BaseActivity2.this, R.color.material_orange_600);
			// The spinner drawable is mutated before tinting so that the orange tint does not
			// spread to other spinners sharing the same drawable state.
			progressDrawable.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);
			progressDialog.setIndeterminateDrawable(progressDrawable);
			progressDialog.setCancelable(false);
		}

		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Shows or hides the progress dialog; screens with their own progress panel override this.
	 */
	public void showProgress(boolean show) {
		if (show) {
			showProgress(this, "Please wait...");
		} else {
			hideProgress();
		}
	}



}
