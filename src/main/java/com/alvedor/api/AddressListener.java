package com.alvedor.api;

import com.alvedor.model.Address;

/**
 * Callbacks from an address list: delete an address by its id, edit one, or choose one.
 */
public interface AddressListener {
    public void deleteAddress(int addressId);
    public void editAddress(Address address);
    public void selectAddress(Address address);
}
