/*
 * Lays out an order detail body: a full-width rule on top, then two equal-width columns split by a
 * 1dp vertical line, each scrolling on its own. The left column shows product info with its
 * timeline. The right column, built by OtherView, first shows status banners and then only those
 * info sections whose data is present, separated by dashed dividers. The two callbacks given to
 * OrderDetailBody reach the right column through an OrderDetailListener, where the primary action
 * runs handleShowBillDetail and the secondary action runs handleShowTipsInput.
 */
package app.ui.model

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.module_common.ui.view.CommonTipsViewType
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.isShowTipPending
import com.fensaren.module_order_list.detail.ui.view.drawerView.model.OrderDetailBodyVO

import app.order.view.OrderCustomerInfoView
import app.order.view.OrderRefundInfoView
import app.order.view.productInfoWithTimelineView

import app.orderlist.cancelinfo.OrderBillInfo
import app.orderlist.cancelinfo.OrderDetailListener
import app.orderlist.cancelinfo.TransactionInfoView
import app.orderlist.cancelinfo.cancelInfoView

import app.common.util.PriceFormatter

import theme.AppColors

import ui.common.CommonDashDivider
import ui.common.showCommonTips

@Composable
fun OrderDetailBody(
    orderDetail: OrderDetailBodyVO,
    handleShowBillDetail: () -> Unit,
    handleShowTipsInput: () -> Unit,
) {
    Sep()
    Row(
        modifier = Modifier
            .fillMaxSize(),
        verticalAlignment = Alignment.Top
    ) {
        // Each column keeps its own remembered scroll state, so scrolling one side leaves the
        // other in place and the positions survive recomposition.
        val leftScrollState = rememberScrollState()
        val rightScrollState = rememberScrollState()

        // 左侧内容
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(20.dp)
                .verticalScroll(leftScrollState)
                .height(IntrinsicSize.Max)
        ) {
            productInfoWithTimelineView(
                productInfo = orderDetail.productInfo,
            )
        }

        // 竖线分割
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp)
                .background(AppColors.lineColor)
        ) {}
        // 右侧内容
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f)
                .padding(20.dp)
                .verticalScroll(rightScrollState)
        ) {
            // The listener is rebuilt on each recomposition and only forwards to the callbacks, so
            // it always calls the latest lambdas passed in.
            OtherView(orderDetail, object : OrderDetailListener {
                override fun onPrimaryAction() {
                    handleShowBillDetail.invoke()
                }

                override fun onSecondaryAction() {
                    handleShowTipsInput.invoke()
                }
            })
        }
    }
}

@Composable
fun OtherView(vo: OrderDetailBodyVO, listener: OrderDetailListener) {
    // Flag is 1 only when the price symbol is a prefix and the bill info has a pending tip. If
    // either check fails, it is 0 and the warning banner is hidden.
    val flag = if (PriceFormatter.isSymbolPrefix() && isShowTipPending(vo.billInfo)) {
        1
    } else 0

    // The wrapper column is emitted only when at least one banner will show, so an order with no
    // banner gets no empty block with 20dp of bottom padding.
    if (flag == 1 || vo.invoiceInfo != null) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (flag == 1) {
                // Tapping this warning banner calls the secondary action, which opens the tips
                // input.
                showCommonTips(
                    type = CommonTipsViewType.WARN,
                    title = stringResource(R.string.tip_pending),
                    showArrow = true
                ) {
                    listener.onSecondaryAction()
                }
            }
            if (vo.invoiceInfo != null) {
                // The status picks both the banner style and its title. "under_review" gives
                // pending, "invoiced" gives success, and any other value, including an unknown
                // one, falls to the error style with the rejected title.
                showCommonTips(
                    type = when (vo.invoiceInfo.status) {
                        "under_review" -> CommonTipsViewType.PENDING
                        "invoiced" -> CommonTipsViewType.SUCCESS
                        else ->
                            CommonTipsViewType.ERROR
                    },
                    title = when (vo.invoiceInfo.status) {
                        "under_review" -> stringResource(R.string.e_invoice_process_application)
                        "invoiced" -> stringResource(R.string.e_invoice_issued_order)
                        else ->
                            stringResource(R.string.e_invoice_rejected_application)
                    })
            }
        }

    }
    //  第二部分 1、取消信息 2、客风险控信息 3、退款信息 4、账单详情 5、交易详情
    val list = listOf(
        ComposableFunWithCondition({
            cancelInfoView(
                cancelInfo = vo.cancelInfo
            )
        }, vo.cancelInfo != null),
        ComposableFunWithCondition({
            OrderCustomerInfoView(vo.customerInfo)
        }, vo.customerInfo != null),
        ComposableFunWithCondition({
            OrderRefundInfoView(vo = vo.refundInfoVO)
        }, vo.refundInfoVO != null),
        ComposableFunWithCondition({
            // The bill section needs a non-null, non-empty bill list.
            OrderBillInfo(vo.billInfo, listener)
        }, !vo.billInfo.isNullOrEmpty()),
        ComposableFunWithCondition({
            // Transaction details are shown only when there is exactly one bill, and they come
            // from that single entry. With two bills this section is dropped and only the bill
            // section remains.
            TransactionInfoView(
                vo.billInfo?.firstOrNull()?.transactionInfoList
            )
        }, if (vo.billInfo != null) vo.billInfo.size == 1 else false)
    ).filter { it.condition } // 只保留满足条件的项
        .map { it.composableFun }

    // 使用 forEachIndexed 添加分割线
    list.forEachIndexed { index, item ->
        item()
        // 如果不是最后一项，添加分割线
        if (index != list.size - 1) {
            // Dividers go only between kept sections. For three sections at indices 0, 1 and 2,
            // dividers follow index 0 and 1 but not the last one, and a single section gets none.
            CommonDashDivider(
                Modifier.padding(vertical = 20.dp),
                color = AppColors.dividerColor
            )
        }
    }

}

@Composable
fun Sep() {
    // Draws the same 1dp line in lineColor as the vertical separator, laid horizontally across the
    // full width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(AppColors.lineColor)
    ) {}
}
