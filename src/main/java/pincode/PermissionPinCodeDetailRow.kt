/*
 * One row of a permission's details (PermissionPinCodeDetailDialog's content): what the staff
 * member is asked to allow, its name at the start and its value at the end. A row with onClick
 * can be tapped to change the value (it opens that value's own dialog).
 */
package pincode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography

@Composable
fun PermissionPinCodeDetailRow(
    name: String,
    value: String,
    onClick: (() -> Unit)? = null,
    topPadding: Dp = 12.dp,
) {
    Row(
        modifier = Modifier
            .padding(top = topPadding)
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickableNoIndication(onClick = onClick) else Modifier),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = name,
            style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()),
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.End,
            style = AppTypography.bodyStyle().copy(color = AppColors2.textColor()),
        )
    }
}
