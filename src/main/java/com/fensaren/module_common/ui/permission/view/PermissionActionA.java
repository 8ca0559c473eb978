/*
 * Adapts a stored no-argument callback into a Function0. Invoking it runs the callback, drops its
 * result and returns Unit.
 */
package com.fensaren.module_common.ui.permission.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PermissionActionA implements Function0 {
    public final Function0 action;

    public PermissionActionA(Function0 action) {
        this.action = action;
    }

    public final void run() {
        this.action.invoke();
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }
}
