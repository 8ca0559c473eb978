/*
 * Composable modifier extension that pads content by the current status bar insets read from
 * LocalWindowInsets.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

/**
 * Only applyTop is requested, so the result is a top padding equal to the status bar inset.
 */
val StatusBarsPaddingModifier: @Composable Modifier.() -> Modifier = {
    padding(
        rememberInsetsPaddingValues(
            insets = LocalWindowInsets.current.statusBars,
            applyTop = true
        )
    )
}
