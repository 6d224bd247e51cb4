package com.alvedor.api;

import com.alvedor.model.Address;

/**
 * Callbacks from an address list: pick an index, choose an address, or delete one.
 */
public interface AddressListener {
    public void selectIndex(int position);
    public void selectAddress(Address address);
    public void deleteAddress(Address address);
}
