/*
 * Hand-written in place of Hilt's generated entry point: Hilt_AddNewAddressActivity has the activity graph inject an AddNewAddressActivity through it.
 */
package addressdi;

import com.fensaren.module_crm.address.AddNewAddressActivity;

public interface AddNewAddressComponent {
    void inject(AddNewAddressActivity target);
}
