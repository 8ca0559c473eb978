/*
 * Returns a callback that hides the soft keyboard, doing nothing for a null controller.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.SoftwareKeyboardController

@OptIn(ExperimentalComposeUiApi::class)
fun HideKeyboardRetryAction(controller: SoftwareKeyboardController?): () -> Unit = {
    controller?.hide()
}
