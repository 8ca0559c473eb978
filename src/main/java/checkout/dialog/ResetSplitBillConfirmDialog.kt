/*
 * Shows a full-screen modal that asks whether to reset bill splitting, and it draws only while the
 * shared BillViewModel reports splitting as enabled. The nested boxes make a backdrop and a
 * fixed-width panel. Inside the panel a column holds a header, a tip text and a row of two
 * buttons. Both buttons turn splitting off. Only Confirm also resets the split data on
 * BillViewModel and clears the split outputs held by CalculatorViewModel.
 */
package checkout.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun ResetSplitBillConfirmDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the dialog
    // works on the same bill and calculator state as other composables under that owner rather
    // than on private copies.
    val billViewModel: BillViewModel = viewModel()
    val calculatorViewModel: CalculatorViewModel = viewModel()
    // The early return comes before any UI is emitted, so nothing at all is drawn, not even the
    // backdrop, unless isSplitEnabled() returns true.
    if (!billViewModel.isSplitEnabled()) {
        return
    }

    // The backdrop fills the whole screen and is given an empty click handler, so a tap outside
    // the panel runs no action and does not close the dialog; only the two buttons act.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(AppColors2.background())
                .clickableNoIndication(onClick = {}),
        contentAlignment = Alignment.Center
    ) {
        // The panel is fixed at 520dp wide and centred on the backdrop; its own empty click
        // handler means a tap on the panel body does nothing.
        Box(
            modifier =
                Modifier
                    .width(520.dp)
                    .background(AppColors.surface())
                    .clip(AppShapes.large())
                    .clickableNoIndication(onClick = {}),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The header is a 72dp band. Its single Text has weight(1f), so it takes the full
                // width left after the 20dp side padding and centres the title in it.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(AppColors.surfaceVariant())
                            .height(72.dp)
                            .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Reset",
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        style =
                            AppTypography.labelLarge().copy(
                                color = AppColors2.onPrimary()
                            )
                    )
                }

                // The body adds 40dp padding on every side and 40dp between the tip text and the
                // button row.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(40.dp),
                    verticalArrangement = Arrangement.spacedBy(40.dp),
                    horizontalAlignment = Alignment.Start
                    ) {
                    // 内容
                    Text(
                        text = stringResource(R.string.bill_reset_split_tip),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style =
                            AppTypography.bodyMedium().copy(
                                color = AppColors2.onPrimary()
                            )
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both buttons share this size. Two 208dp buttons plus the 24dp gap come
                        // to 440dp, which is the 520dp panel width minus 2 × 40dp body padding, so
                        // the row fills the content width exactly.
                        val modifierButton = Modifier
                            .width(208.dp)
                            .height(60.dp)

                        // Dismiss only turns splitting off, leaving the split data and the
                        // calculator's split outputs as they were.
                        Button(
                            onClick = {
                                billViewModel.setSplitEnabled(false)
                            },
                            modifier = modifierButton,
                            colors =
                                ButtonDefaults.buttonColors(
                                    backgroundColor =
                                        AppColors.primary(),
                                    contentColor = Color.White
                                ),
                        ) { Text("Dismiss", style = AppTypography.bodyLarge()) }

                        // Confirm turns splitting off, then resets the bill's split state, then
                        // clears the calculator's split outputs, so no derived split figures
                        // remain after the reset.
                        Button(
                            onClick = {
                                billViewModel.setSplitEnabled(false)
                                billViewModel.resetSplit()
                                calculatorViewModel.clearSplitOutputs()
                            },
                            modifier = modifierButton,
                            colors =
                                ButtonDefaults.buttonColors(
                                    backgroundColor =
                                        AppColors2.buttonBackground(),
                                    contentColor = Color.White
                                ),
                        ) { Text("Confirm", style = AppTypography.bodyLarge()) }
                    }
                }
            }
        }
    }
}
