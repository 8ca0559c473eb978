/*
 * Adapts a no-argument action to Function0: invoke() runs the action and always returns Unit,
 * whatever the action returned.
 */
package com.fensaren.module_login.ui.view;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class LoginViewAction implements Function0 {

    public final Function0 action;

    public LoginViewAction(Function0 action) {
        super();
        this.action = action;
    }

    public final void runAction() {
        // The action's return value is discarded; a null action throws NullPointerException here.
        action.invoke();
    }

    @Override
    public Object invoke() {
        runAction();
        return Unit.INSTANCE;
    }
}
