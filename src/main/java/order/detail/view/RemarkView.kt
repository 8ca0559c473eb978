/*
 * Renders the remark section of an order detail screen. RemarkView shows at most one entry. For a
 * refunded order with a non-blank refund reason, it shows that reason, passed through
 * refundReasonText, and stops. Otherwise it shows the first sub-order's remark, unless the order's
 * flag reports a table order. Each entry is drawn by RemarkItemView, which puts a section divider,
 * a title and a rounded content box on screen, and draws nothing for null or empty content.
 */
package order.detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.StringResourceUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider

@Composable
fun RemarkView(order: OrderDetailModel?) {
    // A null order renders nothing at all.
    order ?: return

    // refund reason
    val status = order.status
    // Exact, case-sensitive match, so any other status goes straight to the normal remark below.
    if (status == "REFUNDED") {
        order.special_case_explain?.refund_reason?.apply {
            if(isNotBlank()) {
                val refundReason = order.special_case_explain?.refund_reason ?: ""
                RemarkItemView(
                    title = stringResource(R.string.order_refund_reason),
                    content = refundReasonText(refundReason)
                )
                Divider(color = AppColors2.dividerColor())
                // Returning here means a refund reason and the normal remark are never both shown;
                // a refunded order with a null or blank reason falls through to the remark.
                return
            }
        }
    }

    // normal order remark
    if (order?.flag?.is_table_order() != true) {
        // Only the first sub-order is read; an empty or null list yields null through getOrNull,
        // so nothing is drawn.
        val remark = order?.subOrders?.getOrNull(0)?.remark
        if(!remark.isNullOrBlank()) {
            RemarkItemView(
                title = stringResource(R.string.order_remark),
                content = order?.subOrders?.getOrNull(0)?.remark
            )
            Divider(color = AppColors2.dividerColor())
        }
    }
}

// Maps a known refund reason key to its localized text; other values are shown as they are.
fun refundReasonText(s: String): String {
    // For example, "order_wrong" becomes its localized string, while a free-text reason such as
    // "left early" is returned unchanged.
    return when (s) {
        "do_not_wanna_eat" -> StringResourceUtils.getString2(R.string.order_refund_dont_wanna_eat)
        "service_time_too_long" -> StringResourceUtils.getString2(R.string.order_refund_serving_too_long)
        "order_wrong" -> StringResourceUtils.getString2(R.string.order_refund_order_wrong)
        else -> s
    }
}

@Composable
fun RemarkItemView(title:String, content: String?) {
    content ?: return
    // Only null and empty are rejected here, so content of spaces alone would still be drawn;
    // RemarkView filters blank values before calling.
    if(content.isEmpty()) return

    CommonDivider(color = AppColors2.sectionDividerColor())
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            style = AppTypography.titleStyle().copy(
                color = AppColors2.primaryTextColor()
            ),
        )
        // The content box fills the width and pads its text by 12dp inside the rounded background.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = AppColors2.contentBackgroundColor(),
                    shape = AppShapes.roundedShape()
                )
                .padding(12.dp),
            text = content,
            style = AppTypography.bodyStyle().copy(
                color = AppColors2.primaryTextColor()
            ),
        )
    }
}
