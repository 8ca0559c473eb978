/*
 * Shows a modal confirmation for a batch settlement, with a centred title, one body sentence and a
 * cancel/continue button pair. The body sentence comes from a localized template cut at each "%s".
 * The current-device label and the formatted amount are placed into the gaps between the pieces.
 * The dialog keeps no state of its own, and each user action is handed back through the callbacks
 * the caller supplies.
 */
package app.checkout.dialog2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.common.util.PriceFormatter
import com.fensaren.module_checkout.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

/**
 * The amount is passed to PriceFormatter unchanged. onCancel and onConfirm are tied to the two
 * buttons. onDismissRequest is a separate callback, so a back press or outside tap does not call
 * onCancel.
 */
@Composable
fun BatchSettlementConfirmDialog(
    amount: Long,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    // Turning off usePlatformDefaultWidth lets the fixed 400dp width on the inner Box take effect
    // instead of the platform's dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        )
    ) {
        Box(
            modifier = Modifier
                .width(400.dp)
                .background(Color.White, AppShapes.dialog())
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Splitting on the literal "%s" turns "A %s B %s C" into ["A ", " B ", " C"]. The
                // device label goes after the first piece and the amount after the second. With no
                // "%s", the whole template lands in piece 0.
                val contentText = stringResource(R.string.settlement_confirm_dialog_content)
                val placeholder = "%s"
                val parts = contentText.split(placeholder)
                Text(
                    text = stringResource(R.string.settlement_confirm_dialog_title),
                    style = AppTypography.title().copy(
                        color = AppColors2.textPrimary(),
                    ),
                    textAlign = TextAlign.Center
                )
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            SpanStyle(
                                color = AppColors2.textPrimary(),
                                fontSize = AppTypography.body().fontSize,
                                fontWeight = AppTypography.body().fontWeight
                            )
                        ) {
                            // getOrNull turns a missing piece into an empty string. A template
                            // with fewer than two placeholders therefore still renders, with
                            // nothing after the inserted values. Pieces beyond index 2 are never
                            // appended.
                            append(parts.getOrNull(0) ?: "")
                        }
                        // Only the device label uses the secondary text colour, which sets it
                        // apart from the surrounding sentence. Size and weight stay the same as
                        // the body style.
                        withStyle(
                            SpanStyle(
                                color = AppColors2.textSecondary(),
                                fontSize = AppTypography.body().fontSize,
                                fontWeight = AppTypography.body().fontWeight
                            )
                        ) {
                            append(stringResource(R.string.settlement_current_device))
                        }
                        withStyle(
                            SpanStyle(
                                color = AppColors2.textPrimary(),
                                fontSize = AppTypography.body().fontSize,
                                fontWeight = AppTypography.body().fontWeight
                            )
                        ) {
                            append(parts.getOrNull(1) ?: "")
                        }
                        withStyle(
                            SpanStyle(
                                color = AppColors2.textPrimary(),
                                fontSize = AppTypography.body().fontSize,
                                fontWeight = AppTypography.body().fontWeight
                            )
                        ) {
                            // The amount is written in the primary colour, like the plain template
                            // text around it.
                            append(PriceFormatter.formatWithCurrency(amount.toLong()))
                        }
                        withStyle(
                            SpanStyle(
                                color = AppColors2.textPrimary(),
                                fontSize = AppTypography.body().fontSize,
                                fontWeight = AppTypography.body().fontWeight
                            )
                        ) {
                            append(parts.getOrNull(2) ?: "")
                        }
                    },
                    style = AppTypography.body().copy(
                        color = AppColors2.textPrimary(),
                    ),
                    textAlign = TextAlign.Center
                )
                // Both buttons take weight 1f, so they split the row width equally after the 12dp
                // gap. Top alignment keeps their top edges level if one grows taller from a longer
                // label.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Cancel only forwards to onCancel. Closing the dialog is left to the caller,
                    // who stops showing it.
                    SecondaryActionButton(
                        modifier = Modifier.weight(1f),
                        contentModifier = Modifier.padding(6.dp),
                        text =  stringResource(R.string.common_cancel),
                        onClick = onCancel
                    )
                    // Continue forwards to onConfirm, and the settlement work starts there.
                    PrimaryActionButton(
                        modifier = Modifier.weight(1f),
                        contentModifier = Modifier.padding(6.dp),
                        text =stringResource(R.string.common_continue),
                        onClick = onConfirm
                    )
                }
            }
        }
    }

}
