/*
 * Hand-written in place of Hilt's generated entry point: Hilt_DeliveryOrderDetailActivity has the
 * activity graph inject a DeliveryOrderDetailActivity through it.
 */
package orderdetaildi;

import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailActivity;

public interface DeliveryOrderDetailComponent {
    void inject(DeliveryOrderDetailActivity activity);
}
