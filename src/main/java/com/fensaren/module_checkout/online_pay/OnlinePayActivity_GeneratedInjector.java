/*
 * Hand-written in place of Hilt's generated entry point: Hilt_OnlinePayActivity has the activity
 * graph inject an OnlinePayActivity through it.
 */
package com.fensaren.module_checkout.online_pay;

public interface OnlinePayActivity_GeneratedInjector {
    void injectOnlinePayActivity(OnlinePayActivity activity);
}
