/*
 * Shows a dialog for picking one reason to cancel an upcoming order, driven by the shared
 * DeliveryOrderDetailViewModel. The view model's refund-dialog flag decides whether anything is
 * drawn, and both dismissal paths clear that flag. The chosen reason exists only as a local row
 * index, and the confirm action hands that index to the view model's cancelUpcomingOrder.
 */
package cancelorder.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.CommonDivider

@Composable
fun CancelUpcomingOrderDialogView() {
    val viewModel = viewModel<DeliveryOrderDetailViewModel>()
    // The return comes before remember, so hiding the dialog drops selectedIndex from composition;
    // reopening it starts again with no row chosen.
    if (!viewModel.isRefundDialogShown()) return

    // -1 means no reason picked yet, since valid indices start at 0.
    var selectedIndex by remember { mutableStateOf(-1) }
    // Tapping outside or pressing back only clears the view model flag; the next recomposition
    // then takes the early return and the Dialog leaves composition.
    Dialog(
        onDismissRequest = {
            viewModel.setRefundDialogShown(false)
        }
    ) {
        Column(
            modifier = Modifier
                .width(396.dp)
                .wrapContentHeight()
                .clip(AppShapes.dialogShape())
                .background(Color.White)
                .padding(bottom = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // contentAlignment CenterEnd puts the close icon at the right edge, while the title
            // fills the full width with centered text, so the two overlap in the same 72dp row.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(72.dp)
                    .padding(horizontal = 28.dp),
                contentAlignment = Alignment.CenterEnd
            ) {
                Text(
                    text = stringResource(id = R.string.cancel_order),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = AppTypography.titleStyle().copy(
                        color = AppColors2.titleColor()
                    )
                )

                Image(
                    painter = painterResource(id = R.drawable.ic_close_dialog),
                    contentDescription = null,
                    modifier = Modifier
                        .size(14.dp)
                        .clickableNoIndication {
                            // Same effect as onDismissRequest, so the icon and outside taps close
                            // the dialog the same way.
                            viewModel.setRefundDialogShown(false)
                        }
                )
            }

            // Each row's position in cancelReasons is its identity; selection is stored by index,
            // not by reason object, so reordering the list while the dialog is open would move the
            // selection.
            for (index in viewModel.cancelReasons.indices) {
                val reason = viewModel.cancelReasons[index]
                val isSelected = selectedIndex == index
                Box(
                    modifier = Modifier
                        .padding(
                            start = 40.dp,
                            top = 0.dp,
                            end = 40.dp,
                            bottom = 8.dp,
                        )
                        .fillMaxWidth()
                        .height(40.dp)
                        .border(
                            width = 1.dp,
                            color = AppColors2.borderColor(),
                            shape = AppShapes.itemShape()
                        )
                        .clickableNoIndication {
                            // Tapping a row replaces any earlier choice, so at most one reason is
                            // selected at a time; tapping it again keeps it selected.
                            selectedIndex = index
                        }
                        .border(
                            width = 1.dp,
                            color = if (isSelected) {
                                AppColors2.selectedColor()
                            } else {
                                AppColors2.borderColor()
                            },
                            shape = AppShapes.itemShape()
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // A null cancelReason shows as an empty row that can still be selected. Long
                    // text is cut to one line with an ellipsis.
                    Text(
                        text = reason.cancelReason ?: "",
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .padding(horizontal = 16.dp),
                        style = AppTypography.bodyStyle().copy(
                            color = if (isSelected) {
                                AppColors2.selectedColor()
                            } else {
                                AppColors2.textColor()
                            }
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    // The check mark is drawn only for the selected row, pinned to the top-right
                    // corner over the border.
                    if (isSelected) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_common_text_selected),
                            contentDescription = null,
                            modifier = Modifier
                                .size(20.dp)
                                .align(Alignment.TopEnd)
                        )
                    }
                }

            }

            CommonDivider(
                modifier = Modifier.padding(vertical = 16.dp)
            )

            // The confirm callback passes selectedIndex as is, so it is -1 when the user confirms
            // without tapping any row; this dialog does not clear the refund flag on confirm.
            DialogActionButtons(
                Modifier.padding(horizontal = 40.dp),
                false,
                onClick = {
                    viewModel.cancelUpcomingOrder(selectedIndex)
                }
            )
        }
    }
}
