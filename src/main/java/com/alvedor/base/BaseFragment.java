/*
 * Base fragment for screens shown inside MainActivity's frameLayout container. Once its view
 * exists, it looks up the fragment currently in that container and, by that fragment's type, sets
 * the toolbar title, often from this fragment's arguments. It also hides the back arrow on
 * top-level screens. The back arrow pops MainActivity's back stack.
 */
package com.alvedor.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.MainActivity;
import com.alvedor.fragments.AccountFragment;
import com.alvedor.fragments.AddonFragment;
import com.alvedor.fragments.CartFragment;
import com.alvedor.fragments.CategoryMenuFragment;
import com.alvedor.fragments.CategorySearchFragment;
import com.alvedor.fragments.ComboProductFragment;
import com.alvedor.fragments.HomeFragment;
import com.alvedor.fragments.OffersFragment;
import com.alvedor.fragments.OrderDetailFragment;
import com.alvedor.fragments.OrderListFragment;
import com.alvedor.fragments.ProductDetailFragment;
import com.alvedor.fragments.ProductSearchListFragment;
import com.alvedor.fragments.ProductsFragment;
import com.alvedor.fragments.SubcategoryFragment;
import com.alvedor.model.Offer;
import com.alvedor.model.Order;
import com.alvedor.model.Product;

public class BaseFragment extends Fragment {
	private Toolbar toolbar;
	private ImageView backArrow;
	private TextView titleView;
	/**
	 * Set in onAttach, which runs before onCreate and onViewCreated; every cast of it to
	 * MainActivity requires that activity as the host.
	 */
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fragment fragment=((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
		boolean isHome = fragment instanceof HomeFragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getStatusBarHeight();
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		if(toolbar != null){
			toolbar.setTitle("");
			toolbar.setSubtitle("");
			titleView = (TextView) toolbar.findViewById(R.id.title);
			backArrow = (ImageView) toolbar.findViewById(R.id.backArrow);
			backArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Pops only when the back stack has an entry; at the bottom of the stack, a
					// tap does nothing.
					if(((MainActivity)context).getSupportFragmentManager().getBackStackEntryCount()>0){
						((MainActivity)context).getSupportFragmentManager().popBackStack();

					}
				}
			});
		}





		// The type checked is the fragment now in the container, while the titles read this
		// fragment's own arguments.
		Fragment fragment=((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.frameLayout);



		//for titles
		if(fragment instanceof CategorySearchFragment){
			Bundle data=getArguments();
			if(data!=null) {
				// When reached from the bottom navigation, the browse screen shows no back arrow.
				if (data.getBoolean("byBottomNavigation")) {
					backArrow.setVisibility(View.GONE);
				}
			}
			titleView.setText("Browse");

		}
		else if(fragment instanceof OffersFragment){
			titleView.setText("Offers");
		}else if(fragment instanceof CartFragment){
			titleView.setText("Cart");
			// Cart and Account always hide the back arrow, whatever the arguments.
			backArrow.setVisibility(View.GONE);
		}else if(fragment instanceof AccountFragment){
			 titleView.setText("Account");
			backArrow.setVisibility(View.GONE);
		} else if(fragment instanceof SubcategoryFragment){
			// The arguments must carry "category_name"; this and the later branches read
			// getArguments without a null check.
			titleView.setText(getArguments().getString("category_name"));

		}
		else if(fragment instanceof ProductsFragment){
			titleView.setText(getArguments().getString("category_name"));
		}
		else if(fragment instanceof ProductDetailFragment){
			titleView.setText(getArguments().getString("product_name"));

		}
		else if(fragment instanceof ProductSearchListFragment){
			titleView.setText("Search");

		}
		else if(fragment instanceof AddonFragment){
			// The "product" parcel must be present, and its title becomes the toolbar title.
			Product product=getArguments().getParcelable("product");
			titleView.setText(product.getTitle());
		}else if(fragment instanceof OrderListFragment){
			titleView.setText("My Orders");
		}
		else if(fragment instanceof OrderDetailFragment){
			Order order=getArguments().getParcelable("order");
			// For example, an order whose getOrder_id returns 1042 shows "Order #1042".
			titleView.setText("Order #" + order.getOrder_id());
		}
		else if(fragment instanceof ComboProductFragment){
			Offer offer = getArguments().getParcelable("offer");
			titleView.setText(offer.getTitle());
		} else if(fragment instanceof CategoryMenuFragment){
			titleView.setText("Menu");
		}


	}



	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		context=activity;
	}




	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}


}
