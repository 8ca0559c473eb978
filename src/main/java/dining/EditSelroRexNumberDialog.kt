/*
 * Shows a modal dialog for editing a table's people number. A title and an edit view sit in a
 * fixed-width white card, with a close icon laid over its top-right corner. The number chosen in
 * the edit view goes straight to onConfirm. Closing the dialog through the platform or the close
 * icon goes to onDismissRequest. The dialog does not hide itself on confirm, so the caller decides
 * when to stop showing it.
 */
package dining

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import table.SelroRexNumberEditView
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * peopleNumber seeds the edit view as its default value; tableNumber is only passed through to it.
 */
@Composable
fun EditSelroRexNumberDialog(
    peopleNumber: Int,
    tableNumber: String,
    onConfirm: (Int) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // usePlatformDefaultWidth = false lets the card keep its own 380 dp width instead of the
    // platform dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The Box stacks the close icon over the card; the card takes the TopStart placement and
        // the icon aligns itself to TopEnd.
        Box(
            contentAlignment = Alignment.TopStart,
        ) {
            // Clip comes before background so the white fill follows the dialog shape, and padding
            // comes last so it insets the content inside that fill.
            Column(
                modifier = Modifier
                    .width(380.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(id = R.string.seat_order_select_people_number),
                    style = AppTypography.titleStyle().copy(
                        color = AppColors2.titleColor(),
                    ),
                )
                SelroRexNumberEditView(
                    defaultNumber = peopleNumber,
                    tableNumber = tableNumber,
                    onConfirm = onConfirm,
                )
            }
            // Declared after the column so it draws on top of the card, offset 24 dp from the
            // card's top-right corner.
            Image(
                painter = painterResource(id = R.drawable.ic_dialog_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 24.dp, end = 24.dp)
                    .size(22.dp)
                    .clickableNoIndication {
                        // Uses the same callback as a platform dismissal, so the caller handles
                        // both closes alike.
                        onDismissRequest()
                    },
            )
        }
    }
}
