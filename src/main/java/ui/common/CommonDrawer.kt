/*
 * Draws a panel that slides in from the right over a dimming scrim, plus the header and footer
 * rows laid out inside it. CommonDrawer turns the isOpen flag into target values for scrim alpha
 * and horizontal offset, and tweens both. Three pieces of state work together: drawerOpen decides
 * whether anything is composed, show holds back the caller's header slots, content and footer
 * until the opening slide ends, and the offset animation's finish listener sets or clears both.
 * Every close control only calls onDismissRequest, so the drawer closes only once the caller sets
 * isOpen to false.
 */
package ui.common

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ext.clickableNoIndication
import app.tabs.CommonButton
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * 从右侧推入的抽屉
 */
@Composable
fun CommonDrawer(
    isOpen: Boolean,
    onDismissRequest: () -> Unit,
    drawerWidth: Dp = 1000.dp,
    title: String? = null,
    showBackButton: Boolean = true,
    showCloseButton: Boolean = true,
    closeOnScrimClick: Boolean = true,
    animationDuration: Int = 300,
    headerLeading: (@Composable () -> Unit)? = null,
    headerTrailing: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    // The system back press is intercepted only while isOpen is true; the inner check repeats the
    // enabled condition.
    BackHandler(enabled = isOpen) {
        if(isOpen) {
            onDismissRequest()
        }
    }
    // Starts false, so a drawer first composed with isOpen false draws nothing. It turns true as
    // soon as isOpen does, and false only when the closing slide finishes.
    var drawerOpen by remember { mutableStateOf(false) }
    // 关闭动画结束前保持为 true，控制抽屉内容是否显示
    var show by remember { mutableStateOf(false) }
    var scrimAlpha by remember { mutableStateOf(0f) }
    // Starts at drawerWidth, fully pushed past the right edge. With the default 1000.dp, the panel
    // begins 1000.dp to the right of its resting place.
    var drawerOffset by remember { mutableStateOf<Dp>(drawerWidth) }
    // 监听 isOpen 变化，控制 drawer 打开/关闭
    LaunchedEffect(isOpen) {
        // Opening sets the targets to scrim 0.5 and offset 0, and the animations below move toward
        // them. Closing resets the targets to 0 and drawerWidth but leaves drawerOpen true, so the
        // panel stays composed while it slides out.
        if (isOpen) {
            drawerOpen = true
            scrimAlpha = 0.5f
            drawerOffset = 0.dp
        } else {
            scrimAlpha = 0f
            drawerOffset = drawerWidth
        }
    }

    // The scrim alpha moves between 0 and 0.5 over animationDuration milliseconds, which is 300 by
    // default.
    val scrimAlphaAnim by animateFloatAsState(
        targetValue = scrimAlpha,
        animationSpec = tween(durationMillis = animationDuration)
    )

    // When a slide ends, the listener branches on isOpen. After opening, it reveals the caller's
    // slots. After closing, it hides them and sets drawerOpen to false, which removes the whole
    // layer.
    val slideOffset by animateDpAsState(
        targetValue = drawerOffset,
        animationSpec = tween(durationMillis = animationDuration),
        finishedListener = {
            if (isOpen) {
                show = true
            }else{
                show = false
                drawerOpen = false
            }

        }
    )


    // Drawer layer
    if (drawerOpen) {
        // The outer box fills the screen. The inner box applies system bar padding, so the scrim
        // and the panel stay clear of the status and navigation bars.
        Box(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding(),
            ) {
                // Scrim
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = scrimAlphaAnim))
                    .clickableNoIndication {
                        // A tap on the dimmed area dismisses the drawer only when
                        // closeOnScrimClick is true. Otherwise the tap is still taken and does
                        // nothing.
                        if (closeOnScrimClick) {
                            onDismissRequest()
                        }
                    }
                )
                // The column is pinned to the right edge and shifted right by slideOffset. At 0 it
                // sits flush with the edge; at drawerWidth it sits just outside it. The empty
                // click handler keeps taps inside the panel from reaching the scrim behind it.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(drawerWidth)
                        .align(Alignment.CenterEnd)
                        .offset(x = slideOffset)
                        .background(Color.White)
                        .clickableNoIndication {},
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The header's back button, title and close button are visible during the
                    // slide. Only the caller's leading and trailing slots wait for show.
                    DrawerHeader(
                        leading = if (show) {
                            headerLeading
                        } else {
                            null
                        },
                        trailing = if (show) {
                            headerTrailing
                        } else {
                            null
                        },
                        onDismissRequest = onDismissRequest,
                        showBackButton,
                        showCloseButton,
                        title
                    )
                    // weight(1f) gives the content all the height left between the header and the
                    // footer.
                    if (show && content != null) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            content()
                        }
                    }
                    if (show && footer != null) {
                        DrawerFooter(footer)
                    }
                }
            }
        }
    }
}

@Composable
fun DrawerFooter(footerView: @Composable (() -> Unit)) {
    // Puts a divider above a 60.dp row that right-aligns the caller's footer, with 16.dp of end
    // padding.
    CommonDivider()
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(end = 16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
        content = { footerView() },
    )
}

@Composable
fun DrawerHeader(
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    onDismissRequest: () -> Unit,
    showBackButton: Boolean = true,
    showCloseButton: Boolean = true,
    title: String? = null,
) {
    // A Box lets the left group, the leading slot and the close group overlap within the same
    // 60.dp strip. The leading slot has no alignment, so it lands at the top start, on top of the
    // left group.
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(60.dp)
                .padding(horizontal = 20.dp),
    ) {
        // The whole left group, icon and title together, is clickable. It dismisses only when
        // showBackButton is true.
        Row(
            modifier =
                Modifier
                    .fillMaxHeight()
                    .align(Alignment.TopStart)
                    .clickableNoIndication(onClick = {
                        if (showBackButton) onDismissRequest()
                    }),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            if (showBackButton) {
                Image(
                    modifier = Modifier,
                    painter = painterResource(id = R.drawable.ic_common_back_black_20),
                    contentDescription = null,
                )
            }
            title?.let {
                Text(
                    text = it,
                    color = AppColors2.textPrimary(),
                    lineHeight = 24.sp,
                    style = AppTypography.headline(),
                )
            }
        }
        leading?.invoke()
        // The trailing slot sits inside this block, so hiding the close button also hides
        // trailing. When shown, trailing is placed just left of the button.
        if (showCloseButton) {
            Box(
                modifier =
                    Modifier
                        .fillMaxHeight()
                        .align(Alignment.TopEnd),
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    trailing?.invoke()
                    CommonButton(
                        backgroundColor = AppColors.buttonBackground(),
                        icon = painterResource(R.drawable.ic_button_close),
                        text = stringResource(R.string.closed),
                        textStyle = AppTypography.button().copy(color = Color.White),
                        modifier =
                            Modifier
                                .widthIn(min = 104.dp)
                                .height(40.dp)
                                .clip(AppShapes.buttonShape()),
                        padding = PaddingValues(horizontal = 16.dp),
                        onClick = onDismissRequest,
                        spacing = 8.dp,
                    )
                }
            }
        }
    }
}
