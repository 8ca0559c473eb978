/*
 * Binds a fixed index to callback, so a call to invoke with no arguments runs
 * callback.invoke(index) and returns y_2.a.
 */
package com.fensaren.module_order.manual_order.view;

import ah.a_2;
import ah.l_2;

import ng.y_2;

public final class IndexedCallback implements a_2 {
    public final l_2 callback;
    /**
     * Set once at construction, so every invoke passes this same value.
     */
    public final int index;

    public IndexedCallback(l_2 callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    public final void invokeCallback() {
        callback.invoke(index);
    }

    @Override
    public Object invoke() {
        invokeCallback();
        return y_2.a;
    }
}
