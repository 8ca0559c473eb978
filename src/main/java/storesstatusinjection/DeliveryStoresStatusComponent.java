/*
 * Hand-written in place of Hilt's generated entry point: Hilt_DeliveryStoresStatusActivity has the
 * activity graph inject a DeliveryStoresStatusActivity through it.
 */
package storesstatusinjection;

import com.fensaren.module_delivery.stores_status.DeliveryStoresStatusActivity;

public interface DeliveryStoresStatusComponent {
    void injectDeliveryStoresStatusActivity(DeliveryStoresStatusActivity target);
}
