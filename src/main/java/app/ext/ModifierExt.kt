/*
 * Adds Compose Modifier extensions for clicks with a press-tinted background, optional borders,
 * throttling, focus clearing, and a dashed rectangle outline. The press-effect variants keep a
 * remembered pressed flag. Pointer handlers write it, and the background and border read it, so
 * the tint follows the finger as the element recomposes. The throttled variants remember when the
 * last click was accepted and compare the current wall-clock time with it; because it starts at 0,
 * the first click always passes. Each stateful variant is built with composed, so every element
 * that uses it gets its own state.
 */
package app.ext

import android.view.MotionEvent
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitDragOrCancellation
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors2

/**
 * Reads raw MotionEvents through pointerInteropFilter and runs onClick on ACTION_UP only when the
 * press is still held, meaning it began here and never left the measured bounds. Example with
 * throttle on: an accepted up at 10000 ms blocks ups until 11500, so an up at 11499 is consumed
 * without calling onClick and does not move the timer.
 */
@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.clickWithEffect(
    enabled: Boolean = true,
    throttle: Boolean = false,  // 1.5s 点击间隔
    backgroundColor: Color? = null,
    // 正常状态的背景色
    defaultColor: Color = Color.Transparent,
    // 按下状态的背景色
    pressedColor: Color = AppColors2.overlayColor().copy(alpha = 0.05f),
    // 边框颜色
    borderColor: Color? = null,
    // 按下状态的边框色
    pressedBorderColor: Color? = null,
    // 边框宽度
    borderWidth: Dp = 1.dp,
    // 边框形状
    shape: Shape = RectangleShape,
    label: String? = null,
    // 按下状态变化监听
    onPressedChange: ((Boolean) -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = composed {
    // Drawing order follows chain order: the backgroundColor layer sits underneath, the pressed or
    // default layer is painted over it, and the border goes on top.
    var modifier = this
    val isPressed = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val lastClickTimeMillis = remember { mutableStateOf(0L) }
    // Last measured size, written by onSizeChanged and read by the ACTION_MOVE bounds check.
    val size = remember { mutableStateOf(IntSize.Zero) }

    if (backgroundColor != null) {
        modifier = modifier.background(color = backgroundColor, shape = shape)
    }

    // When disabled there is no pointer handling. Here a border is drawn whenever `borderColor` is
    // set, as on the enabled path.
    if (!enabled) {
        // Static drawing only, so isPressed stays false and onPressedChange is never called.
        return@composed modifier
            .let {
                if (backgroundColor == null)
                    it.background(color = defaultColor, shape = shape)
                else
                    it.background(color = backgroundColor, shape = shape)
            }
            .let {
                if (borderColor != null)
                    it.border(width = borderWidth, color = borderColor, shape = shape)
                else it
            }
    }

    modifier = modifier
        .onSizeChanged { size.value = it }
        .pointerInteropFilter { event ->
            when (event.action) {
                // Returning true claims the event stream for this element.
                MotionEvent.ACTION_DOWN -> {
                    isPressed.value = true
                    onPressedChange?.invoke(isPressed.value)
                    //只有返回true才会执行move,up
                    return@pointerInteropFilter true
                }

                MotionEvent.ACTION_UP -> {
                    val wasPressed = isPressed.value
                    isPressed.value = false
                    onPressedChange?.invoke(isPressed.value)
                    // A press that was cleared by leaving the bounds or by another action still
                    // consumes the up, but does not count as a click.
                    if (!wasPressed) return@pointerInteropFilter true
                    if (
                        throttle
                        && System.currentTimeMillis() - lastClickTimeMillis.value < 1500
                    ) return@pointerInteropFilter true
                    onClick()
                    focusManager.clearFocus()
                    // The timestamp is taken after onClick returns, so the 1500 ms window is
                    // counted from the end of the callback.
                    lastClickTimeMillis.value = System.currentTimeMillis()
                    return@pointerInteropFilter true
                }

                // A move outside the bounds clears the pressed state, so the later up does not
                // run `onClick`.
                MotionEvent.ACTION_MOVE -> {
                    // Coordinates are relative to the element and the comparisons are strict. With
                    // a width of 200, x = 200 still counts as inside, while x = 201 clears the
                    // press. Later moves do nothing because isPressed is already false.
                    if (isPressed.value && (event.x < 0 || event.y < 0 ||
                            event.x > size.value.width || event.y > size.value.height)
                    ) {
                        isPressed.value = false
                        onPressedChange?.invoke(isPressed.value)
                    }
                    return@pointerInteropFilter true
                }

                MotionEvent.ACTION_CANCEL -> {
                    isPressed.value = false
                    onPressedChange?.invoke(isPressed.value)
                    return@pointerInteropFilter true
                }

                else -> {
                    // Any other action value, such as a second finger going down, drops the press
                    // and returns false so the event is not claimed.
                    isPressed.value = false
                    onPressedChange?.invoke(isPressed.value)
                    return@pointerInteropFilter false
                }
            }
        }
        .background(
            color = if (isPressed.value) pressedColor else defaultColor,
            shape = shape
        )

    // pressedBorderColor replaces borderColor only while pressed, and only when it is non-null.
    if (borderColor != null) {
        return@composed modifier
            .border(
                width = borderWidth,
                color = if (isPressed.value && pressedBorderColor != null) pressedBorderColor else borderColor,
                shape = shape
            )
    }
    modifier
}

/**
 * Click without ripple or other indication. The wrapper is remembered on onClick and clickKey, so
 * clickable receives the same lambda instance until either of them changes.
 */
fun Modifier.clickableNoIndication(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    clickKey: String? = null,
    onClick: () -> Unit
) = composed {
    val interactionSource = remember { MutableInteractionSource() }
    val onClick = remember(onClick, clickKey) {
        { onClick() }
    }
    clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = onClick
    )
}

/**
 * The same click without indication, routed through clickablePreventQuick for its interval check.
 */
fun Modifier.clickableNoIndicationPreventQuick(
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    clickKey: String? = null,
    intervalMillis: Long = 1500L,
    onClick: () -> Unit
) = clickablePreventQuick(
    indication = null,
    enabled = enabled,
    onClickLabel = onClickLabel,
    role = role,
    clickKey = null,
    intervalMillis = intervalMillis,
    onClick = { onClick() },
)

/**
 * Drops clicks that arrive within intervalMillis of the last accepted one, passing the given
 * indication to clickable.
 */
fun Modifier.clickablePreventQuick(
    indication: Indication?,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    clickKey: String? = null,
    intervalMillis: Long,
    onClick: () -> Unit
) = composed {
    val lastClickTimeMillis = remember { mutableStateOf(0L) }
    val interactionSource = remember { MutableInteractionSource() }
    val onClick = remember(lastClickTimeMillis, intervalMillis, onClick, clickKey) {
        {
            // The comparison is >=. With an interval of 1500 and an accepted click at 3000, a
            // click at 4499 is ignored and one at 4500 runs. The time is recorded after onClick
            // returns.
            if (System.currentTimeMillis() - lastClickTimeMillis.value >= intervalMillis) {
                onClick()
                lastClickTimeMillis.value = System.currentTimeMillis()
            }
            // Makes the lambda's result Unit whatever branch the if takes.
            Unit
        }
    }
    clickable(
        interactionSource = interactionSource,
        indication = indication,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = onClick
    )
}

/**
 * Click without indication, always enabled, with a fixed 1500 ms throttle. When onClick is null,
 * an accepted click still clears focus and restarts the window.
 */
fun Modifier.clickableWithClearFocus(label: String? = null, onClick: (() -> Unit)? = null) =
    composed {
        val focusManager = LocalFocusManager.current
        val lastClickTimeMillis = remember { mutableStateOf(0L) }
        val interactionSource = remember { MutableInteractionSource() }
        clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = true,
        ) {
            if (System.currentTimeMillis() - lastClickTimeMillis.value >= 1500) {
                onClick?.invoke()
                focusManager.clearFocus()
                lastClickTimeMillis.value = System.currentTimeMillis()
            }
        }
    }

