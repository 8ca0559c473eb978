package com.fensaren.module_common.ext

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** Makes the element clickable without the ripple, e.g. a card, a chip or a dialog body. */
fun Modifier.noRippleClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        enabled = enabled,
        onClick = onClick
    )
}

/** The same click without a ripple, as most screens name it. */
fun Modifier.click(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    noRippleClickable(enabled, onClick)

/** The same click without a ripple, under the name the app's buttons use. */
fun Modifier.appClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    noRippleClickable(enabled, onClick)
