/*
 * Shows a labelled order ID row that copies the ID to the clipboard and shows a success toast when
 * tapped. The label sits on the left, and the ID is right-aligned on one line and fills the
 * remaining width. A divider glyph and a tinted copy icon follow the ID. The click handler is on
 * the whole row, so the label, ID and icon are all tap targets. The label defaults to the order_id
 * string resource, so callers can reuse the row for other identifiers.
 */
package order.detail.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.common.util.ToastUtil
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.ClipboardUtils
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun OrderIDView(
    label: String = stringResource(R.string.order_id),
    orderId: String,
    labelStyle: TextStyle = AppTypography.bodyText().copy(color = AppColors2.textLabel()),
    valueStyle: TextStyle = AppTypography.bodyText().copy(color = AppColors2.textValue()),
) {
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .clickableNoIndication {
                // The toast is shown right after the copy call, and nothing here checks whether
                // the copy worked.
                ClipboardUtils.copyText(orderId)
                ToastUtil.showSuccess(R.string.order_copy_success)
            }
    ) {
        Text(
            text = label,
            style = labelStyle
        )
        // weight(1f) lets the divider and icon keep their natural width, so a long ID is
        // ellipsized instead of pushing the icon out of the row.
        Text(
            text = orderId,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = valueStyle,
            modifier = Modifier.weight(1f),
        )
        // The divider takes 2dp of padding on each side and uses the value colour, not the label
        // colour.
        Text(
            text = "｜",
            style =  AppTypography.dividerText().copy(color = AppColors2.textValue()),
            modifier = Modifier.padding(horizontal = 2.dp)
        )
        // A null contentDescription gives the icon no accessibility label of its own. The tint is
        // applied to the drawable over a 16dp white background.
        Image(
            painter = painterResource(R.drawable.ic_copy),
            contentDescription = null,
            colorFilter = ColorFilter.tint(color = AppColors2.iconTint()),
            modifier = Modifier
                .size(16.dp)
                .background(color = Color.White)
        )
    }
}
