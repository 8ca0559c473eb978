/*
 * Renders a modal error card for a failed e-invoice submission, driven entirely by a
 * MutableState<String> that the caller owns. A non-empty string shows the dialog and supplies its
 * body text. The confirm button writes an empty string back, which removes the dialog on the next
 * recomposition. Because the caller holds the state, any code that sets a message opens the
 * dialog, and no separate visibility flag exists.
 */
package app.invoice

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun DialogInvoiceError(invoiceErrorTips: MutableState<String>) {
    // An empty string means hidden, but whitespace-only text such as " " counts as non-empty and
    // still shows the dialog.
    if (invoiceErrorTips.value.isNotEmpty()) {
        Box(
            Modifier
                .fillMaxSize()
                .background(AppColors2.scrim())
                // swallows clicks so they don't reach the content beneath
                .clickableNoIndication {},
            contentAlignment = Alignment.Center,
        ) {
            // The card is a fixed 395dp wide, and its height follows the content up to 450dp. With
            // no scrolling, the clip cuts off anything taller than that. The empty click handler
            // consumes taps on the card itself.
            Box(
                Modifier
                    .width(395.dp)
                    .sizeIn(maxHeight = 450.dp)
                    .clip(AppShapes.dialog())
                    .background(Color.White)
                    .clickableNoIndication {},
                contentAlignment = Alignment.TopEnd,
            ) {
                Column(
                    modifier = Modifier
                        .padding(40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The icon is decorative, so contentDescription is null and accessibility
                    // services skip it.
                    Image(
                        painter = painterResource(id = R.drawable.ic_cancel_order),
                        contentDescription = null,
                    )
                    Text(
                        text = stringResource(id = R.string.e_invoice_submission_failed),
                        modifier = Modifier
                            .padding(top = 16.dp, bottom = 24.dp),
                        textAlign = TextAlign.Center,
                        style = AppTypography.title().copy(
                            color = AppColors2.titleText(),
                        ),
                    )
                    // The caller's message is shown verbatim and centered, and it wraps onto
                    // further lines when it is long.
                    Text(
                        text = invoiceErrorTips.value,
                        textAlign = TextAlign.Center,
                        style = AppTypography.body().copy(
                            color = AppColors2.bodyText(),
                        ),
                    )
                    // This full-width 40dp button is the only way to dismiss the dialog, since
                    // taps on the scrim and on the card run empty handlers.
                    Box(
                        modifier = Modifier
                            .padding(top = 24.dp)
                            .fillMaxWidth()
                            .height(40.dp)
                            .background(
                                AppColors2.buttonBackground(),
                                AppShapes.button(),
                            )
                            .clickableNoIndication {
                                // Clearing the shared state is the dismissal itself. The caller's
                                // state is now empty too, so assigning any new non-empty message
                                // reopens the dialog.
                                invoiceErrorTips.value = ""
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = stringResource(id = R.string.got_it),
                            style = AppTypography.button().copy(
                                color = Color.White,
                            ),
                        )
                    }
                }
            }
        }
    }
}
