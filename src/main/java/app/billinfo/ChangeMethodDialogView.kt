/*
 * Shows a modal for picking one entry of J1() held in a shared BillViewModel. ChangeMethodDialog
 * draws a full-screen scrim and a white panel only while h4() is true, and hosts
 * ChangeMethodContent inside that panel. Both composables get their BillViewModel from
 * viewModel(), which returns the same instance for the same ViewModelStoreOwner, so indexes
 * written through w6 are read back through k2() on that one object.
 */
package app.billinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPaymentName
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun ChangeMethodContent() {
    // This is resolved from the nearest ViewModelStoreOwner, so it is the same object
    // ChangeMethodDialog reads h4() from.
    val viewModel = viewModel<BillViewModel>()

    Column(
        modifier = Modifier
            .padding(40.dp)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.checkout_change_method),
            modifier = Modifier.fillMaxWidth(),
            style = AppTypography.title().copy(color = AppColors.textPrimary())
        )

        // Two equal columns: five entries give three rows, with one cell in the last. The grid's
        // height is bounded by what the 310dp panel leaves after the padding and title, and rows
        // past that scroll.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.padding(top = 40.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The item lambda's it is the zero-based index into J1(). That index is compared with
            // k2() and passed to w6, so the cells line up only while J1() keeps its order.
            items(viewModel.J1().size) {
                // Only the cell whose index equals k2() gets the selected border and text colour.
                // If k2() matches no index, every cell is drawn unselected.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .border(
                            1.dp,
                            if (viewModel.k2() == it) AppColors.selectedColor() else AppColors.unselectedBorder(),
                            shape = AppShapes.itemShape()
                        )
                        .background(AppColors.itemBackground())
                        .clickableNoIndication {
                            // w6 receives the tapped index before u7(false), the same call the
                            // cancel icon makes.
                            viewModel.w6(it)
                            viewModel.u7(false)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = getPaymentName(viewModel.J1()[it]),
                        style = AppTypography.body().copy(
                            color = if (viewModel.k2() == it) AppColors.selectedColor() else AppColors.textPrimary()
                        )
                    )
                }
            }
        }
    }
}

@Composable
fun ChangeMethodDialog() {
    val viewModel = viewModel<BillViewModel>()

    // Nothing is composed while h4() is false, so the scrim and its click handler exist only while
    // it is true.
    if (viewModel.h4()) {
        // zIndex(1f) draws this overlay above siblings left at the default of 0. A tap on the
        // scrim outside the panel calls G6(null), not u7(false).
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.scrim())
                .clickableNoIndication { viewModel.G6(null) }
                .zIndex(1f),
            contentAlignment = Alignment.Center
        ) {
            // clip comes before background, so the white fill takes the dialog shape. sizeIn only
            // caps the height, so shorter content gives a shorter panel.
            Box(
                modifier = Modifier
                    .width(398.dp)
                    .sizeIn(maxHeight = 310.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    // Consumes taps inside the dialog so the backdrop's click handler doesn't run.
                    .clickableNoIndication { },
                contentAlignment = Alignment.TopEnd
            ) {
                // The icon sits in the top-end corner, inset 24dp. It is declared before
                // ChangeMethodContent, so the content is drawn over it.
                Image(
                    painter = painterResource(id = R.drawable.ic_bill_dialog_cancel),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 24.dp, end = 24.dp)
                        .size(22.dp)
                        .clickableNoIndication {
                            viewModel.u7(false)
                        }
                )
                ChangeMethodContent()
            }
        }
    }
}
