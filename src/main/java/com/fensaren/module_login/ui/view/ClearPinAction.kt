/*
 * Returns a callback that empties the model's entered PIN digits.
 */
package com.fensaren.module_login.ui.view

import com.fensaren.module_login.LoginViewModel

fun ClearPinAction(model: LoginViewModel): () -> Unit = {
    model.pinCodes.clear()
}
