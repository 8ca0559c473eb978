/*
 * Shows an invoice's status as a 40dp full-width banner with a colored background, an icon and a
 * localized message, or shows nothing when the status is null. The status string picks one of
 * three styles: "under_review" gives the pending style, "invoiced" gives the success style, and
 * any other value gives the error style. Four parallel when blocks each make this same three-way
 * choice, so a new status must be added to all of them.
 */
package app.delivery.summary

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.data.crm.model.InvoiceInfoModel
import com.fensaren.module_delivery.R
import theme.AppColors
import theme.AppTypography

@Composable
fun InvoiceStatusView(invoiceInfo: InvoiceInfoModel) {
    val status = invoiceInfo.status

    // A null status skips the whole block, so the composable emits nothing and takes up no height.
    status?.let {
        // 定义背景颜色
        val bgColor = when (status) {
            "under_review" -> Color(0xFFFFEFE3)
            "invoiced" -> Color(0xFFE6FAEF)
            else -> Color(0xFFFFEEEE)
        }

        // Holds a drawable resource id, picked with the same three-way split as the background.
        val tipSpeed = when (status) {
            "under_review" -> R.drawable.ic_tips_pending
            "invoiced" -> R.drawable.ic_tips_success
            else -> R.drawable.ic_tips_error
        }

        val textInfo = when (status) {
            "under_review" -> R.string.e_invoice_process_application
            "invoiced" -> R.string.e_invoice_issued_order
            else -> R.string.e_invoice_rejected_application
        }
        // Text color follows the same split, so text, icon and background always match one status.
        val textColor = when (status) {
            "under_review" -> AppColors.pending()
            "invoiced" -> AppColors.success()
            else -> AppColors.error()
        }

        // 内容区域
        Box(
            modifier = Modifier
                .height(40.dp)
                .fillMaxWidth()
                .background(bgColor),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has a null contentDescription, so accessibility services read only the
                // message next to it.
                Image(
                    painter = painterResource(
                        id = tipSpeed
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )

                Text(
                    text = stringResource(id = textInfo),
                    style = AppTypography.tipText().copy(
                        color = textColor
                    )
                )
            }
        }
    }
}
