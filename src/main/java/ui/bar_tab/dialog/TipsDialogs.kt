/*
 * Shows a modal result dialog with a title, an optional message, a confirm button and an optional
 * continue button. The isSuccess flag picks the header icon and the default confirm label, and
 * decides whether a close icon appears. Back presses and outside taps are turned off, so the
 * dialog only reacts through the onConfirm, onContinue and onClose callbacks, which the caller
 * uses to remove it.
 */
package ui.bar_tab.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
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
import ui.common.ActionButton
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

object TipsDialogs {

    /**
     * A null or blank message hides the message text, a null confirmText falls back to a label
     * chosen by isSuccess, and a null onContinue hides the secondary button.
     */
    @JvmStatic
    @Composable
    fun show(
        title:String,
        message:String?,
        showIcon:Boolean=true,
        isSuccess:Boolean,
        confirmText:String?=null,
        onConfirm: () -> Unit,
        onContinue: (() -> Unit)?=null,
        onClose:()->Unit
    ){
        // Dismiss requests are routed to onConfirm, but back press and outside taps are both
        // disabled, so those gestures do not trigger it. With usePlatformDefaultWidth off, the
        // fixed 400dp width below is used instead of the platform dialog width.
        Dialog(
            onDismissRequest =onConfirm,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ){
            // The Box with TopStart alignment lets the failure close icon be laid over the
            // column's top-right corner without affecting the column layout.
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .width(400.dp)
                    .background(Color.White, AppShapes.dialogShape()),
            ){
                // The 24dp spacing separates the icon and title group, the message, and the button
                // group; the 40dp padding keeps all of them clear of the rounded edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(40.dp),
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        if (showIcon) {
                            // Only the icon is hidden by showIcon; the title still shows.
                            Image(
                                painter = painterResource(if(isSuccess) R.drawable.ic_pre_auth_success else  R.drawable.ic_pre_auth_fail),
                                contentDescription = null,
                            )
                        }
                        Text(
                            text = title,
                            textAlign = TextAlign.Center,
                            style = AppTypography.titleTextStyle().copy(color = AppColors2.titleTextColor()),
                        )
                    }
                    // isNullOrBlank smart-casts message to a non-null String, so Text can take it
                    // directly.
                    if(!message.isNullOrBlank()){
                        Text(
                            text = message,
                            textAlign = TextAlign.Center,
                            style = AppTypography.messageTextStyle().copy(color = AppColors2.messageTextColor()),
                        )
                    }

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // An explicit confirmText always wins; for example, a null confirmText
                        // with isSuccess false shows the bar_tab_re_pre_auth string.
                        PrimaryActionButton(
                            modifier = Modifier.fillMaxWidth(),
                            contentModifier = Modifier.padding(6.dp),
                            text = confirmText?:stringResource( if(isSuccess) R.string.bar_tab_done else R.string.bar_tab_re_pre_auth),
                            onClick = onConfirm
                        )
                        // The null check smart-casts onContinue so it can be passed as a non-null
                        // click handler.
                        if(onContinue!=null){
                            SecondaryActionButton(
                                modifier = Modifier.fillMaxWidth(),
                                contentModifier = Modifier.padding(6.dp),
                                text = stringResource(R.string.bar_tab_continue),
                                onClick =onContinue
                            )
                        }
                    }
                }
                // The close icon exists only on failure, so a success dialog can only be left
                // through confirm or continue. Because clickable comes before padding, the 24dp
                // top and end padding is part of the tap area.
                if(!isSuccess) {
                    Image(
                        painter = painterResource(R.drawable.ic_quickly_login_pin_close),
                        contentDescription = null,
                        modifier = Modifier
                            .clickableNoIndication(){ onClose() }
                            .align(Alignment.TopEnd).padding(top = 24.dp, end = 24.dp)
                    )
                }
            }
        }
    }
}
