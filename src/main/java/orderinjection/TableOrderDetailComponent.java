/*
 * Hand-written in place of Hilt's generated entry point: Hilt_TableOrderDetailActivity has the
 * activity graph inject a TableOrderDetailActivity through it.
 */
package orderinjection;

import com.fensaren.module_order.orderDetail.TableOrderDetailActivity;

public interface TableOrderDetailComponent {
    void injectTableOrderDetailActivity(TableOrderDetailActivity activity);
}
