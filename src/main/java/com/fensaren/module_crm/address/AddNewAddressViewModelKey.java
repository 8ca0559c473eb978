/*
 * Hand-written in place of Hilt's generated key module for AddNewAddressViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks AddNewAddressViewModel as a Hilt view model.
 */
package com.fensaren.module_crm.address;

public final class AddNewAddressViewModelKey {
    private AddNewAddressViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
