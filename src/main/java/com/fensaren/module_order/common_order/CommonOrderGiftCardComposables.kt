/*
 * Holds a lazy-list item lambda that draws the gift card section header.
 */
package com.fensaren.module_order.common_order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.fensaren.module_order.R
import app.tabs.TabColumnItemView

object CommonOrderGiftCardComposables {

    /**
     * The header text comes from R.string.gift_card. The boolean flags and the empty lambda are
     * passed to TabColumnItemView as they stand.
     */
    val giftCardItem: @Composable LazyItemScope.() -> Unit = {
        TabColumnItemView(
            stringResource(R.string.gift_card),
            true,
            true,
            false,
            true,
            {}
        )
    }
}
