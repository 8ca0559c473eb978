package app.billinfo

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * The click of the bill's key pads (calculator and card-number pad): the caller's
 * interactionSource, so that the key can draw its own pressed colours; enabled shows the default
 * indication over them (the pads pass false and draw only their own colours); desc is the click
 * label; a click within quickDelay ms of the last accepted one is dropped (0: every click).
 */
internal fun Modifier.clickablePreventQuick(
    interactionSource: MutableInteractionSource,
    enabled: Boolean = true,
    desc: String? = null,
    quickDelay: Long = 0L,
    onClick: () -> Unit
): Modifier = composed {
    val lastClickTimeMillis = remember { mutableStateOf(0L) }
    clickable(
        interactionSource = interactionSource,
        indication = if (enabled) LocalIndication.current else null,
        onClickLabel = desc,
    ) {
        val now = System.currentTimeMillis()
        if (quickDelay <= 0L || now - lastClickTimeMillis.value >= quickDelay) {
            lastClickTimeMillis.value = now
            onClick()
        }
    }
}