/**
 * The caller supplies interactionSource, so it can observe the press interactions that clickable
 * emits. The default interval of 0 lets every click through, since the elapsed time is never below
 * 0 on a forward-moving clock.
 */
fun Modifier.clickableWithInteraction(
    interactionSource: MutableInteractionSource,
    enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    clickKey: String? = null,
    intervalMillis: Long = 0,
    clearFocus: Boolean = true,
    onClick: () -> Unit
) = composed {
    val focusManager = LocalFocusManager.current
    val lastClickTimeMillis = remember { mutableStateOf(0L) }
    clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enabled,
        onClickLabel = onClickLabel,
        role = role,
        onClick = {
            if (System.currentTimeMillis() - lastClickTimeMillis.value >= intervalMillis) {
                // The time is stored before clearing focus and running onClick, so a click that
                // arrives while onClick is still running is already measured against this one.
                lastClickTimeMillis.value = System.currentTimeMillis()
                if (clearFocus) focusManager.clearFocus()
                onClick()
            }
        }
    )
}

// 带按下变色、长按和双击回调的点击修饰符
fun Modifier.combinedClickWithEffect(
    key: Any,
    enabled: Boolean = true,
    throttle: Boolean = false,  // 1.5s 点击间隔
    backgroundColor: Color? = null,
    // 正常状态的背景色
    defaultColor: Color = Color.Transparent,
    // 按下状态的背景色
    pressedColor: Color = AppColors2.overlayColor().copy(alpha = 0.05f),
    // 边框形状
    shape: Shape = RectangleShape,
    label: String? = null,
    // 按下状态变化监听
    onPressedChange: ((Boolean) -> Unit)? = null, //true 为按下, false 为抬起
    onLongClick: (() -> Unit)? = null,
    onDoubleClick: (() -> Unit)? = null,
    onClick: () -> Unit,
): Modifier = composed {
    // Uses detectTapGestures for tap, double-tap and long-press. A change of key restarts that
    // detector, so it picks up new callbacks. When onDoubleClick is null, onDoubleTap is passed as
    // null and detectTapGestures reports taps without waiting for a second tap. onLongPress is
    // always set, so a long press is always detected and fires instead of onTap.
    var modifier = this
    val isPressed = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val lastClickTimeMillis = remember { mutableStateOf(0L) }

    if (backgroundColor != null) {
        modifier = modifier.background(color = backgroundColor, shape = shape)
    }

    // Only the optional backgroundColor layer is kept: there is no default-color layer and no
    // input handling.
    if (!enabled) {
        return@composed modifier
    }

    modifier = modifier
        .pointerInput(key) {
            detectTapGestures(
                onDoubleTap = onDoubleClick?.let {
                    {
                        isPressed.value = false
                        onPressedChange?.invoke(isPressed.value)
                        it()
                    }
                },
                onLongPress = {
                    isPressed.value = false
                    onPressedChange?.invoke(isPressed.value)
                    onLongClick?.invoke()
                },
                onPress = {
                    isPressed.value = true
                    onPressedChange?.invoke(isPressed.value)
                },
                onTap = {
                    isPressed.value = false
                    onPressedChange?.invoke(isPressed.value)
                    if (
                        throttle
                        && System.currentTimeMillis() - lastClickTimeMillis.value < 1500
                    ) return@detectTapGestures
                    onClick()
                    focusManager.clearFocus()
                    lastClickTimeMillis.value = System.currentTimeMillis()
                }
            )
        }
        // 手指抬起或手势取消后恢复为未按下状态
        .pointerInput(Unit, remember<suspend PointerInputScope.() -> Unit>(isPressed, onPressedChange) {
            {
                // Runs alongside the tap detector on the same events, so the press is released
                // even when no tap callback fires. awaitDragOrCancellation returns null once the
                // tracked pointer lifts or its change is consumed elsewhere, and either way the
                // loop ends and the flag resets.
                forEachGesture {
                    awaitPointerEventScope {
                        val down = awaitFirstDown()
                        var pointerId = down.id
                        while (true) {
                            val change = awaitDragOrCancellation(pointerId) ?: break
                            if (change.changedToUp()) {
                                break
                            }
                        }
                        isPressed.value = false
                        onPressedChange?.invoke(isPressed.value)
                    }
                }
            }
        })
        .background(
            color = if (isPressed.value) pressedColor else defaultColor,
            shape = shape
        )

    modifier
}


