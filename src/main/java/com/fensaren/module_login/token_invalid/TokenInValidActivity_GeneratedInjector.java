/*
 * Hand-written in place of Hilt's generated entry point: Hilt_TokenInValidActivity has the
 * activity graph inject a TokenInValidActivity through it.
 */
package com.fensaren.module_login.token_invalid;

public interface TokenInValidActivity_GeneratedInjector {
    void injectTokenInValidActivity(TokenInValidActivity activity);
}
