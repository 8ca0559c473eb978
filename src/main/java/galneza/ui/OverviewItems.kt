/*
 * The cells of the settlement page's overview panels: a figure under its label (DetailItem, one
 * cell of the business overview row) and the gap before the next one (DetailSpacer), and the
 * label/value rows with their dividers of the in-store panels (ShiftDetailComponents).
 */
package galneza.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

/** One figure of the business overview: [label] above [value]; with [onClick] the cell takes taps. */
@Composable
fun DetailItem(
    label: String,
    value: String,
    color: Color = AppColors2.primaryTextColor(),
    onClick: (() -> Unit)? = null,
) {
    val clickModifier = if (onClick != null) Modifier.clickableNoIndication { onClick() } else Modifier
    Column(
        modifier = Modifier
            .padding(horizontal = 12.dp, vertical = 16.dp)
            .then(clickModifier),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            style = AppTypography.smallTextStyle().copy(color = AppColors2.secondaryTextColor())
        )
        Text(
            text = value,
            style = AppTypography.amountStyle().copy(color = if (onClick != null) AppColors2.highlightColor() else color)
        )
    }
}

/** The gap between two figures of the business overview row. */
@Composable
fun DetailSpacer() {
    Spacer(modifier = Modifier.width(24.dp))
}

/** The rows of the in-store panels of the settlement page. */
object ShiftDetailComponents {

    /** [title] on the left, [value] on the right (in [highlight] when given). */
    @Composable
    fun DetailRow(title: String, value: String, highlight: Color? = null) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryTextColor())
            )
            Text(
                text = value,
                style = AppTypography.bodyStyle().copy(color = highlight ?: AppColors2.primaryTextColor())
            )
        }
    }

    /** The line between two rows. */
    @Composable
    fun Divider() {
        CommonDivider(modifier = Modifier.padding(horizontal = 12.dp))
    }
}
