/*
 * Draws one order row of a table and the header above it. Each has a horizontally scrollable strip
 * of five columns on the left and a fixed 112dp action cell from OperateItemView on the right.
 * Column widths come from getPanelSize with indices 0 to 4 in the same order in both, so header
 * and rows line up when the caller gives them one shared ScrollState. On a row, the view model
 * decides whether an action cell appears and what it does when tapped: open checkout for some
 * cash-on-delivery orders, or advance the order to its next step.
 */
package app.delivery.orderstatus

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import app.ui.dimens.getPanelSize
import checkout.navigation.CheckoutRouter
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.model.DeliveryListItemModel
import theme.AppColors2
import theme.AppTypography

/**
 * isSelected only changes the strip's background, and onItemClick is attached to the strip alone,
 * so a tap on the action cell never triggers it.
 */
@Composable
fun AllStatusListContent(
    scrollState: ScrollState,
    item: DeliveryListItemModel,
    index: Int,
    isSelected: Boolean,
    onItemClick: () -> Unit,
) {
    // viewModel() with no key returns the instance held by the nearest ViewModelStoreOwner, so
    // rows under the same owner share one selectedIndex and one set of label lookups.
    val orderViewModel: DeliveryOrderListViewModel = viewModel()
    Row(
        modifier = Modifier.height(46.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // weight(1f) gives the strip whatever width the action cell leaves. horizontalScroll comes
        // last in the chain, so the background, padding and click area stay put while only the
        // columns move.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(if (isSelected) AppColors2.getSelectedBackground() else Color.White)
                .padding(horizontal = 16.dp)
                .clickableNoIndication(onClick = onItemClick)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 配送类型
            val deliveryMethod = deliveryMethodLabel(item.deliveryMethod)
            // Each column index must match the header's Text for the same index, or the columns
            // drift out of line with their titles.
            Text(
                text = deliveryMethod,
                modifier = Modifier.width(getPanelSize(0).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getTextPrimary())
            )

            // dishesQty
            Text(
                text = item.dishesQuantity.toString(),
                modifier = Modifier.width(getPanelSize(1).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getTextPrimary())
            )

            // 状态
            val status = orderViewModel.getStatusLabel(item.status)
            // The status column is the one column that uses the status color instead of the
            // primary text color.
            Text(
                text = status,
                modifier = Modifier.width(getPanelSize(2).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getStatusColor())
            )

            // 流水号
            Text(
                text = "${item.mealNumber}${if (item.flags.isCodOrder) "(COD)" else ""}",
                modifier = Modifier.width(getPanelSize(3).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getTextPrimary())
            )

            // 下单时间
            Text(
                text = TimezoneDateManager.formatMillis(item.order_at, "yyyy-MM-dd HH:mm:ss"),
                modifier = Modifier.width(getPanelSize(4).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getTextPrimary())
            )

        }

        // 操作按钮
        val resId = orderViewModel.getOrderStatusLabelRes(item.status, item.deliveryMethod)
        // A resource id of zero or less means the status and method pair has no action. The cell
        // is then left out, and the strip stretches to the full row width, while the header still
        // keeps its 112dp cell.
        if (resId > 0) {
            OperateItemView(
                modifier = Modifier.clickableNoIndication {

                    // The tapped index is stored before branching, so the view model knows the row
                    // whether checkout opens or the order advances.
                    orderViewModel.selectedIndex.value = index
                    // 检测COD支付
                    if ((item.status == "ready" && item.deliveryMethod == "self_pick_up" || item.status == "out_of_delivery") && item.flags.isCodOrder) {
                        // Because && binds tighter than ||, this runs for COD orders that are
                        // either ready with self_pick_up or out_of_delivery. For example, a COD
                        // order that is ready with any other method goes to the else branch.
                        CheckoutRouter.openCheckout(item.orderId, false)
                    } else {
                        // This is the path for every non-COD order, and for COD orders in any
                        // other status and method pair.
                        orderViewModel.calriLioDeliveryOrderNextStep(
                            orderId = item.orderId,
                            status = item.status,
                            deliveryMethod = item.deliveryMethod
                        )
                    }

                }
            ) {
                // The label is the same resource id that decided whether the cell is shown.
                Text(
                    text = stringResource(resId),
                    style = AppTypography.getBodyText().copy(color = AppColors2.getActionText()),
                )
            }
        }
    }

}

/**
 * The header uses the same height, padding, scroll state and column indices as the rows, with the
 * header background and text colors.
 */
@Composable
fun AllStatusListHeaderView(scrollState: ScrollState) {
    Row(
        modifier = Modifier
            .height(46.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .background(AppColors2.getHeaderBackground())
                .padding(horizontal = 16.dp)
                .horizontalScroll(scrollState),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.common_type),
                modifier = Modifier.width(getPanelSize(0).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getHeaderText()),
            )
            Text(
                text = stringResource(R.string.delivery_list_qty),
                modifier = Modifier.width(getPanelSize(1).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getHeaderText()),
            )
            Text(
                text = stringResource(R.string.order_status),
                modifier = Modifier.width(getPanelSize(2).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getHeaderText()),
            )
            Text(
                text = stringResource(R.string.delivery_list_meal_number),
                modifier = Modifier.width(getPanelSize(3).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getHeaderText()),
            )
            Text(
                text = stringResource(R.string.common_time),
                modifier = Modifier.width(getPanelSize(4).dp),
                style = AppTypography.getBodyText().copy(color = AppColors2.getHeaderText()),
            )
        }
        // This empty cell reserves the 112dp action column, so the header's scrollable strip is as
        // wide as a row's strip when that row has an action.
        OperateItemView(color = AppColors2.getHeaderBackground()) {}
    }
}

/**
 * The caller's modifier goes on the inner Box ahead of its padding, so a click handler covers the
 * whole cell. The Surface itself keeps a fixed size of 46dp by 112dp.
 */
@Composable
fun OperateItemView(
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    content: @Composable () -> Unit
) {
    // This is the extra room, to the left of the cell, in which drawing is still allowed.
    val shadow = 20.dp
    val density = LocalDensity.current
    // The clip keeps the cell's bounds except on the left, where it extends 20dp. That leaves room
    // for the 8dp elevation shadow to show toward the scrolling columns and cuts it off on the
    // other sides.
    Surface(
        modifier = Modifier
            .height(46.dp)
            .width(112.dp)
            .drawWithContent {
                // 应用 clipRect 来限制绘制区域
                clipRect(
                    left = -with(density) { shadow.toPx() },
                    top = 0f,
                    right = size.width,
                    bottom = size.height
                ) {
                    // 绘制原始内容
                    this@drawWithContent.drawContent()
                }
            },
        elevation = 8.dp,
        color = color
    ) {
        // The content sits at the start, 16dp in from the cell's left edge, and is centered
        // vertically.
        Box(
            modifier = modifier
                .padding(start = 16.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.CenterStart
        ) {
            content()
        }
    }
}
