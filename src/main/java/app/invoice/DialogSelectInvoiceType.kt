/*
 * Shows a fixed-size modal that asks the user to choose between two invoice kinds. Each choice is
 * a bordered tile that writes a string into the shared invoice view model's invoiceType when
 * tapped. Closing is only reported through onDismissClick; picking a tile changes the model but
 * does not call it.
 */
package app.invoice

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_crm.R
import com.fensaren.module_crm.invoice.IsraelInvoiceViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonCloseableDialog

/**
 * Always passes showDialog = true, so the caller controls visibility by whether it composes this
 * function at all.
 */
@Composable
fun selectInvoiceTypeDialog(
    onDismissClick: () -> Unit
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so a selection
    // here is visible to any other composable under the same owner that reads this view model.
    val model = viewModel<IsraelInvoiceViewModel>()
    // The width is fixed at 400dp, while the height can grow past 268dp if the content needs more
    // room.
    CommonCloseableDialog(
        modifier = Modifier
            .width(400.dp)
            .heightIn(min = 268.dp),
        showCloseIcon = true,
        onDismissRequest = { onDismissClick() },
        showDialog = true
    ) {
        // The 40dp padding on every side reduces the 400dp dialog width by 80dp before the tiles
        // are laid out.
        Column(
            Modifier
                .padding(40.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                stringResource(R.string.israel_invoice_type),
                Modifier
                    .padding(horizontal = 40.dp)
                    .wrapContentSize(),
                style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                textAlign = TextAlign.Center
            )
            // Fixed 24dp gap between the title and the choice tiles.
            Spacer(Modifier.size(24.dp))
            // Both tiles use weight(1f), so they split the row's width evenly after the 16dp
            // spacing between them.
            Row(
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(
                    Modifier
                        .height(142.dp)
                        .weight(1f)
                        .border(1.dp, AppColors2.border(), AppShapes.shape())
                        .clickableNoIndication {
                            // Overwrites any earlier choice; tapping the same tile twice writes
                            // the same value again.
                            model.invoiceType.value = "regular"
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.israel_general_invoice),
                        Modifier.wrapContentSize(),
                        style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Center
                    )
                }
                Box(
                    Modifier
                        .height(142.dp)
                        .weight(1f)
                        .border(1.dp, AppColors2.border(), AppShapes.shape())
                        .clickableNoIndication {
                            // Code reading invoiceType sees exactly this literal, so it must stay
                            // in step with any comparisons made elsewhere.
                            model.invoiceType.value = "corporate"
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.israel_business_invoice),
                        Modifier.wrapContentSize(),
                        style = AppTypography.body().copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
