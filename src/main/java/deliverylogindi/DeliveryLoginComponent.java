/*
 * Hand-written in place of Hilt's generated entry point: Hilt_DeliveryLoginActivity has the
 * activity graph inject a DeliveryLoginActivity through it.
 */
package deliverylogindi;

import com.fensaren.module_delivery.login.DeliveryLoginActivity;

public interface DeliveryLoginComponent {
    void inject(DeliveryLoginActivity activity);
}
