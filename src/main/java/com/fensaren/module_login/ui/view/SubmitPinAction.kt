/*
 * Builds a callback that starts the model's PIN login.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

fun SubmitPinAction(model: LoginViewModel): () -> Unit = {
    model.performPinLogin()
}
