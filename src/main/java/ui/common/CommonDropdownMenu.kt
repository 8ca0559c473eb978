/*
 * Shows an animated dropdown menu inside a Popup, together with the content that Popup draws.
 * CommonDropdownMenu keeps a MutableTransitionState so the popup stays composed until the closing
 * animation ends. It hands DropdownMenuPositionProvider a callback that receives the anchor and
 * menu bounds, and that callback stores the result of transformOriginFor in a state.
 * DropdownMenuContent reads that state in its graphicsLayer, so the menu scales out from the
 * overlap with its anchor. It animates scale and alpha from the shared transition, then draws an
 * optional icon, an optional header, and either custom content or a scrollable, shadowed box of
 * items.
 */
package ui.common

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import theme.AppColors2

/**
 * CommonDropdownMenu
 *
 * @param expanded whether or not the dropdown menu is pop up
 * @param onDismissRequest close the dropdown menu when click outside
 * @param modifier modifier applied to the menu container
 * @param iconRes optional drawable shown above the menu, 0 for none
 * @param header header container shown above the menu content
 * @param content you can directly assign a content instead of items
 * @param items you can assign every item inside the dropdown menu
 */
@Composable
fun CommonDropdownMenu(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int = 0,
    header: (@Composable () -> Unit)? = null,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
    properties: PopupProperties = PopupProperties(
        focusable = true,
        dismissOnBackPress = true,
        dismissOnClickOutside = true
    ),
    content: (@Composable () -> Unit)? = null,
    items: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // The state starts at false, so a menu first composed with expanded true still animates open
    // from the dismissed state.
    val expandedState = remember { MutableTransitionState(false) }
    // Setting the target on every recomposition is what starts the opening or closing transition.
    expandedState.targetState = expanded

    // The popup stays composed while either the current or the target state is true, so it can
    // finish its fade-out. It is only removed once both are false.
    if (expandedState.currentState || expandedState.targetState) {
        // The position callback writes this value during layout, and the graphicsLayer block reads
        // it.
        val transformOriginState = remember { mutableStateOf(TransformOrigin.Center) }
        val density = LocalDensity.current
        val popupPositionProvider =
            DropdownMenuPositionProvider(
                contentOffset = offset,
                density,
            ) { parentBounds, menuBounds ->
                transformOriginState.value = transformOriginFor(parentBounds, menuBounds)
            }

        Popup(
            popupPositionProvider = popupPositionProvider,
            onDismissRequest = onDismissRequest,
            properties = properties
        ) {
            DropdownMenuContent(
                expandedStates = expandedState,
                modifier = modifier,
                transformOriginState = transformOriginState,
                iconRes = iconRes,
                header = header,
                content = content,
                items = items,
            )
        }
    }
}

/** Places the transform origin at the middle of the overlap between the anchor and the menu. */
fun transformOriginFor(parentBounds: IntRect, menuBounds: IntRect): TransformOrigin {
    // For example, an anchor spanning 100..200 and a menu spanning 150..350 overlap on 150..200.
    // The midpoint is (150 + 200) / 2 = 175, and (175 - 150) / 200 = 0.125. The sum is halved with
    // integer division before the result is converted to Float.
    val fractionX =
        if (menuBounds.left < parentBounds.right) {
            // The menu lies wholly to the left of the anchor, so the origin goes to its right
            // edge.
            if (menuBounds.right <= parentBounds.left) {
                1f
            } else if (menuBounds.width != 0) {
                ((maxOf(parentBounds.left, menuBounds.left) + minOf(parentBounds.right, menuBounds.right)) / 2 -
                        menuBounds.left).toFloat() / menuBounds.width
            } else {
                // A zero-width menu would otherwise divide by zero.
                0f
            }
        } else {
            // The menu starts at or beyond the anchor's right edge, so the origin stays at its
            // left edge.
            0f
        }
    // The vertical fraction follows the same rules as the horizontal one, using top and bottom
    // instead.
    val fractionY =
        if (menuBounds.top < parentBounds.bottom) {
            if (menuBounds.bottom <= parentBounds.top) {
                1f
            } else if (menuBounds.height != 0) {
                ((maxOf(parentBounds.top, menuBounds.top) + minOf(parentBounds.bottom, menuBounds.bottom)) / 2 -
                        menuBounds.top).toFloat() / menuBounds.height
            } else {
                0f
            }
        } else {
            0f
        }
    return TransformOrigin(fractionX, fractionY)
}

