package event

import com.fensaren.module_common.ui.screen2.components.Screen2TinyButtonArrangement

/**
 * A dialog shown on the customer display: [tip] is the message and [subText] the line under it
 * (a phone number, ...). [onRight] and [onLeft] run for the right (confirm) and left (cancel)
 * buttons, laid out as [arrangement]; [onAuto] runs when the dialog closes by itself, with no
 * button pressed.
 */
data class DialogModel(
    val subText: String = "",
    val tip: String = "",
    val arrangement: Screen2TinyButtonArrangement = Screen2TinyButtonArrangement.Horizontal,
    val onRight: () -> Unit = {},
    val onLeft: () -> Unit = {},
    val onAuto: () -> Unit = {},
)
