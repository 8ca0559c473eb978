/*
 * Shows a blocking modal that asks the user to swipe a card for pre-authorization, with a tip
 * text, an illustration and a close icon. The dialog ignores back presses and outside taps, and
 * its dismiss callback does nothing, so the close icon calling onClose is the only exit, and the
 * caller must stop showing this composable in response.
 */
package ui.bar_tab.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun PreAuthWaitingSwipeCardDialog(
    onClose: () -> Unit
) {
    // usePlatformDefaultWidth is off so that the fixed 400dp width below is used instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )){
        //公共的白色
        Box(
            modifier = Modifier
                .width(400.dp)
                .height(304.dp)
                .background(color = Color.White, shape = AppShapes.medium),
            contentAlignment = Alignment.TopStart
        ) {
            // Vertically, 304dp minus the 60dp top padding, 40dp spacing, 142dp image and 40dp
            // bottom padding leaves 22dp for the tip text.
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()
                .padding(start = 40.dp, top = 60.dp, end = 40.dp, bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(40.dp)) {
                Text(text = stringResource(R.string.bar_tab_pre_auth_swipe_card_tips),
                    style = AppTypography.body1.copy(color = AppColors2.text),
                    textAlign = TextAlign.Center
                )
                Image(painter = painterResource(R.drawable.ic_swipe_card_tips), contentDescription = null, modifier = Modifier.width(320.dp).height(142.dp))
            }
            // Declared after the Column inside the Box, so it draws on top at the top-right
            // corner; because padding comes after the click modifier, the 24dp padding is also
            // part of the tap area.
            Image(painter = painterResource(R.drawable.ic_quickly_login_pin_close), contentDescription = null, modifier = Modifier.clickableNoIndication{ onClose() }.align(Alignment.TopEnd).padding(top = 24.dp, end = 24.dp))
        }
    }
}
