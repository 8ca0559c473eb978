/*
 * Supplies the delete-printer dialog body as one composable lambda: an icon, then a confirmation
 * message in the theme's message style and text color.
 */
package galravex.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_printer.R
import theme.ThemeColors
import theme.ThemeTextStyles

/**
 * Held on an object, so every caller shares the same lambda. It emits the Image and Text with no
 * wrapping layout, so the caller's scope arranges them.
 */
object DalneLorDeleteDialogSingletons {
    // Icon and confirmation message shown in the delete printer dialog
    val dialogContent: @Composable () -> Unit = {
        Image(painter = painterResource(R.drawable.ic_cancel_order), contentDescription = null)
        Text(
            text = stringResource(R.string.print_are_you_want_to_delete_printer),
            modifier = Modifier.padding(top = 8.dp, bottom = 34.dp),
            style = ThemeTextStyles.messageStyle().copy(color = ThemeColors.textColor())
        )
    }
}
