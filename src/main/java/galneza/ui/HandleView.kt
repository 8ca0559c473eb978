/*
 * Renders the shift-end handling panel as a row of up to three cards, each built by HandleItemView
 * from a title, a count and a button label. The three wrappers each get ShiftViewModel through
 * viewModel(), which returns the instance held by the current ViewModelStoreOwner, so they all
 * read and write one shared model. Each wrapper takes its count from the model and passes a
 * handler that either sets a model flag or, for checkout, finishes the Activity and emits an
 * event. HandleView chooses which cards appear from the model's paying order count and from two
 * settings flags.
 */
package galneza.ui

import android.app.Activity
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.ButtonSize
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import app.schedule.EventFlowHolder
import app.ext.clickableNoIndication
import app.ext.emitAndAwait
import kotlinx.coroutines.launch
import app.settings.ShopSettingsState
import theme.AppColors2
import theme.AppTypography
import app.common.util.PriceFormatter
import ui.common.ActionButton

@Composable
fun HandleItemView(
    @StringRes title: Int,
    count: Int,
    @StringRes subTitle1: Int,
    @StringRes subTitle2: Int,
    @StringRes button: Int,
    onHandle: () -> Unit,
) {
    // Both the row's click and the button call onHandle, so tapping anywhere on the card does the
    // same as pressing the button.
    Row(
        modifier = Modifier
            .background(Color.White)
            .fillMaxSize()
            .padding(horizontal = 12.dp).clickableNoIndication {
                onHandle()
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // weight(1f) gives the text column all the width the button leaves, so the button keeps
        // its own size at the end of the row.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = stringResource(title), modifier = Modifier.wrapContentSize(),
                textAlign = TextAlign.Start,
                style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary())
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The subtitle is one annotated string in three spans, with the count in the highlight
            // colour and padded with spaces so the resources need none; for count 3 it reads
            // subTitle1, then " 3 ", then subTitle2.
            val text = buildAnnotatedString {
                withStyle(SpanStyle(color = AppColors2.textSecondary())) {
                    append(stringResource(subTitle1))
                }
                withStyle(SpanStyle(color = AppColors2.textHighlight())) {
                    append(" $count ")
                }
                withStyle(SpanStyle(color = AppColors2.textSecondary())) {
                    append(stringResource(subTitle2))
                }
            }
            Text(
                text = text,
                style = AppTypography.subtitleStyle()
            )
        }
        ActionButton(
            modifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(button), size = ButtonSize.Medium,
            onClick = { onHandle() }
        )
    }
}

@Composable
fun HandleTransactionView() {
    val model = viewModel<ShiftViewModel>()
    // The count is pageSize converted with toInt(), and handling only sets the selected flag on
    // the shared model to true.
    HandleItemView(
        R.string.end_transaction_settlement,
        model.pageSize.value.toInt(),
        R.string.end_orders_yet_to_be_settled1,
        R.string.end_orders_yet_to_be_settled2,
        R.string.shift_handle, {
            model.setSelectedFlag(true)
        },
    )
}

@Composable
fun HandleTipsView() {
    val model = viewModel<ShiftViewModel>()
    // The count is pageNumber, and handling only sets the compel-settle-running flag on the shared
    // model to true.
    HandleItemView(
        R.string.end_tips_entry,
        model.pageNumber.value,
        R.string.end_tips_that_have_not_been_entered1,
        R.string.end_tips_that_have_not_been_entered2,
        R.string.shift_handle, {
            model.setCompelSettleRunning(true)
        },
    )
}

@Composable
fun HandleCheckOutView() {
    val model = viewModel<ShiftViewModel>()
    val scope = rememberCoroutineScope()
    // The context is cast to Activity because the handler needs finish().
    val context = LocalContext.current as Activity
    HandleItemView(
        R.string.end_order_checkout,
        model.payingOrderCountState.value,
        R.string.end_orders_yet_to_be_checkout1,
        R.string.end_orders_yet_to_be_checkout2,
        R.string.shift_handle, {
            // The coroutine finishes the Activity first and then emits event_jump_in_store_orders
            // on the shared EventFlowHolder flow through emitAndAwait, so the event goes out only
            // after the screen has been asked to close.
            scope.launch {
                context.finish()
                EventFlowHolder.eventFlow.emitAndAwait(EventModel("event_jump_in_store_orders"))
            }
        },
    )
}

@Composable
fun HandleView() {
    val model = viewModel<ShiftViewModel>()
    Row(
        modifier = Modifier
            .background(AppColors2.pageBackground())
            .fillMaxSize(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Each shown card takes weight 1f, so the visible cards share the width equally after the
        // 12dp gaps. With all three cards, two gaps use 24dp and each card gets a third of the
        // rest. The checkout card appears only while the paying order count is above zero.
        if (model.payingOrderCountState.value > 0) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                HandleCheckOutView()
            }
        }

        // The tips card shows only when PriceFormatter.symbolPrefix is true and the shop's bill
        // setting is off; both flags come from those objects, not from the model.
        if (PriceFormatter.symbolPrefix && !ShopSettingsState.isBillEnabled) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                HandleTipsView()
            }
        }

        // The transaction card has no condition, so the row always holds at least this card, which
        // takes the full width when it is the only one shown.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            HandleTransactionView()
        }
    }
}
