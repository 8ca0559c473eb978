/*
 * Hand-written in place of Hilt's generated entry point: Hilt_CalriLioDeliveryOrderListFragment has the fragment
 * graph inject a CalriLioDeliveryOrderListFragment through it.
 */
package orderlistinjection;

import com.fensaren.module_delivery.order_list.CalriLioDeliveryOrderListFragment;

public interface CalriLioDeliveryOrderListComponent {
    void injectCalriLioDeliveryOrderListFragment(CalriLioDeliveryOrderListFragment target);
}
