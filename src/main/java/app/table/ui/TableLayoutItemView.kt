/*
 * The pieces of the table layout (TableLayoutContentView): one table drawn where the layout puts
 * it, in its shape and status colour, that a long press arms for dragging onto another table (the
 * move, confirmed through DalneRenView), and the layout's other things (walls, bars) drawn under
 * the tables.
 */
package app.table.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import app.ext.combinedClickWithEffect
import com.fensaren.data.table.model.NonTableListItemModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_table.view_model.TableViewModel
import com.google.android.material.internal.ViewUtils
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import kotlin.math.roundToInt

/** Where and how large a layout item is drawn, in dp: a rect's x/y is its corner, an ellipse's its centre. */
private class LayoutBox(val x: Int, val y: Int, val width: Int, val height: Int, val oval: Boolean)

private fun layoutBox(shapeType: String?, rect: com.fensaren.data.table.model.TableRectConfig?,
                      ellipse: com.fensaren.data.table.model.TableEllipseConfig?): LayoutBox =
    if (shapeType == "rect") {
        LayoutBox(rect?.x ?: 0, rect?.y ?: 0, rect?.width ?: 0, rect?.height ?: 0, false)
    } else {
        LayoutBox(
            (ellipse?.x ?: 0) - (ellipse?.radius_x ?: 0), (ellipse?.y ?: 0) - (ellipse?.radius_y ?: 0),
            (ellipse?.radius_x ?: 0) * 2, (ellipse?.radius_y ?: 0) * 2, true
        )
    }

private val ovalShape: Shape = GenericShape { size, layoutDirection -> OvalPathShape.drawOval(this, size, layoutDirection) }

@Composable
fun NonTableLayoutItemView(item: NonTableListItemModel) {
    val box = layoutBox(item.shape_type, item.rect_config, item.ellipse_config)
    Box(
        modifier = Modifier
            .offset(box.x.dp, box.y.dp)
            .size(box.width.dp, box.height.dp)
            .clip(if (box.oval) ovalShape else AppShapes.card)
            .background(AppColors.cardBackground())
            .border(1.dp, AppColors.dividerColor(), if (box.oval) ovalShape else AppShapes.card),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = item.name.orEmpty(),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = AppTypography.bodyStyle()
        )
    }
}

@Composable
fun TableLayoutItemView(
    data: TableListItemModel,
    onMoreClicked: () -> Unit,
    onClick: () -> Unit,
    onCheckout: () -> Unit,
    verticalScrollState: ScrollState,
) {
    val viewModel: TableViewModel = viewModel()
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val box = layoutBox(data.shape_type, data.rect_config, data.ellipse_config)
    val startX = ViewUtils.dpToPx(context, box.x).roundToInt()
    val startY = ViewUtils.dpToPx(context, box.y).roundToInt()

    // Only a table with an order can be dragged onto another (the move needs its order).
    val pressedFlag = remember(data.table_id, data.order_ids) { mutableStateOf(!data.order_ids.isNullOrEmpty()) }
    val dragFlag = remember(data.table_id) { mutableStateOf(false) }
    val overlapFlag = remember(data.table_id) { mutableStateOf(false) }
    val scrollActiveFlag = remember { mutableStateOf(true) }
    val dragX = remember(data.table_id, startX) { mutableStateOf(startX) }
    val dragY = remember(data.table_id, startY) { mutableStateOf(startY) }
    val anchorX = remember(data.table_id, startX) { mutableStateOf(startX) }
    val anchorY = remember(data.table_id, startY) { mutableStateOf(startY) }

    // The visible part of the canvas (the screen less the two 52dp bars) and the canvas itself.
    val group = viewModel.tableFilterGroupList.getOrNull(viewModel.selectedGroupIndex.value)
    val viewportPx = ViewUtils.dpToPx(context, context.resources.configuration.screenHeightDp - 52 - 52)
    val canvasPx = ViewUtils.dpToPx(context, group?.canvas?.height ?: 620)
    val itemHeightPx = ViewUtils.dpToPx(context, box.height)

    val bgColor = when {
        overlapFlag.value && dragFlag.value -> AppColors.statusToConfirm
        data.is_urge -> AppColors.urgeBackground
        data.status == "to_confirm" -> AppColors.statusToConfirm
        data.status == "to_pay" -> AppColors.statusUnpaid
        else -> AppColors.statusAvailable
    }
    val shape = if (box.oval) ovalShape else AppShapes.card

    Box(
        modifier = Modifier
            .offset { IntOffset(dragX.value, dragY.value) }
            .zIndex(if (dragFlag.value) 2f else 1f)
            .size(box.width.dp, box.height.dp)
    ) {
        Box(
            modifier = Modifier
                .size(box.width.dp, box.height.dp)
                .clip(shape)
                .background(bgColor)
                .pointerInput(data.table_id) {
                    detectDragGesturesAfterLongPress(
                        onDragStart = TableDragStartAction(pressedFlag, dragFlag),
                        onDragEnd = TableDragEndAction(
                            viewModel, Point(startX, startY), startX, startY,
                            pressedFlag, overlapFlag, dragFlag, dragX, dragY, anchorX, anchorY
                        ),
                        onDragCancel = TableDragCancelAction(pressedFlag, dragFlag),
                        onDrag = TableDragAction(
                            verticalScrollState, viewportPx, canvasPx, viewportPx - itemHeightPx, scope,
                            viewModel, dragFlag, dragX, dragY, anchorX, anchorY,
                            (canvasPx - itemHeightPx).roundToInt(), scrollActiveFlag, this, data, context,
                            box.width, box.height, density, overlapFlag
                        )
                    )
                }
                .combinedClickWithEffect(
                    data,
                    pressedColor = Color.Transparent,
                    onLongClick = onMoreClicked,
                    onDoubleClick = onCheckout,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.padding(4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically)
            ) {
                Text(
                    text = data.table_num,
                    color = AppColors.tableText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTypography.tableNumberText
                )
                if (data.status != "empty" && !data.order_ids.isNullOrEmpty()) {
                    Text(
                        text = PriceFormatter.formatMoneyString(data.unpaid_amount),
                        color = AppColors.tableText,
                        maxLines = 1,
                        style = AppTypography.badge
                    )
                }
            }
        }
        // The operation menu opens on this table while onMoreClicked has selected it.
        TableDropDownMenu(data)
    }
}