/**
 * drawBehind paints the dashes beneath the content, converting dp to px inside the draw scope.
 * Example at density 2: dashWidth 4.dp and dashGap 2.dp give intervals of 8 px and 4 px, so the
 * pattern repeats every 12 px along the outline.
 */
fun Modifier.dashedBorder(
    color: Color,
    strokeWidth: Dp, //边框宽度
    dashWidth: Dp, //虚线段长度
    dashGap: Dp //虚线间隔
) = this.then(
    Modifier.drawBehind {
        drawDashedRect(
            color = color,
            strokeWidth = strokeWidth.toPx(),
            dashWidth = dashWidth.toPx(),
            dashGap = dashGap.toPx()
        )
    }
)

private fun DrawScope.drawDashedRect(
    color: Color,
    strokeWidth: Float,
    dashWidth: Float,
    dashGap: Float
) {
    // The path covers the whole draw area from the origin. The stroke is centered on this edge, so
    // half its width falls outside the bounds.
    val rectPath = Path().apply {
        addRect(
            rect = Rect(
                offset = Offset.Zero,
                size = size
            ),
        )
    }

    drawPath(
        path = rectPath,
        color = color,
        style = Stroke(
            width = strokeWidth,
            pathEffect = PathEffect.dashPathEffect(
                intervals = floatArrayOf(dashWidth, dashGap)
            )
        ),
    )
}
