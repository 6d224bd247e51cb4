/*
 * Shows a search box and the selected store's popular search terms, and opens a product results
 * screen for a typed query or a tapped term. onAttach stores the host Context, which the listeners
 * later use as a FragmentActivity, to reach the input service and to read the store, so the view
 * must be created after attach. Both entry points put the query in a bundle under "search_text"
 * and replace the content of R.id.frameLayout with a ProductSearchListFragment. The swap goes on
 * the back stack, so Back returns to this screen.
 */
package com.alvedor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.apps149.johnnypizza.R;
import com.alvedor.adapter.PopularSearchAdapter;
import com.alvedor.util.AppHelper;

public class PopularSearchFragment extends Fragment{

    EditText searchField;
    ImageView clearButton;

    private LinearLayout popularContainer;
    private ListView popularList;

    Context context;
    public PopularSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_product_search, container, false);

        popularContainer = v.findViewById(R.id.layoutPopularSearches);

        clearButton = v.findViewById(R.id.img_search_close);
        // The click listener uses searchField, which is assigned a few lines later. That works
        // because the listener only runs on a tap, after onCreateView has returned.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });

        searchField = (EditText) v.findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button shows only while the field has text. Null or empty text hides
                // it with GONE, so it takes no layout space.
                if(s == null || s.toString().length()==0)
                    clearButton.setVisibility(View.GONE);
                else
                    clearButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key as well as the keyboard's Search and Done
                // actions. Any other action returns false, so the default handling still runs.
                if(actionId== EditorInfo.IME_ACTION_SEARCH || actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_NULL) {

                    // The text is read when the action fires, so the results screen gets exactly
                    // what is in the field, untrimmed.
                    Bundle bundle = new Bundle();
                    bundle.putString("search_text", searchField.getText().toString());
                    ProductSearchListFragment searchResultListFragment = new ProductSearchListFragment();
                    searchResultListFragment.setArguments(bundle);
                    ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, searchResultListFragment, "search_list").addToBackStack(null).commit();

                    InputMethodManager imm =  (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden through the window token of the field that fired the
                    // action, after the transaction has been committed.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        popularList = v.findViewById(R.id.listViewPopularSearches);
        popularList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position indexes straight into the store's popular_searches
                // array, so the adapter's rows must stay in the same order as that array. Setting
                // the text also fires the watcher above and shows the clear button.
                searchField.setText(AppHelper.getSelectedStore(context).getPopular_searches()[position]);
                Bundle bundle = new Bundle();
                bundle.putString("search_text", searchField.getText().toString());
                ProductSearchListFragment searchResultListFragment = new ProductSearchListFragment();
                searchResultListFragment.setArguments(bundle);
                ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, searchResultListFragment, "search_list").addToBackStack(null).commit();
                InputMethodManager imm =  (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        });

        // The adapter is set only when the store has a non-null, non-empty array. Otherwise the
        // list has no adapter, shows no rows and can get no item clicks.
        if(AppHelper.getSelectedStore(context).getPopular_searches() != null && AppHelper.getSelectedStore(context).getPopular_searches().length > 0)
        {
            PopularSearchAdapter popularSearchAdapter = new PopularSearchAdapter(context, AppHelper.getSelectedStore(context).getPopular_searches());
            popularList.setAdapter(popularSearchAdapter);
        }

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the listeners in onCreateView, which need it for casts and system services.
        this.context = context;
    }


}
