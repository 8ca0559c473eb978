/*
 * Composable building blocks for order detail panels: label/value rows, panel titles and a refund
 * status tag. A row puts the label at the start and the value at the end, and one emphasized flag
 * restyles both texts together. Callers can pass their own composable in place of the value text.
 * The tag draws nothing unless the status string equals "REFUNDED" exactly.
 */
package app.orderlist.cancelinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensaren.module_order_list.R
import theme.AppColors
import theme.AppShapes

@Composable
fun CommonOrderDetailRow(label: String, value: String? = null, emphasized: Boolean = false, content: (@Composable () -> Unit)? = null) {
    // Emphasis gives label and value the same larger size (18.sp instead of 14.sp) and W600.
    // Without it the value stays heavier (W500) than the label (W400).
    val fontSize = if (emphasized) 18.sp else 14.sp
    val labelWeight = if (emphasized) FontWeight.W600 else FontWeight.W400
    val valueWeight = if (emphasized) FontWeight.W600 else FontWeight.W500
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            color = AppColors.textSecondary(),
            fontSize = fontSize,
            fontWeight = labelWeight,
        )
        // Custom content replaces the plain value text when given
        if (content != null) {
            content()
        } else {
            // A null value shows as "-", so the row never renders an empty value slot. The value
            // is ignored whenever content is given.
            Text(
                text = value ?: "-",
                color = AppColors.textPrimary(),
                fontSize = fontSize,
                fontWeight = valueWeight,
            )
        }
    }
}

@Composable
fun CommonOrderPanelTitle(title: String) {
    Text(
        text = title,
        color = AppColors.textPrimary(),
        fontSize = 16.sp,
        fontWeight = FontWeight.W600,
    )
}

@Composable
fun OrderRefundTag(status: String?, startPadding: Dp) {
    // The tag is shown only for refunded orders
    if (status != "REFUNDED") return
    // startPadding sits on the outer Box, outside the clip, so the gap before the tag is not
    // painted with the tag background.
    Box(modifier = Modifier.padding(start = startPadding)) {
        Box(
            modifier = Modifier
                .clip(AppShapes.tagShape())
                .background(AppColors.refundTagBackground()),
        ) {
            // This padding sits inside the clipped background and sets the tag's inner margin
            // around the text.
            Text(
                text = stringResource(R.string.order_status_refunded),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = AppColors.refundTagText(),
            )
        }
    }
}
