/*
 * Shows a modal confirmation dialog for moving a table, driven entirely by state held in
 * TableViewModel. DalneRenView draws the dialog only while loadingFlag is true and stacks the
 * MoveTableTipView message above the cancel and confirm buttons. Cancel clears loadingFlag,
 * loadingDialogFlag, searchOrderId and tableOrderIdFilter. Confirm runs onConfirmClick first and
 * clears the same state only when isTableLayoutShown is false. MoveTableTipView builds the message
 * from three string resources, with searchTableId formatted into the middle one.
 */
package dalneRen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.DialogActionButtons

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DalneRenView(viewModel: TableViewModel, onConfirmClick: () -> Unit){
    // loadingFlag doubles as the visibility switch, so any code that sets it to true opens
    // this dialog.
    if(viewModel.loadingFlag.value){
        // Back press and outside taps are both disabled, so the buttons are the intended way to
        // close the dialog; usePlatformDefaultWidth = false lets the fixed 396dp width replace the
        // platform's default dialog width.
        Dialog(
            onDismissRequest = { viewModel.loadingFlag.value = false },
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false, usePlatformDefaultWidth = false)
        ){
            // clip comes before background so the white fill follows the dialog shape's corners,
            // and padding comes after it so the 40dp inset stays inside the white area.
            Column(
                modifier = Modifier
                    .width(396.dp)
                    .wrapContentHeight()
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .padding(horizontal = 40.dp, vertical = 40.dp),
                verticalArrangement = Arrangement.spacedBy(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ){
                MoveTableTipView(viewModel)
                // Cancel resets all four fields unconditionally, which hides the dialog and
                // empties both search values.
                DialogActionButtons(
                    onCancel = {
                        viewModel.loadingFlag.value = false
                        viewModel.loadingDialogFlag.value = false
                        viewModel.searchOrderId = ""
                        viewModel.tableOrderIdFilter = ""
                    },
                    onClick = {
                        // onConfirmClick reads the picked table (searchOrderId), so it runs before
                        // the state is cleared.
                        onConfirmClick()
                        if (!viewModel.isTableLayoutShown) {
                            // When isTableLayoutShown is true these resets are skipped, so
                            // loadingFlag stays true, the dialog stays open and the search values
                            // are kept.
                            viewModel.loadingFlag.value = false
                            viewModel.loadingDialogFlag.value = false
                            viewModel.searchOrderId = ""
                            viewModel.tableOrderIdFilter = ""
                        }
                    }
                )
            }
        }
    }
}

@Composable
fun MoveTableTipView(viewModel: TableViewModel){
    // All three spans use the same tipTextColor, which overrides any colour in tipTextStyle.
    val moveTableTips =buildAnnotatedString {
        withStyle(SpanStyle(color = AppColors2.tipTextColor())) {
            append(stringResource(id = R.string.move_table_tips_1))
        }
        withStyle(SpanStyle(color = AppColors2.tipTextColor())) {
            // searchTableId is the format argument of move_table_tips_table_num, so that resource
            // must hold one placeholder for it.
            append(stringResource(id = R.string.move_table_tips_table_num, viewModel.searchTableId))
        }
        withStyle(SpanStyle(color = AppColors2.tipTextColor())) {
            append(stringResource(id = R.string.move_table_tips_5))
        }
    }
    Text(
        text = moveTableTips,
        textAlign = TextAlign.Center,
        style = AppTypography.tipTextStyle()
    )
}
