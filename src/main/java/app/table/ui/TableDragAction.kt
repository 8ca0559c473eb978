/*
 * Handles each drag movement of a table item inside a scrollable list. It moves both a drawn
 * position (dragX/dragY) and a separate anchor position by the drag delta, then auto-scrolls the
 * ScrollState in 20-pixel steps when the item goes past the lower limit or above the scrolled top.
 * Each scroll step runs in a coroutine on scope and shifts dragY and anchorY by the same amount,
 * so the item stays under the finger. Finally it tests the anchor box against the other tables of
 * the selected group. On the first overlap it writes that neighbour into the view model's search
 * fields, and otherwise it clears searchOrderId.
 */
package app.table.ui

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.google.android.material.internal.ViewUtils
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_table.view_model.TableViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

internal class TableDragAction(
    private val scrollState: ScrollState,
    private val itemTop: Float,
    private val listBottom: Float,
    private val itemOffsetLimit: Float,
    private val scope: CoroutineScope,
    private val viewModel: TableViewModel,
    private val dragFlag: MutableState<Boolean>,
    private val dragX: MutableState<Int>,
    private val dragY: MutableState<Int>,
    private val anchorX: MutableState<Int>,
    private val anchorY: MutableState<Int>,
    private val resetY: Int,
    private val scrollActiveFlag: MutableState<Boolean>,
    private val pointerScope: PointerInputScope,
    private val dragItem: TableListItemModel,
    private val context: Context,
    private val dragWidth: Int,
    private val dragHeight: Int,
    private val density: Density,
    private val overlapFlag: MutableState<Boolean>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // Movement is ignored until TableDragStartAction has set dragFlag, and again once the end
        // or cancel action clears it.
        if (!dragFlag.value) {
            return
        }
        // Marks the change consumed, so pointer handlers that check consumption, such as the
        // scroll, skip this event.
        change.consume()
        // Deltas are truncated toward zero, so a move of 2.7 px adds 2 and -2.7 px adds -2.
        dragX.value = dragX.value + offset.x.toInt()
        dragY.value = dragY.value + offset.y.toInt()
        anchorX.value = anchorX.value + offset.x.toInt()
        anchorY.value = anchorY.value + offset.y.toInt()
        // Scrolls down only while the content bottom is not yet reached and the item is more than
        // 5 px past the limit. With scroll 100, itemTop 300, listBottom 1000 and limit 500, this
        // triggers once dragY is at least 605.
        if (scrollState.value + itemTop < listBottom &&
            dragY.value >= itemOffsetLimit + scrollState.value + 5
        ) {
            // Scroll one step down, or to the end when less than a step is left.
            scope.launch {
                // The coroutine runs later than the check above, so it reads the flag and the
                // scroll value again instead of reusing them.
                if (scrollActiveFlag.value) {
                    val currentScroll = scrollState.value
                    // With scroll 100 and itemTop 300, 420 <= 1000 gives a full 20 px step. Near
                    // the end it jumps to listBottom - itemTop, for example 700, and moves the
                    // item to resetY.
                    if (currentScroll + itemTop + 20f <= listBottom) {
                        scrollState.scrollBy(20f)
                        dragY.value = dragY.value + 20
                        anchorY.value = anchorY.value + 20
                    } else {
                        scrollState.scrollTo(listBottom.toInt() - itemTop.toInt())
                        dragY.value = resetY
                        anchorY.value = resetY
                    }
                }
            }
        }
        // Scrolls up when the item's y is above the current scroll offset and the content is not
        // already at the top.
        if (scrollState.value > 0 && dragY.value < scrollState.value) {
            // Scroll one step up, or to the top when less than a step is left.
            scope.launch {
                if (scrollActiveFlag.value) {
                    val currentScroll = scrollState.value
                    // An offset of 20 or less snaps to 0 and puts the item at y 0, so the scroll
                    // never goes negative.
                    if (currentScroll > 20f) {
                        scrollState.scrollBy(-20f)
                        dragY.value = dragY.value - 20
                        anchorY.value = anchorY.value - 20
                    } else {
                        scrollState.scrollTo(0)
                        dragY.value = 0
                        anchorY.value = 0
                    }
                }
            }
        }
        val pagingItems = viewModel.tableListPagingItems
        if (pagingItems != null) {
            // Candidates are non-null items of type "table" in the selected group, excluding the
            // item being dragged.
            val neighbours = pagingItems.itemSnapshotList.filter {
                it != null &&
                    it.type == "table" &&
                    viewModel.selectedGroupIndex.value == viewModel.indexOfGroup(it.group_id.orEmpty()) &&
                    it.table_id != dragItem.table_id
            }
            for (neighbor in neighbours) {
                val neighborX: Int
                val neighborY: Int
                val neighborWidth: Dp
                val neighborHeight: Dp
                // Rect configs give the top-left corner directly; a missing config gives 0 for
                // every value.
                if (neighbor?.shape_type == "rect") {
                    neighborX = ViewUtils.dpToPx(context, neighbor.rect_config?.x ?: 0).roundToInt()
                    neighborY = ViewUtils.dpToPx(context, neighbor.rect_config?.y ?: 0).roundToInt()
                    neighborWidth = (neighbor.rect_config?.width ?: 0).dp
                    neighborHeight = (neighbor.rect_config?.height ?: 0).dp
                } else {
                    // Ellipse configs give a centre and radii, so the top-left is centre minus
                    // radius and the size is twice the radius; x 100 with radius_x 30 gives left
                    // 70 dp and width 60 dp.
                    neighborX = ViewUtils.dpToPx(context, (neighbor?.ellipse_config?.x ?: 0) - (neighbor?.ellipse_config?.radius_x ?: 0)).roundToInt()
                    neighborY = ViewUtils.dpToPx(context, (neighbor?.ellipse_config?.y ?: 0) - (neighbor?.ellipse_config?.radius_y ?: 0)).roundToInt()
                    neighborWidth = (neighbor?.ellipse_config?.radius_x ?: 0).dp * 2
                    neighborHeight = (neighbor?.ellipse_config?.radius_y ?: 0).dp * 2
                }
                // The anchor, not the drawn position, is the point compared with the neighbour.
                val isOver = isOverlapping(
                    dragOffset = IntOffset(anchorX.value, anchorY.value),
                    dragWidth.dp,
                    dragHeight.dp,
                    neighborOffset = IntOffset(neighborX, neighborY),
                    width = neighborWidth,
                    height = neighborHeight,
                    density = density,
                )
                // The flag holds the result for the neighbour just checked, so with no overlap it
                // ends false, and with no candidates it keeps its previous value.
                overlapFlag.value = isOver
                if (overlapFlag.value) {
                    viewModel.searchOrderId = neighbor?.table_id ?: ""
                    viewModel.tableOrderIdFilter = dragItem.table_id
                    viewModel.selectedTableFilter = neighbor?.status ?: ""
                    viewModel.searchTableId = neighbor?.table_num ?: ""
                    // Only the first overlapping neighbour is used; the rest of the list is not
                    // checked.
                    return
                }
            }
            // Reached only when no neighbour overlaps, so no search is left pointing at a table.
            viewModel.searchOrderId = ""
        }
    }
}
