/*
 * Hand-written in place of Hilt's generated entry point: Hilt_OrderRecordActivity has the activity
 * graph inject an OrderRecordActivity through it.
 */
package orderrecord;

import com.fensaren.module_order.OrderRecordActivity;

public interface OrderRecordActivity_GeneratedInjector {
    void acceptOrderRecordActivity(OrderRecordActivity activity);
}
