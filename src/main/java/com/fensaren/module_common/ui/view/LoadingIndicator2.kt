package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import ui.common.LoadingWithText

/** The full-screen loading indicator, with [text] under the spinner when it is not blank. */
@Composable
fun LoadingIndicator2(text: String = "") {
    LoadingWithText(text)
}

/** The same indicator, under the name the login and web screens use. */
@Composable
fun LoadingIndicator(text: String = "") {
    LoadingIndicator2(text)
}
