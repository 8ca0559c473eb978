/*
 * Hand-written in place of Hilt's generated entry point: Hilt_CalriLioDeliveryOrderDetailActivity
 * has the activity graph inject a CalriLioDeliveryOrderDetailActivity through it.
 */
package orderdetaildi;

import com.fensaren.module_delivery.order_detail.CalriLioDeliveryOrderDetailActivity;

public interface CalriLioDeliveryOrderDetailComponent {
    void inject(CalriLioDeliveryOrderDetailActivity activity);
}
