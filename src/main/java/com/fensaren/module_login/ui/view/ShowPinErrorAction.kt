/*
 * Builds a callback that sets the model's PIN error flag true.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

fun ShowPinErrorAction(model: LoginViewModel): () -> Unit = {
    model.pinErrorVisible.value = true
}
