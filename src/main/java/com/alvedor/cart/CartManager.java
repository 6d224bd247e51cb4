/*
 * Keeps one process-wide CartManager that loads the cart saved under preference key "cart". It
 * fires a "selectedPrice" change through PropertyChangeSupport after loading and after each
 * addProduct call.
 */
package com.alvedor.cart;

import android.content.Context;

import com.alvedor.model.Cart;
import com.alvedor.model.Product;
import com.alvedor.util.PreferenceHelper;

import java.beans.PropertyChangeSupport;

public class CartManager {
    private PropertyChangeSupport changeSupport;

    private static CartManager instance;
    private Cart cart;

    private CartManager(Context context) {
        changeSupport = new PropertyChangeSupport(this);
        cart = PreferenceHelper.loadObject(Cart.class, context, "cart", null);
        refresh(context);
        // Old and new values differ ("1" against "2"), so PropertyChangeSupport fires the event
        // instead of skipping it as unchanged.
        changeSupport.firePropertyChange("selectedPrice", "1", "2");
    }

    /**
     * The instance is created lazily with the first caller's context; the context passed on later
     * calls is ignored.
     */
    public static CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager(context);
        }
        return instance;
    }

    public void refresh(Context context) {

    }

    public void addProduct(Context context, Product product) {
        refresh(context);

        changeSupport.firePropertyChange("selectedPrice", "1", "2");
    }

}
