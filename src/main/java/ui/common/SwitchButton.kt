package ui.common

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import app.ext.clickableNoIndication
import theme.AppColors2

/**
 * A generic switch button composable function.
 *
 * This composable provides a customizable switch button UI element.
 *
 * @param switchValue The state [MutableState] of the switch, indicating whether it's checked (true) or unchecked (false).
 * @param height The height of the switch button.
 * @param width The width of the switch button.
 * @param padding The horizontal padding around the switch's internal components.
 * @param checkedColor The background color of the switch when it's checked.
 * @param uncheckedColor The background color of the switch when it's unchecked.
 * @param thumbColor The color of the circular thumb that slides within the switch.
 * @param enabled Whether a click toggles the switch when [onCheckedChange] is not set.
 * @param onCheckedChange Callback invoked on click instead of the built-in toggle.
 * This provides the current state of the switch (true for checked, false for unchecked).
 * @param onToggle Callback invoked with the new state after the built-in toggle.
 *
 */
@Composable
fun switchButton(
    switchValue: MutableState<Boolean>,
    height: Dp = 30.dp,
    width: Dp = 56.dp,
    padding: Dp = 5.dp,
    checkedColor: Color = AppColors2.switchOnColor(),
    uncheckedColor: Color = AppColors2.switchOffColor(),
    thumbColor: Color = Color.White,
    enabled: Boolean = true,
    onCheckedChange: ((isSwitchChecked: Boolean) -> Unit)? = null,
    onToggle: (Boolean) -> Unit = NoOpCallback
) {
    // Keyed on the current value, so writes made outside this composable also animate the thumb.
    val transition = updateTransition(switchValue.value, label = "")
    // Both branches use the same spring, so on and off animate identically. The -1..1 range maps
    // straight onto BiasAlignment: -1 is the start edge, 1 the end edge.
    val thumbPosition by transition.animateFloat(
        transitionSpec = {
            if (targetState) spring(stiffness = 800f) else spring(stiffness = 800f)
        }, label = ""
    ) { checked ->
        if (checked) 1f else -1f
    }

    Box {
        Column(
            modifier = Modifier
                .height(height)
                .width(width)
                .background(
                    color = if (switchValue.value) checkedColor else uncheckedColor,
                    shape = RoundedCornerShape(31.dp)
                )
                .padding(horizontal = padding)
                .clickableNoIndication {
                    // A supplied onCheckedChange takes precedence and ignores enabled. It receives
                    // the pre-click value and the switch never flips itself, so the caller must
                    // write switchValue. With no callback and enabled false, a click does nothing.
                    if (onCheckedChange != null) {
                        // ---> Если кастомная логика есть, вызываем ее
                        onCheckedChange(switchValue.value)
                    } else if (enabled) {
                        // ---> Если нет, и кнопка активна, меняем свое состояние
                        switchValue.value = !switchValue.value
                        // ---> И вызываем опциональный колбэк
                        onToggle(switchValue.value)
                    }
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = BiasAlignment.Horizontal(thumbPosition)
        ) {
            // Padding is horizontal only, so this fills the height minus equal gaps above and
            // below. With the defaults, 30dp - 2 * 5dp gives a 20dp thumb.
            Box(
                Modifier
                    .size(height - 2 * padding) // Should be smaller than the height of the outer Box
                    .background(color = thumbColor, shape = CircleShape)
            )
        }
    }
}

// Default toggle callback that does nothing
private object NoOpCallback : (Boolean) -> Unit {
    /**
     * Ignores the new state.
     */
    override fun invoke(checked: Boolean) {

    }
}

/** The switch of the bill's settings: a tap flips [isChecked] through [onCheckedChange], which is handed the new state. */
object SwitchButton {
    @Composable
    fun switchButton(isChecked: MutableState<Boolean>, checkedTrackColor: Color, onCheckedChange: (Boolean) -> Unit) {
        ui.common.switchButton(switchValue = isChecked, checkedColor = checkedTrackColor, onCheckedChange = { onCheckedChange(!it) })
    }
}
