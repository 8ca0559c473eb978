/*
 * Shared building blocks for bill detail panels: a spaced dashed divider, a label and value row,
 * and a panel title. Rows span the full width with the label at the start and the value at the
 * end. An emphasized flag enlarges and bolds both texts.
 */
package bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppColors
import theme.AppColors2
import ui.common.CommonDashDivider

@Composable
fun CommonBillDetailDivider() {
    // Adds 16dp above and below the divider and no horizontal inset.
    CommonDashDivider(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
    )
}

@Composable
fun CommonBillDetailRow(
    label: String,
    value: String?,
    emphasized: Boolean = false,
) {
    // Emphasized rows use 14sp and W600 for both texts. Normal rows use 12sp with a W400 label and
    // a slightly heavier W500 value.
    val textSize = if (emphasized) 14.sp else 12.sp
    val labelWeight = if (emphasized) FontWeight.W600 else FontWeight.W400
    val valueWeight = if (emphasized) FontWeight.W600 else FontWeight.W500
    // Top alignment keeps the first lines of label and value level when one of them wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            color = AppColors2.detailLabelColor(),
            fontSize = textSize,
            fontWeight = labelWeight,
        )
        // A null value renders as a dash, so the row still appears.
        Text(
            text = value ?: "-",
            color = AppColors2.detailValueColor(),
            fontSize = textSize,
            fontWeight = valueWeight,
        )
    }
}

@Composable
fun CommonBillPanelTitle(title: String) {
    // Uses a fixed 14sp, the same size as an emphasized row's text, with the default weight.
    Text(
        text = title,
        color = AppColors.panelTitleColor(),
        fontSize = 14.sp,
    )
}
