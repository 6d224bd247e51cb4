/*
 * Shows the selected store's categories in a two-column grid, with a search field that filters
 * them by title as the user types. Categories are fetched once when the view is created, with the
 * activity's progress indicator shown until the request ends, and an empty filter then shows them
 * all. Each text change records the query, toggles the clear button and refilters the cached
 * array; the clear button empties the field, which runs the same path.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.google.gson.JsonObject;
import com.alvedor.activities.MainActivity;
import com.alvedor.adapter.CategoryAdapter;
import com.alvedor.base.BaseFragment;
import com.alvedor.model.Category;
import com.alvedor.network.ApiCallback;
import com.alvedor.network.ApiService;
import com.alvedor.network.RetrofitClient;
import com.alvedor.util.AppHelper;

import retrofit2.Response;

import java.util.ArrayList;

public class CategorySearchFragment extends BaseFragment {

    Context context;
    Category[] categories;
    ArrayList<Category> filteredCategories = new ArrayList<>();
    private CategoryAdapter adapter;
    EditText searchField;
    ImageView clearButton;
    /**
     * Latest search text, written by the text watcher and by filterCategories.
     */
    String query = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        clearButton = (ImageView) root.findViewById(R.id.img_search_close);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText("");
            }
        });

        searchField = (EditText) root.findViewById(R.id.search_field);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Search, done, or the Enter key (IME_NULL) only hide the keyboard, since
                // filtering already happened as the text changed; returning true consumes the
                // action.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is saved here and applied in afterTextChanged once the edit is
                // complete.
                query = String.valueOf(s);
                if (s == null || s.toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterCategories(query);
            }
        });

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.categories);
        final GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new CategoryAdapter(context);
        recyclerView.setAdapter(adapter);
        loadCategories();
        return root;
    }

    // loading categories from the server when this fragment is loaded
    private void loadCategories() {
        ((MainActivity)context).showProgress(true);
        ApiService service = RetrofitClient.createService(ApiService.class);
        service.getCategories(
                "Bearer "+AppHelper.getApiToken(context),
                AppHelper.getSelectedStore(context).getId(),
                AppHelper.getDeviceId(context)).enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                ((MainActivity)context).showProgress(false);
                JsonObject json = response.body();
                // Parsed through a JSON string round trip into Category objects.
                String jsonCategory = AppHelper.toJson(json.get("categories").getAsJsonArray());
                categories = AppHelper.fromJson(jsonCategory, Category[].class);
                // Shows the full list whatever text was typed before the data arrived.
                filterCategories("");
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                ((MainActivity)context).showProgress(false);
                Toast.makeText(context, "ErrorCode::"+response.code(), Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailure(Throwable error) {
                ((MainActivity)context).showProgress(false);
            }
        });
    }

    public void filterCategories(String query) {
        this.query = query;
        // Before categories arrive nothing happens, so typing early changes nothing on screen.
        if(categories != null && this.query.length() == 0)
            adapter.setCategories(categories);
        else if(categories != null) {
            Category category;
            filteredCategories.clear();
            for(int i=0; i<categories.length; i++) {
                category = categories[i];
                // Always true in this branch, since an empty query took the first branch.
                if(query.length() > 0) {
                    if(category.getTitle()!=null) {
                        // Case-insensitive substring match: query "piz" keeps "Pizza" and "Pizza
                        // Rolls" but drops "Drinks"; categories without a title never match.
                        if(category.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            filteredCategories.add(category);
                        }
                    }
                }
            }
            // The array is sized to the filtered count so toArray fills it directly; no matches
            // give an empty grid.
            Category[] filteredArray = new Category[filteredCategories.size()];
            adapter.setCategories(filteredCategories.toArray(filteredArray));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved for view setup and the request callbacks, which cast it to MainActivity to drive
        // the progress indicator.
        this.context = context;
    }
}
