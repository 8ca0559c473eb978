/*
 * Wraps a no-argument callback as a Function0 whose invoke calls it, ignores its return value and
 * always yields Unit.
 */
package com.fensaren.module_common.ui.permission.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PermissionActionB implements Function0 {
    public final Function0 action;

    public PermissionActionB(Function0 action) {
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
