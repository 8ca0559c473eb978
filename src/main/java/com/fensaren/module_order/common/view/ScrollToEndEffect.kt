/*
 * Animates the scroll state to its current maximum offset, which is the end of the content.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.ScrollState

suspend fun scrollToEndEffect(state: ScrollState) {
    state.animateScrollTo(state.maxValue)
}
