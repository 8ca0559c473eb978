/*
 * Shows a title and an order id in one row, followed by a separator bar and a copy icon. Tapping
 * anywhere in the row copies the order id to the clipboard and then shows a success toast. The id
 * fills the width left over, stays on one line and is cut off with an ellipsis. The title and id
 * styles can be overridden, but the separator style is fixed.
 */
package app.delivery.summary

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.common.util.ToastUtil
import com.blankj.utilcode.util.ClipboardUtils
import com.fensaren.module_delivery.R
import theme.AppColors
import theme.AppTypography

@Composable
fun OrderIDView(
    title: String,
    orderId: String,
    titleTextStyle: TextStyle = AppTypography.bodyText().copy(
        color = AppColors.textPrimary()
    ),
    orderIdStyle: TextStyle = AppTypography.bodyText().copy(
        color = AppColors.textSecondary()
    )
) {
    val orderSymbolStyle = AppTypography.symbolText().copy(
        color = AppColors.textSecondary()
    )
    Row(
        // 点击复制订单号
        modifier = Modifier.clickableNoIndication {
            ClipboardUtils.copyText(orderId)
            ToastUtil.showSuccess(R.string.order_copy_success)
        },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = title,
            style = titleTextStyle,
        )
        // weight(1f) gives the id only the width left after the title, separator and icon are
        // measured. A long id is therefore ellipsized instead of pushing the icon off screen, and
        // End alignment keeps a short id next to the separator.
        Text(
            modifier = Modifier
                .weight(1f),
            text = orderId,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            textAlign = TextAlign.End,
            style = orderIdStyle
        )
        // A full-width vertical bar with 2dp on each side, separating the id from the copy icon.
        Text(
            modifier = Modifier.padding(horizontal = 2.dp),
            text = "｜",
            style = orderSymbolStyle
        )
        // The 16dp copy icon is tinted with AppColors.icon() and drawn on a white background.
        Image(
            painter = painterResource(R.drawable.ic_copy),
            contentDescription = null,
            modifier = Modifier
                .size(16.dp)
                .background(Color.White),
            colorFilter = ColorFilter.tint(
                AppColors.icon()
            )
        )
    }
}
