/*
 * Binds a fixed string to a one-argument callback, turning it into a no-argument Function0. Each
 * invoke passes that same stored string to the callback and returns Unit, whatever the callback
 * returns.
 */
package com.fensaren.module_common.ui.permission.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PermissionArgAction implements Function0 {
    public final Function1 action;
    public final String argument;

    public PermissionArgAction(Function1 action, String argument) {
        this.action = action;
        this.argument = argument;
    }

    public final void run() {
        this.action.invoke(this.argument);
    }

    @Override
    public Object invoke() {
        run();
        return Unit.INSTANCE;
    }
}
