/*
 * Shows a closeable dialog that summarizes ongoing shifts, using a ShiftViewModel for both the
 * shift data and the dialog's visibility. Nothing is composed while shiftInfoState is null.
 * Visibility comes from isQueued(), and dismissing calls setQueued(false). The dialog body is a
 * title above a Scaffold that hosts ShiftDetailView.
 */
package app.schedule.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonCloseableDialog

@Composable
fun ShiftSummaryDialogView() {
    // With no key, viewModel() returns the ShiftViewModel scoped to the current
    // ViewModelStoreOwner and creates it on first use, so other composables under that owner share
    // its state.
    val shiftViewModel: ShiftViewModel = viewModel()
    // The value is read during composition, and the let below captures it as a non-null itemModel
    // for the whole dialog body.
    val shiftInfoState = shiftViewModel.shiftInfoState.value
    // The dialog is only shown once shift info is available
    shiftInfoState?.let { itemModel: ShiftInfoItemModel ->
        CommonCloseableDialog(
            modifier = Modifier
                .width(380.dp)
                .heightIn(400.dp, 570.dp),
            showDialog = shiftViewModel.isQueued(),
            onDismissRequest = { shiftViewModel.setQueued(false) },
            content = {
                Column(
                    modifier = Modifier
                        .padding(top = 40.dp)
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // The title style is copied only to swap its color, so the rest of the
                    // typography is kept.
                    Text(
                        text = stringResource(R.string.shift_summary_ongoing_shifts),
                        modifier = Modifier.padding(bottom = 12.dp),
                        style = AppTypography.titleStyle().copy(
                            color = AppColors2.titleColor()
                        )
                    )

                    // weight(1f) gives the Scaffold the column height left below the title, within
                    // the dialog's 400–570 dp bound. Its bottom padding is passed to
                    // ShiftDetailView so the details can keep clear of that inset.
                    Scaffold(
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .padding(horizontal = 16.dp)
                            .weight(1f)
                            .fillMaxHeight()
                    ) { paddingValues ->
                        ShiftDetailView(itemModel, paddingValues.calculateBottomPadding())
                    }
                }
            }
        )
    }
}
