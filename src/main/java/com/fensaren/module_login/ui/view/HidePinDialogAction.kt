/*
 * Builds a callback that sets the model's PIN-login flag false.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

fun HidePinDialogAction(model: LoginViewModel): () -> Unit = {
    model.useCasePinLogin.value = false
}
