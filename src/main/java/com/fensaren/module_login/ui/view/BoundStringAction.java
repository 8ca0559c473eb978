/*
 * Binds a fixed string to a one-argument action so it can be called with no arguments. invoke()
 * runs the action with that string and returns Unit.
 */
package com.fensaren.module_login.ui.view;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class BoundStringAction implements Function0 {

    public final Function1 action;

    public final String argument;

    public BoundStringAction(Function1 action, String argument) {
        super();
        this.action = action;
        this.argument = argument;
    }

    public final void runAction() {
        // Passes the stored argument exactly as given, null included, and drops the action's
        // result.
        action.invoke(argument);
    }

    @Override
    public Object invoke() {
        runAction();
        return Unit.INSTANCE;
    }
}
