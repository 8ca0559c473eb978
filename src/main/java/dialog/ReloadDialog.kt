/*
 * Shows a confirmation dialog for a wallet reload, built from the customer data held in a
 * CustomerDetailState. DialogConfirmReload opens and closes with state.isRefreshing and renders a
 * title, a line giving the balance after the reload, the ConfirmReloadInfoView summary table and a
 * pair of buttons. ConfirmReloadInfoView reads the customer's name, phone, e-mail and wallet from
 * the same state and lays them out as label and value rows. Every way out of the dialog sets
 * isRefreshing to false. Only the reload button also calls onReload.
 */
package dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.customer.state.CustomerDetailState
import app.format.MoneyFormatter
import app.format.ResourceStrings
import com.fensaren.module_crm.R
import util.BooleanUtils
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.SecondaryActionButton
import ui.common.CommonCloseableDialog

/**
 * Draws a bordered two-column table with fixed labels on the left and the matching customer values
 * on the right. Row i of one column pairs with entry i of the other list, and every row is 54dp
 * tall, so the two columns stay level.
 */
@Composable
fun ConfirmReloadInfoView(state: CustomerDetailState) {
    // The labels, in the same order as values below; adding a row means adding to both lists at
    // the same index.
    val keys = listOf(
        ResourceStrings.getStringOrId(R.string.common_name),
        ResourceStrings.getStringOrId(R.string.reload_phone_email),
        ResourceStrings.getStringOrId(R.string.reload_balance)
    )
    // Missing or empty phone / e-mail is shown as "-"
    val phone = if (BooleanUtils.isTrue(state.customer.value.phone?.isNotEmpty())) state.customer.value.phone else "-"
    val email = if (BooleanUtils.isTrue(state.customer.value.email?.isNotEmpty())) state.customer.value.email else "-"
    // A null name becomes an empty string and a null wallet counts as 0. For example, phone "123"
    // with no e-mail gives "123 / -".
    val values = listOf(
        state.customer.value.name.orEmpty(),
        "$phone / $email",
        MoneyFormatter.formatCurrency(state.customer.value.wallet ?: 0L)
    )
    // The shared medium shape is used both to clip the content and to draw the 1dp border, so the
    // column backgrounds keep the rounded corners.
    Row(
        modifier = Modifier
            .height(162.dp)
            .fillMaxWidth()
            .clip(AppShapes.medium())
            .border(1.dp, AppColors.outline(), AppShapes.medium()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier
                .width(136.dp)
                .fillMaxHeight()
                .background(AppColors.surface()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A divider goes before every row except the first, so three rows get two separators.
            keys.forEachIndexed { index, item ->
                if (index != 0) {
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                        color = AppColors.outline()
                    )
                }
                // Labels wrap to at most two lines inside the fixed 54dp row and are then cut off
                // with an ellipsis.
                Box(
                    modifier = Modifier
                        .height(54.dp)
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 12.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = item,
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        }
        // A 1dp vertical line between the label column and the value column.
        Divider(modifier = Modifier.width(1.dp).fillMaxHeight(), color = AppColors.surface())
        // weight(1f) gives this column all the width the Row has left after the fixed 136dp label
        // column and the divider.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This uses the same divider and row layout as the label column, so the values line up
            // with their labels.
            values.forEachIndexed { index, item ->
                if (index != 0) {
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                        color = AppColors.outline()
                    )
                }
                Box(
                    modifier = Modifier
                        .height(54.dp)
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 12.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = item,
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }
            }
        }
    }
}

/**
 * A modal that is visible while state.isRefreshing is true. Confirming clears the flag first and
 * then calls onReload.
 */
@Composable
fun DialogConfirmReload(state: CustomerDetailState, onReload: () -> Unit) {
    // Clicks outside the dialog do not close it. With the platform default width turned off, the
    // fixed 396dp width is used, and the height stays between 380dp and 450dp.
    CommonCloseableDialog(
        showDialog = state.isRefreshing,
        onDismissRequest = { state.isRefreshing = false },
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnClickOutside = false),
        modifier = Modifier
            .width(396.dp)
            .heightIn(380.dp, 450.dp)
    ) {
        Column(
            modifier = Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title formats state.customerId's value as currency and puts it into the
            // reload_confirm_to_reload string.
            Text(
                text = stringResource(R.string.reload_confirm_to_reload, MoneyFormatter.formatCurrency(state.customerId.value.toLong())),
                style = AppTypography.title().copy(color = AppColors.textPrimary()),
                textAlign = TextAlign.Center,
                modifier = Modifier.wrapContentSize()
            )
            Spacer(Modifier.size(24.dp))
            // The sentence is built from three styled spans, with only the amount shown in the
            // accent color.
            val annotatedText = buildAnnotatedString {
                withStyle(style = SpanStyle(color = AppColors.textPrimary())) {
                    append(stringResource(R.string.reload_after_recharging) + " ")
                }
                withStyle(style = SpanStyle(color = AppColors.accent())) {
                    // The amount is state.customerId's value plus the wallet, with a null wallet
                    // counted as 0. For example, 500 + 1200 gives the formatted 1700.
                    append(MoneyFormatter.formatCurrency(state.customerId.value.toLong() + (state.customer.value.wallet ?: 0L)))
                }
                withStyle(style = SpanStyle(color = AppColors.textPrimary())) {
                    append(stringResource(R.string.reload_after_recharging_1) + " ")
                }
            }
            Text(text = annotatedText, style = AppTypography.caption())
            Spacer(Modifier.size(12.dp))
            // The summary table reads the same state, so it shows the wallet as it is before any
            // reload.
            ConfirmReloadInfoView(state)
            Spacer(Modifier.size(24.dp))
            Row(
                modifier = Modifier
                    .height(40.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel only hides the dialog and does not call onReload.
                SecondaryActionButton(
                    modifier = Modifier
                        .width(152.dp)
                        .height(40.dp),
                    text = stringResource(R.string.common_cancel),
                    onClick = { state.isRefreshing = false }
                )
                // The flag is cleared before onReload runs, so the dialog is already set to close
                // when the reload callback starts.
                ActionButton(
                    modifier = Modifier
                        .width(152.dp)
                        .height(40.dp),
                    text = stringResource(R.string.reload_reload),
                    onClick = {
                        state.isRefreshing = false
                        onReload.invoke()
                    }
                )
            }
        }
    }
}
