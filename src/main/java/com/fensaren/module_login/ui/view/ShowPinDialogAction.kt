/*
 * Builds a callback that sets the model's PIN-login flag true.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

fun ShowPinDialogAction(model: LoginViewModel): () -> Unit = {
    model.useCasePinLogin.value = true
}
