/*
 * Binds a fixed index to callback, so a call to invoke with no arguments runs
 * callback.invoke(index) and returns Unit.INSTANCE.
 */
package com.fensaren.module_order.manual_order.view;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class IndexedCallback implements Function0 {
    public final Function1 callback;
    /**
     * Set once at construction, so every invoke passes this same value.
     */
    public final int index;

    public IndexedCallback(Function1 callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    public final void invokeCallback() {
        callback.invoke(index);
    }

    @Override
    public Object invoke() {
        invokeCallback();
        return Unit.INSTANCE;
    }
}
