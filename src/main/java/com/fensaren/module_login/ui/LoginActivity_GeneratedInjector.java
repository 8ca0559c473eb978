/*
 * Hand-written in place of Hilt's generated entry point: Hilt_LoginActivity has the activity graph
 * inject a LoginActivity through it.
 */
package com.fensaren.module_login.ui;

public interface LoginActivity_GeneratedInjector {
    void injectLoginActivity(LoginActivity activity);
}
