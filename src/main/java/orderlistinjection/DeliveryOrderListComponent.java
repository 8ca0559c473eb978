/*
 * Hand-written in place of Hilt's generated entry point: Hilt_DeliveryOrderListFragment has the fragment
 * graph inject a DeliveryOrderListFragment through it.
 */
package orderlistinjection;

import com.fensaren.module_delivery.order_list.DeliveryOrderListFragment;

public interface DeliveryOrderListComponent {
    void injectDeliveryOrderListFragment(DeliveryOrderListFragment target);
}
