/*
 * Builds a lazy-list item that shows a guest header; a null text throws when the item is composed.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun billTextItem(text: String?): @Composable LazyItemScope.() -> Unit = {
    Screen2GuestHeader(text!!)
}
