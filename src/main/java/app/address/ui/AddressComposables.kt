/*
 * Holds a shared composable lambda that renders the delete-address confirmation message as centred
 * text, using the dialog message typography and colour.
 */
package app.address.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography

internal object AddressComposables {
    /**
     * The message is kept as a lambda value, so it can be passed as dialog content without
     * wrapping. The 40 dp bottom padding separates it from what follows.
     */
    val deleteConfirmText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.address_sure_delete_address),
            modifier = Modifier.padding(bottom = 40.dp),
            style = AppTypography.dialogMessageStyle().copy(
                color = AppColors2.dialogMessageColor()
            ),
            textAlign = TextAlign.Center
        )
    }
}
