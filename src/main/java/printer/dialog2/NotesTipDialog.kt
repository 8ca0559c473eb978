/*
 * Shows a one-button tip telling the user that print notes will be shown. It is visible only while
 * the caller-owned `isShowDialog` flag is true. The dismiss request is an empty lambda and the
 * close icon is turned off, so the button is the only thing in this code that clears the flag. The
 * layout is a tinted header band holding an image, then the message, then the button.
 */
package printer.dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_printer.R
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog

@Composable
fun showNotesTipDialog(isShowDialog: MutableState<Boolean>) {
    // The 398dp width caps the dialog. An empty onDismissRequest means a dismiss request never
    // writes to isShowDialog, so the dialog stays shown until the button is pressed.
    CommonCloseableDialog(
        modifier = Modifier.width(398.dp), showDialog = isShowDialog.value, onDismissRequest = {},
        showCloseIcon = false
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only the top two corners are rounded (8dp), so the band's bottom edge meets the
            // message area squarely.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = AppColors2.headerBackground(),
                        shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp)
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The 74dp start and end padding narrows the image. If the header spans the full
                // 398dp, the image gets at most 398 − 2×74 = 250dp.
                Image(
                    modifier = Modifier
                        .padding(start = 74.dp, top = 40.dp, end = 74.dp, bottom = 0.dp),
                    painter = painterResource(R.drawable.ic_show_note_tip),
                    contentDescription = null
                )
            }
            Text(
                modifier = Modifier.padding(vertical = 24.dp),
                text = stringResource(R.string.print_notes_will_be_shown),
                style = AppTypography.bodyTextStyle().copy(color = AppColors2.bodyTextColor())
            )

            // Writing false to the shared state recomposes CommonCloseableDialog with showDialog
            // false, which hides it. The 318dp width plus the bottom padding sets the dialog's
            // lower edge.
            ActionButton(
                modifier = Modifier
                    .padding(bottom = 24.dp)
                    .width(318.dp),
                text = stringResource(R.string.got_it),
                onClick = { isShowDialog.value = false })
        }
    }
}
