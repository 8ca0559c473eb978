/*
 * Returns a callback that hides the soft keyboard when a controller exists.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * A null controller makes the callback do nothing, and OptIn covers the experimental Compose UI
 * API.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun HideKeyboardAction(controller: SoftwareKeyboardController?): () -> Unit = {
    controller?.hide()
}
