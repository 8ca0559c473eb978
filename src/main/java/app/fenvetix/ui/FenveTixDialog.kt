/*
 * Shows a floating card in the top-end corner for a waiter-call request and offers to defer it or
 * mark it handled. Everything it reads and writes lives on the shared FenveTixState: loadingState
 * says whether the card is shown, detailState supplies the request, and eventFlow carries the
 * handled event. Both buttons hide the card by setting loadingState to false, which makes the next
 * composition return early. The card is drawn only when loadingState is true and detailState is
 * non-null.
 */
package app.fenvetix.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.ext.emitAndAwait
import fenvetix.FenveTixState
import com.fensaren.data.call_waiter.model.FenveTixDetailModel
import com.fensaren.module_common.R
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.view.ButtonSize
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

@Composable
fun FenveTixDialog() {
    // FenveTixState is used as a value without being constructed, so every caller of this dialog
    // sees the same flows.
    val state = FenveTixState
    val showing by state.loadingState.collectAsState()
    // Returning here, before detailState is collected and the coroutine scope is remembered, drops
    // those calls from composition while the card is hidden, so a later show starts with a new
    // scope.
    if (!showing) return
    val fenveTixDetailModel: FenveTixDetailModel? by state.detailState.collectAsState()
    val coroutineScope = rememberCoroutineScope()

    // A null detail draws nothing, even when loadingState is true.
    fenveTixDetailModel?.let { detailModel ->
        val density = LocalDensity.current
        // graphicsLayer takes shadowElevation in pixels, so 4dp is converted with the current
        // density, for example 4dp becomes 12px at density 3.
        val elevationPx = with(density) { 4.dp.toPx() }

        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // Modifier order sets the layout: the first 16dp padding leaves a margin outside the
            // shadow, the clip and white background cover the 325dp card, and the last 24dp
            // vertical padding sits inside the background.
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .graphicsLayer(
                        shadowElevation = elevationPx,
                        shape = AppShapes.cardShape(),
                        clip = true
                    )
                    .width(325.dp)
                    .wrapContentHeight()
                    .background(Color.White, shape = AppShapes.cardShape())
                    .align(Alignment.TopEnd)
                    .padding(vertical = 24.dp)
                    // Consumes clicks on the card itself
                    .clickableNoIndication { },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // isFirstCall picks the first-request wording or the repeat-request wording, each
                // built from three string resources.
                if (detailModel.isFirstCall()) {
                    Text(
                        buildAnnotatedString {
                            // All three spans use the same colour, so the text reads as one styled
                            // sentence.
                            withStyle(style = SpanStyle(color = AppColors2.textPrimary())) {
                                append(stringResource(R.string.call_waiter_request_help_one))
                            }
                            withStyle(style = SpanStyle(color = AppColors2.textPrimary())) {
                                // A null tableNum is passed as an empty string, so the format
                                // argument is never null.
                                append(stringResource(R.string.call_waiter_request_help_two, detailModel.tableNum.orEmpty()))
                            }
                            withStyle(style = SpanStyle(color = AppColors2.textPrimary())) {
                                append(stringResource(R.string.call_waiter_request_help_three))
                            }
                        },
                        style = AppTypography.titleStyle(),
                        textAlign = TextAlign.Center
                    )
                } else {
                    Text(
                        buildAnnotatedString {
                            withStyle(style = SpanStyle(color = AppColors2.textPrimary())) {
                                append(stringResource(R.string.call_waiter_request_help_again_one))
                            }
                            withStyle(style = SpanStyle(color = AppColors2.textPrimary())) {
                                append(
                                    stringResource(
                                        R.string.call_waiter_request_help_again_two,
                                        detailModel.tableNum.orEmpty()
                                    )
                                )
                            }
                            withStyle(style = SpanStyle(color = AppColors2.textPrimary())) {
                                append(stringResource(R.string.call_waiter_request_help_again_three))
                            }
                        },
                        style = AppTypography.titleStyle(),
                        textAlign = TextAlign.Center
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))
                // When requestOption is null or empty, both the option text and its 24dp spacer
                // are skipped. The buttons then sit 16dp below the title.
                if (!detailModel.requestOption.isNullOrEmpty()) {
                    Text(
                        text = detailModel.requestOption.orEmpty(),
                        style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary())
                    )

                    Spacer(modifier = Modifier.height(24.dp))
                }
                // Both buttons have weight 1f, so they split the width left after the 24dp side
                // padding and the 12dp gap equally.
                Row(
                    modifier = Modifier.padding(horizontal = 24.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Handling it later only hides the card. detailState is left as it is, so
                    // showing the card again brings back the same request.
                    SecondaryActionButton(
                        text = stringResource(R.string.call_waiter_handle_later),
                        modifier = Modifier
                            .weight(1f),
                        size = ButtonSize.Medium,
                        onClick = {
                            state.loadingState.value = false
                        }
                    )
                    // Marking the request handled hides the card only after the event has been
                    // sent from the remembered scope, not right away in the click.
                    PrimaryActionButton(
                        text = stringResource(R.string.marked_as_handled),
                        modifier = Modifier
                            .weight(1f),
                        size = ButtonSize.Medium,
                        onClick = {
                            coroutineScope.launch {
                                // The event carries the key "call_waiter_update_record" and the
                                // recordId of the detail captured when this card was composed.
                                state.eventFlow.emitAndAwait(
                                    EventModel(
                                        "call_waiter_update_record", detailModel.recordId
                                    ),
                                )
                                // The dialog is hidden only once the event is taken: hiding it
                                // cancels this scope, which would cut off a pending emit.
                                state.loadingState.value = false
                            }
                        })
                }
            }
        }
    }
}
