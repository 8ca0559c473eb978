/*
 * Draws one payment line of an order detail: the channel label on the left, with an enter icon
 * when editing is allowed, and the formatted amount on the right. Editing requires the channel to
 * be neither "payments_hub" nor "pax_store", allow_edit to be true and the shared
 * OrderDetailViewModel to allow channel changes. Tapping an editable label stores this record and
 * pay info in the view model, clears the index and channel selection, and sets refundFlag to true.
 */
package order.detail.view2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndicationPreventQuick
import app.pricing.PaymentChannels
import app.common.util.PriceFormatter

import com.fensaren.data.order.model.detail_v2.PayInfo
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel

import util.BooleanUtils

import theme.AppColors2
import theme.AppTypography

/**
 * 支付金额项视图
 * 显示支付记录的支付方式和金额
 * 可编辑时支持点击，带编辑图标
 * 使用 PriceFormatter 进行金额格式化
 *
 * @param payRecord 支付记录
 * @param payInfo 支付信息
 */
@Composable
fun PaymentAmountItemView(
    payRecord: PayRecord,
    payInfo: PayInfo
) {
    // 从 Composable 作用域获取 ViewModel：若未提供 ViewModelStoreOwner，会导致崩溃
    val viewModel: OrderDetailViewModel = viewModel()
    // 控制是否显示修改按钮
    val shouldShowEditButton =
        payInfo.pay_channel != "payments_hub" && payInfo.pay_channel != "pax_store" && BooleanUtils.isTrue(payInfo.allow_edit) && viewModel.canChangePaymentMethod.value



    // The label group has weight 2f and the amount box 1f, so they split the row width two to one;
    // on a 300dp row that gives 200dp and 100dp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // 支付方式名称 + 编辑图标
        Row(
            modifier = Modifier
                .weight(2f)
                .clickableNoIndicationPreventQuick {
                    // The click handler is attached in every case, so this check makes taps on a
                    // non-editable line do nothing. The fields are written before refundFlag, so
                    // they are already set when the flag turns true.
                    if (shouldShowEditButton) {
                        viewModel.pendingDetailIndex = 0// 重置索引
                        viewModel.payRecord = payRecord // 设置 PayRecord
                        viewModel.payInfo = payInfo // 设置 PayInfo
                        viewModel.selectedChannelIndex = null // 初始化未选渠道
                        viewModel.refundFlag.value = true
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The label combines channel, sub-channel and payment form, and a null channel is
            // passed as an empty string. It shows up to two lines before the ellipsis.
            Text(
                text = PaymentChannels.getPayChannelLabel(
                    payInfo.pay_channel.orEmpty(),
                    payInfo.pay_sub_channel,
                    payInfo.payment_form
                ),
                style = AppTypography.bodyStyle()
                    .copy(color = AppColors2.textColor()),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            if (shouldShowEditButton) {
                Image(
                    painter = painterResource(R.drawable.ic_tips_enter),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        // 金额 - 使用 PriceFormatter.format 格式化
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            // This text has no line limit or overflow setting, so a long formatted amount wraps
            // inside its one-third box instead of being cut.
            Text(
                text = PriceFormatter.format(payInfo.amount),
                style = AppTypography.amountStyle()
                    .copy(color = AppColors2.textColor()),
                textAlign = TextAlign.End
            )
        }
    }
}
