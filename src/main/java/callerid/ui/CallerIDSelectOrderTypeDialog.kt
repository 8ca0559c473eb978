/*
 * Shows a fixed-size modal that asks whether a new order for the current caller ID customer is
 * takeaway or delivery. It opens only when the shared caller ID view model has its dialog flag set
 * and holds a customer detail. Each tile passes that same customer to the matching view model
 * selection method. The close icon only clears the flag.
 */
package callerid.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_crm.R
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonCloseableDialog

@Composable
fun CallerIDSelectOrderTypeDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the flag and
    // customer are shared with other code in that scope; a different owner would get its own
    // instance that never sets them.
    val viewModel: CallerIDViewModel = viewModel()

    // Both conditions must hold to draw anything: with the flag true but no customer, nothing
    // renders and the flag is left unchanged.
    if (viewModel.customerDialogVisible) {
        // Back press and outside taps are disabled in the dialog properties, so the close icon's
        // onDismissRequest is the only way this code clears the flag; the tile clicks leave it
        // untouched here.
        viewModel.customerDetail.value?.let { customer ->
            CommonCloseableDialog(
                modifier = Modifier
                    .width(400.dp)
                    .height(288.dp)
                ,
                showDialog = true,
                onDismissRequest = { viewModel.customerDialogVisible = false },
                showCloseIcon = true,
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false
                )
            ) {
                // Heights must fit the 288 dp dialog: 60 top padding plus a 24 spacer plus 142
                // tiles is 226 dp, leaving about 62 dp for the title.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 40.dp)
                        .padding(top = 60.dp)
                    ,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.callerid_new_order),
                        style = AppTypography.titleStyle().copy(color = AppColors2.textColor()),
                        textAlign = TextAlign.Center,
                    )

                    // In a Column only the height of this square spacer adds space between the
                    // title and the tiles.
                    Spacer(modifier = Modifier.size(24.dp))

                    // The row gets 400 minus 80 of horizontal padding, so 320 dp; after the 16 dp
                    // gap, each weighted tile is 152 dp wide.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // weight(1f) on both tiles splits the row evenly; clickableNoIndication
                        // makes the whole bordered area the tap target.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .height(142.dp)
                                .border(1.dp, AppColors2.borderColor(), AppShapes.borderShape())
                                .clickableNoIndication(
                                    onClick = {
                                        viewModel.selectOrderTypeTakeaway(customer)
                                    }
                                ),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The label below names the option, so the icon has no content
                            // description.
                            Image(
                                painter = painterResource(R.drawable.ic_callerid_takeaway),
                                contentDescription = null,
                                modifier = Modifier.size(48.dp)
                            )
                            Text(
                                text = stringResource(R.string.print_takeaway),
                                style = AppTypography.labelStyle().copy(color = AppColors2.textColor()),
                                textAlign = TextAlign.Center,
                            )
                        }
                        // Mirrors the takeaway tile exactly except for the icon, label and called
                        // method, so size or style changes should be made to both.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .height(142.dp)
                                .border(1.dp, AppColors2.borderColor(), AppShapes.borderShape())
                                .clickableNoIndication(
                                    onClick = {
                                        viewModel.selectOrderTypeDelivery(customer)
                                    }
                                ),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(R.drawable.ic_callerid_delivery),
                                contentDescription = null,
                                modifier = Modifier.size(48.dp)
                            )
                            // Unlike the tile above, there is no trailing comma here, which has no
                            // effect on the call.
                            Text(
                                text = stringResource(R.string.print_delivery),
                                style = AppTypography.labelStyle().copy(color = AppColors2.textColor()),
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}