@Composable
fun DropdownMenuContent(
    expandedStates: MutableTransitionState<Boolean>,
    transformOriginState: MutableState<TransformOrigin>,
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    header: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
    items: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Both animations share this transition, and its settling at false is what lets the outer
    // check drop the popup.
    val transition = updateTransition(expandedStates, "DropDownMenu")

    // The menu grows from 0.8 to 1 over 120 ms when opening. When closing, it jumps back to 0.8 in
    // 1 ms after a 74 ms delay, which is about when the 75 ms fade ends.
    val scale by
    transition.animateFloat(
        transitionSpec = {
            when {
                false isTransitioningTo true ->
                    // Dismissed to expanded
                    tween(durationMillis = 120, easing = LinearOutSlowInEasing)
                else ->
                    // Expanded to dismissed.
                    tween(durationMillis = 1, delayMillis = 74)
            }
        }, label = ""
    ) { expanded ->
        if (expanded) 1f else 0.8f
    }

    // The menu fades in over 30 ms and fades out over 75 ms.
    val alpha by
    transition.animateFloat(
        transitionSpec = {
            when {
                false isTransitioningTo true ->
                    // Dismissed to expanded
                    tween(durationMillis = 30)
                else ->
                    // Expanded to dismissed.
                    tween(durationMillis = 75)
            }
        }, label = ""
    ) { expanded ->
        if (expanded) 1f else 0.0f
    }

    // The Column gets a fresh Modifier, so the caller's modifier is applied only to the items box
    // further down. IntrinsicSize.Max makes the column as wide as its widest child, so the icon
    // and the box line up.
    Column(
        modifier = Modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
                this.alpha = alpha
                transformOrigin = transformOriginState.value
            }
            .width(IntrinsicSize.Max),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // A resource id of 0 is treated as no icon.
        if (iconRes != 0) {
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.width(IntrinsicSize.Max),
                contentScale = ContentScale.FillWidth,
                colorFilter = ColorFilter.tint(color = AppColors2.iconTint()),
            )
        }

        // With an icon, the top corners are square so the box meets the icon's bottom edge.
        // Without one, all four corners are rounded by 8 dp.
        val shape = if (iconRes != 0) RoundedCornerShape(
            topStart = 0.dp,
            topEnd = 0.dp,
            bottomStart = 8.dp,
            bottomEnd = 8.dp
        ) else RoundedCornerShape(
            8.dp
        )

        // The header is drawn above the content but outside the shaped, shadowed box.
        header?.invoke()

        /** The content */

        if (content != null) {
            // Custom content wins over items. In that case items is ignored, and the shape,
            // shadow, background and caller modifier are not applied.
            content()
        } else {

            // The shadow is drawn unclipped before the background, and the final clip keeps the
            // items' drawing inside the rounded corners.
            Box(
                modifier = modifier
                    .width(IntrinsicSize.Max)
                    .shadow(elevation = Elevation, shape = shape, clip = false)
                    .background(color = AppColors2.menuBackground(), shape = shape)
                    .clip(shape = shape),
                contentAlignment = Alignment.TopStart
            ) {
                items?.let {
                    // Vertical scrolling lets a list taller than the popup's space stay reachable.
                    Column(
                        modifier = Modifier
                            .width(IntrinsicSize.Max)
                            .verticalScroll(rememberScrollState()),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        it()
                    }
                }
            }
        }

    }
}

/** Default elevation of the menu. */
val Elevation = 8.dp
val ItemHeight = 48.dp
