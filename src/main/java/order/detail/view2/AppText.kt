package order.detail.view2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppTypography

/** The title of a section of the order detail (order info, payment info). */
@Composable
fun AppText(text: String) {
    Text(text = text, style = AppTypography.titleText().copy(color = AppColors2.textPrimary()))
}

/**
 * A section title with a subtitle after it (such as the split kind of the payment) and, when
 * [onClickIcon] is given, a record icon that opens the section's history.
 */
@Composable
fun AppText(title: String, subtitle: String?, onClickIcon: (() -> Unit)? = null) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(text = title)
        if (!subtitle.isNullOrEmpty()) {
            Text(text = subtitle, style = AppTypography.bodyText().copy(color = AppColors2.textLabel()))
        }
        if (onClickIcon != null) {
            Image(
                painter = painterResource(R.drawable.ic_pay_record_selected),
                contentDescription = null,
                modifier = Modifier.size(24.dp).clickableNoIndication(onClick = onClickIcon),
                colorFilter = ColorFilter.tint(AppColors2.textLabel()),
            )
        }
    }
}
