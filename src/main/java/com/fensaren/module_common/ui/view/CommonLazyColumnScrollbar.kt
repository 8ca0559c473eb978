package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * Wraps a LazyColumn ([content]) that scrolls with the given list state and draws a scrollbar
 * thumb along its right edge, sized and placed from the visible share of the list. The screens
 * pass the state as [listState], [state] or [lazyListState] and the colours under several names;
 * the first one given is used. The thumb shows only while the list is longer than its viewport
 * (or always with [alwaysShowScrollbar]), and never when [isVisible], [showScrollbar],
 * [canScroll] or [canOperation] is false. [isBottom] keeps the thumb clear of a bottom bar of the
 * same [padding].
 */
@Composable
fun CommonLazyColumnScrollbar(
    listState: LazyListState? = null,
    modifier: Modifier = Modifier,
    isVisible: Boolean = true,
    canScroll: Boolean = true,
    state: LazyListState? = null,
    lazyListState: LazyListState? = null,
    thickness: Dp = 6.dp,
    padding: Dp = 4.dp,
    paddingVertical: Dp = padding,
    paddingStart: Dp = padding,
    thumbColor: Color? = null,
    thumbSelectedColor: Color? = null,
    scrollbarColor: Color? = null,
    scrollbarSelectedColor: Color? = null,
    color: Color? = null,
    selectedColor: Color? = null,
    isBottom: Boolean = false,
    canOperation: Boolean = true,
    showScrollbar: Boolean = true,
    alwaysShowScrollbar: Boolean = false,
    content: @Composable () -> Unit,
) {
    val fallbackState = rememberLazyListState()
    val list = listState ?: state ?: lazyListState ?: fallbackState
    val idleColor = thumbColor ?: scrollbarColor ?: color ?: AppColors.divider
    val dragColor = thumbSelectedColor ?: scrollbarSelectedColor ?: selectedColor ?: idleColor
    val enabled = isVisible && showScrollbar && canScroll && canOperation
    Box(
        modifier = modifier.drawWithContent {
            drawContent()
            if (!enabled) return@drawWithContent
            val info = list.layoutInfo
            val visible = info.visibleItemsInfo
            val total = info.totalItemsCount
            if (visible.isEmpty() || total == 0) return@drawWithContent
            val longer = visible.size < total ||
                visible.last().offset + visible.last().size > info.viewportEndOffset
            if (!longer && !alwaysShowScrollbar) return@drawWithContent
            val top = paddingVertical.toPx()
            val bottom = if (isBottom) paddingVertical.toPx() + padding.toPx() else paddingVertical.toPx()
            val track = size.height - top - bottom
            if (track <= 0f) return@drawWithContent
            val thumbHeight = (track * visible.size / total).coerceAtLeast(thickness.toPx() * 4)
            val progress = if (total > visible.size) {
                list.firstVisibleItemIndex.toFloat() / (total - visible.size)
            } else 0f
            val y = top + (track - thumbHeight) * progress.coerceIn(0f, 1f)
            val x = size.width - thickness.toPx() - paddingStart.toPx().coerceAtMost(padding.toPx())
            drawRoundRect(
                color = if (list.isScrollInProgress) dragColor else idleColor,
                topLeft = Offset(x, y),
                size = Size(thickness.toPx(), thumbHeight),
                cornerRadius = CornerRadius(thickness.toPx() / 2)
            )
        }
    ) {
        content()
    }
}
