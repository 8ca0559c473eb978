/*
 * Shows a modal dialog where the user picks a seat by number from a five-column grid, with an
 * optional add tile and a close icon. chooseSeatDialog builds the card and fills the grid with
 * seatItemView tiles numbered 1 to seatCount, each passing its number to onConfirm. It appends one
 * addSeatItemView tile, wired to onAdd, only when onAdd is given and seatCount is below 30.
 * Picking a seat does not call onDismissRequest, so the caller must remove the dialog itself.
 */
package dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.R

/**
 * @param seatCount 展示的座位数
 * @param subtitle 顶部副标题，传 null 不展示
 * @param onConfirm 点击座位后的回调，参数为座位号（从 1 开始）
 * @param onAdd 点击加号的回调，传 null 不展示加号座位按钮
 * @param onDismissRequest 弹窗关闭回调
 */
@Composable
fun chooseSeatDialog(
    seatCount: Int,
    subtitle: String? = null,
    onConfirm: (position: Int) -> Unit,
    onAdd: (() -> Unit)? = null,
    onDismissRequest: () -> Unit
) {
    // Turning off the platform default width lets the fixed 628dp card width below take effect.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )

    ) {
        // The Box stacks the close icon over the card, and its TopEnd alignment puts the icon at
        // the card's top-right corner.
        Box(modifier = Modifier) {

            // The inner width is 628 minus 2×40 padding, which is 548dp. Five columns with four
            // 12dp gaps leave 500dp, or 100dp per cell, matching the tiles' minimum width.
            Column(
                modifier = Modifier
                    .width(628.dp)
                    .height(408.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(id = R.string.seat_order_select_seat),
                        style = AppTypography.titleStyle().copy(
                            color = AppColors.titleTextColor()
                        )
                    )
                    if (subtitle != null) {
                        Text(
                            text = subtitle,
                            style = AppTypography.subtitleStyle().copy(
                                color = AppColors.subtitleTextColor()
                            )
                        )
                    }
                }

                // The lazy grid scrolls within the height the title block leaves, so large seat
                // counts do not stretch the fixed 408dp card.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(5),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    content = {
                        repeat(seatCount) { index ->
                            item {
                                // The index is zero-based, so seat numbers start at 1: with
                                // seatCount 3, the tiles are 1, 2 and 3. A seatCount of zero or
                                // less adds no seat tiles.
                                seatItemView(index + 1) {
                                    onConfirm(index + 1)
                                }
                            }
                        }
                        //座位上限30个
                        if (onAdd != null && seatCount < 30) {
                            // The add tile follows the last seat. For seatCount 7, it lands in the
                            // second row, third column. At 30 or more seats it is left out, but
                            // every seat tile is still shown.
                            item {
                                addSeatItemView(onAdd)
                            }
                        }
                    }
                )
            }

            // The close icon uses the same dismiss callback as tapping outside or pressing back.
            Image(
                painter = painterResource(R.drawable.ic_dialog_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 24.dp, end = 24.dp)
                    .size(22.dp)
                    .clickableNoIndication {
                        onDismissRequest()
                    }
            )
        }
    }
}

/**
 * Each seat tile is at least 100×72dp and responds to a tap without a visual indication.
 */
@Composable
private fun seatItemView(position: Int, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .widthIn(min = 100.dp)
            .heightIn(min = 72.dp)
            .clip(AppShapes.seatItemShape())
            .background(AppColors.seatItemBackground())
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // The tile shows the seat's number.
        Text(text = position.toString())
    }
}

/**
 * The add tile shares the seat tile's size, shape and background, so it sits in the grid like
 * another seat.
 */
@Composable
private fun addSeatItemView(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .widthIn(min = 100.dp)
            .heightIn(min = 72.dp)
            .clip(AppShapes.seatItemShape())
            .background(AppColors.seatItemBackground())
            .clickableNoIndication { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // FillBounds stretches the drawable to exactly 40dp square, ignoring its own aspect ratio.
        Image(
            painter = painterResource(id = R.drawable.ic_seat_add),
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            colorFilter = ColorFilter.tint(AppColors.addSeatIconTint()),
            contentScale = ContentScale.FillBounds
        )
    }
}
