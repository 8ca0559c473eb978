/*
 * Animates the given scroll state back to offset zero, suspending until it finishes.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.ScrollState

suspend fun scrollToStartEffect(state: ScrollState) {
    state.animateScrollTo(0)
}
