/*
 * Wraps a no-argument action as a Function0 whose invoke() runs it and returns Unit in place of
 * the action's own result.
 */
package com.fensaren.module_login.ui.view;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class LoginViewAltAction implements Function0 {

    public final Function0 action;

    public LoginViewAltAction(Function0 action) {
        super();
        this.action = action;
    }

    public final void runAction() {
        // Whatever the wrapped action returns is ignored, and a null action throws
        // NullPointerException.
        action.invoke();
    }

    @Override
    public Object invoke() {
        runAction();
        return Unit.INSTANCE;
    }
}
