/*
 * Hand-written in place of Hilt's generated entry point: Hilt_CommonOrderActivity has the activity
 * graph inject a CommonOrderActivity through it.
 */
package com.fensaren.module_order.common_order;

public interface CommonOrderActivityComponent {
    void injectCommonOrderActivity(CommonOrderActivity activity);
}
