/*
 * Holds one shared composable lambda for a card-reader prompt: a centred column with a localized
 * instruction above a card reader picture, styled from the app theme.
 */
package dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_crm.R
import theme.AppColors2
import theme.AppTypography

// Lambda implementation storage
object CardReaderSingletons {
    /**
     * Created once as an object val, so every dialog using it shares the same lambda instance.
     */
    val cardReaderLambda: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Chained paddings add up: 60dp above, 40dp below and 60dp on each side of the text.
            Text(
                text = stringResource(R.string.card_please_put_card_on_card_reader),
                modifier = Modifier
                    .padding(top = 60.dp)
                    .padding(bottom = 40.dp)
                    .padding(horizontal = 60.dp),
                style = AppTypography.dialogTextStyle().copy(AppColors2.dialogTextColor())
            )
            // A null content description marks the picture as decorative, so accessibility
            // services skip it.
            Image(painterResource(R.drawable.ic_card_reader), null, modifier = Modifier)
        }
    }
}
